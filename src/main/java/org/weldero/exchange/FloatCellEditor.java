/*
 * Edits float cells of a grid table through a FloatField and, when editing stops, writes the value
 * straight into the GridModel's row data, flagging the row as changed if its text form differs.
 * getTableCellEditorComponent records the row, so it must run before getCellEditorValue.
 */
package org.weldero.exchange;

import java.awt.Component;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import org.weldero.widgets.grid.GridModel;
import org.weldero.widgets.numberfields.FloatField;

public class FloatCellEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;

	private JTable table;
	private FloatField component;

	/**
	 * Stays -1 until the first edit starts.
	 */
	private int prev_row = -1;

	private final int COLUMN_value   = 3;
	private final int COLUMN_changed = 4;

	private final static String COMMA = ",";
	private final static String POINT = ".";

	public FloatCellEditor(JTable table) {
		this.table = table;
		this.component = new FloatField();
	}

	@Override
	public Object getCellEditorValue() {
		setRecordValue(prev_row, component.getValue());
		return component.getValue();
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		prev_row = row;
		component.setValue((Float)value);
		return component;
	}

	private void setRecordValue(int row, Float value) {
		GridModel model = (GridModel)table.getModel();
		Vector<Vector<Object>> data = model.getTableData();
		Vector<Object> record = data.get(row);
		// Compares formatted strings, not floats, so values that format alike (or both null) leave
		// the flag alone.
		String v_old = floatToStr((Float)record.get(COLUMN_value));
		String v_new = floatToStr(value);
		record.setElementAt(value, COLUMN_value);
		if (((v_old != null) && !v_old.equals(v_new)) ||
		    ((v_old == null) && (v_new != null))) {
			// Only ever sets the flag to 1; nothing here clears it.
			record.setElementAt(1, COLUMN_changed);
		}
	}

	public static String floatToStr(Float f) {
		if (f == null) return null;
		// Normalises a comma decimal separator to a point.
		return ExchangeDAO.floatToStr(f).replace(COMMA, POINT);
	}
}
