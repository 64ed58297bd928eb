// Stand-in for the suite's GridModel: each row holds one value more than the columns, the row's changed flag.
package org.weldero.widgets.grid;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class GridModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private Class<?>[] classes;
	private String[] names;
	private boolean[] editable;
	private Vector<Vector<Object>> data = new Vector<Vector<Object>>();

	public GridModel(Class<?>[] classes, String[] names) {
		this.classes = classes;
		this.names = names;
		editable = new boolean[classes.length];
	}

	public Vector<Vector<Object>> getTableData() {
		return data;
	}

	public void setTableData(Object[][] rows) {
		Vector<Vector<Object>> list = new Vector<Vector<Object>>();
		for (Object[] row : rows) list.add(new Vector<Object>(Arrays.asList(row)));
		data = list;
		fireTableDataChanged();
	}

	public void setColumnEditable(int column) {
		editable[column] = true;
	}

	public int getRowCount() {
		return data.size();
	}

	public int getColumnCount() {
		return classes.length;
	}

	public String getColumnName(int column) {
		return names[column];
	}

	public Class<?> getColumnClass(int column) {
		return classes[column];
	}

	public boolean isCellEditable(int row, int column) {
		return editable[column];
	}

	public Object getValueAt(int row, int column) {
		return data.get(row).get(column);
	}

	public void setValueAt(Object value, int row, int column) {
		data.get(row).set(column, value);
		fireTableCellUpdated(row, column);
	}
}
