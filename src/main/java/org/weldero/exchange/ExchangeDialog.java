/*
 * Hosts the exchange-rate desk in a dialog. ExchangeCommon builds and loads the panel, and this
 * class adds a localized title and a close button. The locale is set before createGUI because
 * createCloseButton and changeLocale both read it. changeLocale also needs btnClose, so the button
 * is created first. The close button stops the bundle behind the dialog's context; connection
 * changes and parameter saving are passed on to ExchangeCommon.
 */
package org.weldero.exchange;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.weldero.resources.IResources;
import org.weldero.resources.ResourcesImpl;
import org.weldero.universal.JBDialog;

public class ExchangeDialog extends JBDialog {

	private ExchangeActivator activator;

	private ExchangeCommon ec = null; 

	public JButton btnClose = null;

	private final String RESOURCES_btn_close = "btn.close";

	private int HGAP = 3;
	private int BUTTON_width = 90;
	private int BUTTON_height = 24;
	private int DEFAULT_WIDTH  = 620;
	private int DEFAULT_HEIGHT = 755;

	/**
	 * Builds the dialog while it is hidden, sizes and centers it, then shows it.
	 */
	public ExchangeDialog(ExchangeActivator activator) {
		super(activator.getBundleContext());
		this.activator = activator;
		IResources rsc = new ResourcesImpl();
		locale = rsc.getLocale();
		if (rsc != null) getJDialog().setIconImage(rsc.getAppIcon()); 
		getJDialog().setVisible(false);
		getJDialog().setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		createGUI();
		getJDialog().setAlwaysOnTop(true);
		formCentering(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		getJDialog().setVisible(true);
	}

	protected int getJDialogWidth() {
		return getWidth();
	}

	protected int getJDialogHeight() {
		return getHeight();
	}

	/**
	*	Create ExchangeDialog form
	*/
	protected void createGUI() {
		// ExchangeCommon must read its parameters and create its desk panel before it can build
		// the GUI on that panel.
		ec = new ExchangeCommon(context);
		ec.readComponentParams();
		ec.createDesk();
		
		ec.createGUI(ec.getPnlDesk());
		ec.setParents(this, null);

		// Stored form dimensions replace the default size.
		if (ec.form_dim != null) {
			DEFAULT_WIDTH  = ec.form_dim.width;
			DEFAULT_HEIGHT = ec.form_dim.height;
		}
		getJDialog().setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		Container container = getJDialog().getContentPane();
		container.add(ec.getPnlDesk(), BorderLayout.CENTER);
		container.add(createCloseButton(), BorderLayout.SOUTH);

		// Runs after the close button exists, because changeLocale relabels btnClose.
		changeLocale(locale);
		ec.loadData();
	}

	/**
	 * <p>
	 * Change forms' language
	 * </p><p>
	 * @param locale New locale
	 * </p>
	 */
	public void changeLocale(Locale locale) {
		this.locale = locale;
		if (locale != null) {
			ResourceBundle rsc = ResourceBundle.getBundle("properties/props", locale);
			getJDialog().setTitle(rsc.getString("title"));
			// The html span keeps the caption in normal weight instead of bold.
			btnClose.setText("<html><span style=\"font-weight:normal\">" + rsc.getString(RESOURCES_btn_close));
			ec.changeLocale(locale);
		}
	}

	public void changeConnect() {
		ec.changeConnect();
	}

	private JPanel createCloseButton() {
		JPanel panel = new JPanel(new GridLayout(1, 4, HGAP, 0));
		JPanel pnlFlow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlFlow.add(panel);

		String caption;
		ResourceBundle rsc = ResourceBundle.getBundle("properties/props", locale);
		if (rsc != null) caption = rsc.getString(RESOURCES_btn_close);
		else caption = RESOURCES_btn_close;

		btnClose = new JButton("<html><span style=\"font-weight:normal\">" + caption);
		btnClose.setPreferredSize(new Dimension(BUTTON_width, BUTTON_height));
		// Close button click event
		btnClose.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent event) {
				try {
					// Stopping the bundle ends the component. Any exception while stopping is
					// ignored.
					context.getBundle().stop();
				} catch (Exception se) {
				}
		    }
		});
		panel.add(btnClose);
		return pnlFlow;
	}


	/**
	 * Save component parameters
	 */
	public void saveComponentParams() {
		if (ec != null) ec.saveComponentParams(); 
	}

	public void logMessage(int level, String msg) {
		activator.logMessage(level, msg);
	}
}
