/*
 * Builds the exchange user interface inside an OSGi bundle and passes connection, locale and save
 * requests on to it. On start it registers subscribers and asks for the GUI mode. The mode
 * response then creates either an ExchangeDialog or, through a panel request, an ExchangePanel.
 * The inherited jdialog and jpanel fields hold whichever view exists.
 */
package org.weldero.exchange;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.JFrame;

import org.weldero.universal.UniversalActivator;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class ExchangeActivator extends UniversalActivator implements BundleActivator {
	public void start(BundleContext context) throws Exception {
		super.start(context);
		createStartTimeResponseSubscriber(this);
		sendStartTimeRequestEvent();
		createConnectSubscriber();
		createLocaleSubscriber();
		getGuiMode();
		// When a dialog already exists in jdialog mode, this adds a second close listener, so
		// closing runs closeForm as well as the hide-and-stop listener from createDialogGUI.
		if ("jdialog".equalsIgnoreCase(guimode) && jdialog != null) {
			JFrame.setDefaultLookAndFeelDecorated(true);
			jdialog.getJDialog().addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent we) {
					closeForm();
				}
			});
		}
	}

	public void changeConnect() {
		// If both views are set, only the dialog receives the call, and with neither set the call
		// does nothing.
		if (jdialog != null) ((ExchangeDialog) jdialog).changeConnect();
		else if (jpanel != null) ((ExchangePanel) jpanel).changeConnect();
	}

	public void changeLocale(Locale locale) {
		if (jdialog != null) ((ExchangeDialog) jdialog).changeLocale(locale);
		else if (jpanel != null) ((ExchangePanel) jpanel).changeLocale(locale);
	}

	protected void createDialogGUI() {
		jdialog = new ExchangeDialog(this);
		// Closing the dialog hides it and stops this bundle
		jdialog.getJDialog().addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				jdialog.getJDialog().setVisible(false);
				try {context.getBundle().stop();} catch(Exception e){}
			}
		});
	}

	public void saveComponentParams() {
		if (jdialog != null) ((ExchangeDialog) jdialog).saveComponentParams();
		else if (jpanel != null) ((ExchangePanel) jpanel).saveComponentParams();
	}

	public void getPanelResponseContainer(Container container) {
		super.getPanelResponseContainer(null);
		jpanel = new ExchangePanel(this);
		((ExchangePanel) jpanel).createPanel(container);
	}

	public void getGuimodeResponseMessage(String guimode) {
		super.getGuimodeResponseMessage(null);
		this.guimode=guimode;
		// The mode must be non-null, and any value other than jdialog, compared without case,
		// leads to a panel request.
		if (this.guimode.equalsIgnoreCase("jdialog")) {
			createDialogGUI();
		} else {
			sendPanelRequestEvent();
		}
	}
}//end of ExchangeActivator class
