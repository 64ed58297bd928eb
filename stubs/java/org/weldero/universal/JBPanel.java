// Stand-in for the suite's JBPanel: a bundle's form inside the host's window.
package org.weldero.universal;

import java.util.Locale;

import org.osgi.framework.BundleContext;
import org.weldero.resources.ResourcesImpl;

public class JBPanel {
	protected BundleContext context;
	protected Locale locale = new ResourcesImpl().getLocale();

	public JBPanel(BundleContext context) {
		this.context = context;
	}
}
