// Stand-in for the suite's JBDialog: the non-modal dialog that holds a bundle's form.
package org.weldero.universal;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.util.Locale;

import javax.swing.JDialog;

import org.osgi.framework.BundleContext;

public class JBDialog {
	protected BundleContext context;
	protected Locale locale;

	private JDialog dialog = new JDialog((Frame) null);

	public JBDialog(BundleContext context) {
		this.context = context;
	}

	public JDialog getJDialog() {
		return dialog;
	}

	public void formCentering(int width, int height) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		dialog.setLocation((screen.width - width) / 2, (screen.height - height) / 2);
	}

	public int getWidth() {
		return dialog.getWidth();
	}

	public int getHeight() {
		return dialog.getHeight();
	}
}
