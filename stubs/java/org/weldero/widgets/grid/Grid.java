// Stand-in for the suite's Grid: a JTable over a GridModel in a scroll pane.
package org.weldero.widgets.grid;

import java.awt.Component;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class Grid implements IGrid {
	private String[] names;
	private JTable table;
	private JScrollPane scroll;

	public Grid(Class<?>[] classes, String[] names) {
		this.names = names;
		table = new JTable(new GridModel(classes, names));
		scroll = new JScrollPane(table);
	}

	public JTable getTable() {
		return table;
	}

	public Component asWidget() {
		return scroll;
	}

	public void setDefaultRenderer(Class<?> columnClass, TableCellRenderer renderer) {
		table.setDefaultRenderer(columnClass, renderer);
	}

	public void setColumnsAlign(Integer[] aligns) {
		for (int i = 0; i < aligns.length; i++) {
			TableCellRenderer renderer = table.getDefaultRenderer(table.getColumnClass(i));
			if (renderer instanceof JLabel) ((JLabel) renderer).setHorizontalAlignment(aligns[i]);
		}
	}

	public void setReorderingAllowed(boolean allowed) {
		table.getTableHeader().setReorderingAllowed(allowed);
	}

	public void setColumnsWidth(int[] widths) {
		for (int i = 0; i < widths.length; i++) table.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
	}

	public void drawTableHeaderRaised() {
		table.getTableHeader().setBorder(BorderFactory.createRaisedBevelBorder());
	}

	public void addRecords(Object[][] data) {
		((GridModel) table.getModel()).setTableData(data);
	}

	public void setLocale(Properties props) {
		for (int i = 0; i < names.length; i++) table.getColumnModel().getColumn(i).setHeaderValue(props.getProperty(names[i], names[i]));
		table.getTableHeader().repaint();
	}
}
