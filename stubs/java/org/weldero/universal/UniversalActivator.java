// Stand-in for the Weldero suite's UniversalActivator, the base of a bundle's activator.
// The suite's host and its events are absent: settings (system properties) answer the requests,
// and Gogo shell commands bring the host's language and connection changes, on the event thread.
package org.weldero.universal;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.weldero.db.DAOImpl;
import org.weldero.db.objects.Connect;

public abstract class UniversalActivator implements BundleActivator {
	protected BundleContext context;
	protected String guimode;
	protected JBDialog jdialog;
	protected JBPanel jpanel;

	private Bundle bundle;
	private UniversalActivator startTimeSubscriber;
	private JFrame host; // the host's window in jpanel mode

	public void start(BundleContext context) throws Exception {
		this.context = context;
		bundle = context.getBundle();
	}

	public void stop(BundleContext context) throws Exception {
		saveComponentParams();
		closeForm();
	}

	public BundleContext getBundleContext() {
		return context;
	}

	public void createStartTimeResponseSubscriber(UniversalActivator activator) {
		startTimeSubscriber = activator;
	}

	public void sendStartTimeRequestEvent() {
		if (startTimeSubscriber != null)
			startTimeSubscriber.logMessage(5, String.format("Bundle '%s' started at %s", bundle.getSymbolicName(), new Date()));
	}

	// The host's connection change: Gogo commands weldero:connect and weldero:disconnect
	public void createConnectSubscriber() {
		registerCommands("connect", "disconnect");
	}

	// The host's language change: Gogo command weldero:locale ru|en|de
	public void createLocaleSubscriber() {
		registerCommands("locale");
	}

	private void registerCommands(String... functions) {
		Hashtable<String, Object> props = new Hashtable<String, Object>();
		props.put("osgi.command.scope", "weldero");
		props.put("osgi.command.function", functions);
		context.registerService(Object.class.getName(), this, props);
	}

	public void locale(String language) throws Exception {
		SwingUtilities.invokeAndWait(() -> changeLocale(new Locale(language)));
	}

	public void connect() throws Exception {
		Connect connect = new DAOImpl().getConnect();
		if (!connect.isConnected()) connect.open();
		SwingUtilities.invokeAndWait(this::changeConnect);
	}

	public void disconnect() throws Exception {
		new DAOImpl().getConnect().close();
		SwingUtilities.invokeAndWait(this::changeConnect);
	}

	// The host answers with its gui mode: setting weldero.guimode, jdialog or jpanel
	public void getGuiMode() {
		getGuimodeResponseMessage(System.getProperty("weldero.guimode", "jdialog"));
	}

	public void getGuimodeResponseMessage(String guimode) {
	}

	// The host answers with the content pane of its window
	public void sendPanelRequestEvent() {
		host = new JFrame("Weldero");
		host.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		host.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				closeForm();
			}
		});
		host.setSize(900, 700);
		getPanelResponseContainer(host.getContentPane());
		host.setVisible(true);
	}

	public void getPanelResponseContainer(Container container) {
	}

	// Closes the form and stops the bundle unless it is stopping already
	public void closeForm() {
		if (jdialog != null) jdialog.getJDialog().dispose();
		if (host != null) host.dispose();
		if (bundle.getState() == Bundle.ACTIVE) {
			try {
				bundle.stop();
			} catch (Exception e) {
				logMessage(1, e.getMessage());
			}
		}
	}

	public void logMessage(int level, String msg) {
		System.out.println("[" + level + "] " + msg);
	}

	public abstract void changeConnect();

	public abstract void changeLocale(Locale locale);

	public abstract void saveComponentParams();

	protected abstract void createDialogGUI();
}
