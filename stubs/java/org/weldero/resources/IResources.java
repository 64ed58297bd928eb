// Stand-in for the suite's IResources: the user's language and the application's icon.
package org.weldero.resources;

import java.awt.Image;
import java.util.Locale;

public interface IResources {
	Locale getLocale();

	Image getAppIcon();
}
