// Stand-in for the suite's ResourcesImpl: the language from setting weldero.locale, a blank icon.
package org.weldero.resources;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Locale;

public class ResourcesImpl implements IResources {
	public Locale getLocale() {
		return new Locale(System.getProperty("weldero.locale", "en"));
	}

	public Image getAppIcon() {
		return new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
	}
}
