// Stand-in for the suite's JBCommon: a form's desk and its layout (split pane divider,
// table column widths, form size), kept in the bundle's persistent data area.
package org.weldero.universal;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.StringJoiner;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

import org.osgi.framework.BundleContext;

public abstract class JBCommon {
	protected BundleContext context;
	protected Locale locale;
	protected Properties cparams = new Properties(); // "type.name" = value
	protected JSplitPane splitDesk;
	protected JPanel pnlButtons;
	public Dimension form_dim;

	private JPanel pnlDesk;

	private final String FILE_params = "component.params";
	private final String KEY_form = "form";

	public JBCommon(BundleContext context) {
		this.context = context;
	}

	protected abstract int getWidth();

	protected abstract int getHeight();

	public void createDesk() {
		pnlDesk = new JPanel();
	}

	public JPanel getPnlDesk() {
		return pnlDesk;
	}

	// A negative location counts from the right edge, once the desk has its size
	public void createSplitDesk(int location) {
		splitDesk = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT) {
			private static final long serialVersionUID = 1L;

			public void doLayout() {
				if (getDividerLocation() < 0 && getWidth() > 0) setDividerLocation(getWidth() + location);
				super.doLayout();
			}
		};
		if (location >= 0) splitDesk.setDividerLocation(location);
	}

	public ComponentParams extractComponentParams(String type, String name) {
		String value = cparams.getProperty(type + "." + name);
		return value == null ? null : new ComponentParams(value);
	}

	public void readComponentParams() {
		File file = context.getDataFile(FILE_params);
		if (file == null || !file.exists()) return;
		try (InputStream in = new FileInputStream(file)) {
			cparams.load(in);
		} catch (IOException e) {
			System.err.println(e.getMessage());
		}
		String form = cparams.getProperty(KEY_form);
		if (form != null) {
			String[] size = form.split(";");
			form_dim = new Dimension(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
		}
	}

	public void saveComponentParams() {
		Properties params = new Properties();
		if (getWidth() > 0) params.setProperty(KEY_form, getWidth() + ";" + getHeight());
		collectParams(pnlDesk, params);
		try (OutputStream out = new FileOutputStream(context.getDataFile(FILE_params))) {
			params.store(out, null);
		} catch (IOException e) {
			System.err.println(e.getMessage());
		}
	}

	private void collectParams(Container container, Properties params) {
		for (Component c : container.getComponents()) {
			if (c instanceof JSplitPane) {
				params.setProperty(JSplitPane.class.getSimpleName() + "." + c.getName(), String.valueOf(((JSplitPane) c).getDividerLocation()));
			} else if (c instanceof JTable) {
				TableColumnModel columns = ((JTable) c).getColumnModel();
				StringJoiner widths = new StringJoiner(";");
				for (int i = 0; i < columns.getColumnCount(); i++) widths.add(String.valueOf(columns.getColumn(i).getWidth()));
				params.setProperty(JTable.class.getSimpleName() + "." + c.getName(), widths.toString());
			}
			if (c instanceof Container) collectParams((Container) c, params);
		}
	}
}
