package org.weldero.exchange;

import java.awt.Container;
import java.util.Locale;

import javax.swing.JPanel;

import org.weldero.universal.JBPanel;

public class ExchangePanel extends JBPanel {

	protected ExchangeCommon ec = null; 

	protected ExchangeActivator activator;

	public ExchangePanel(ExchangeActivator activator) {
		super(activator.getBundleContext());
		this.activator = activator;
	}

	/**
	*	Create form's GUI
	*    @param container - main container to place all the components on
	*/
	public void createPanel(Container container) {
		ec = new ExchangeCommon(context);
		ec.readComponentParams();
		ec.createDesk();
		container.add(ec.getPnlDesk());
		ec.getPnlDesk().setVisible(false);
		ec.setParents(null, this);
		ec.createGUI(ec.getPnlDesk());
		ec.changeLocale(locale);
		ec.loadData();
		container.doLayout();
		ec.getPnlDesk().doLayout();
		ec.getPnlDesk().setVisible(true);
	}

	/**
	 * <p>
	 * Change forms' language
	 * </p><p>
	 * @param locale New locale
	 * </p>
	 */
	public void changeLocale(Locale locale) {
		if (locale != null) {
			ec.changeLocale(locale);
		}
	}

	public void changeConnect() {
		ec.changeConnect();
	}

	public void logMessage(int level, String msg) {
		activator.logMessage(level, msg);
	}

	/**
	 * Save component parameters
	 */
	public void saveComponentParams() {
		if (ec != null) ec.saveComponentParams(); 
	}

	public JPanel getJPanel() {
		return ec.getPnlDesk();
	}
}
