/*
 * Renders exchange-rate cells in a Swing table as right-aligned text with two trailing spaces. The
 * text colour comes from a changed flag that the GridModel row stores right after the value's
 * column.
 */
package org.weldero.exchange;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

import org.weldero.widgets.grid.GridModel;
import org.weldero.widgets.renderers.BaseRenderer;

public class FloatRenderer extends BaseRenderer implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	public FloatRenderer() {
		super();
	}

    @Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Font font = table.getFont();
		setFont(font);

		setBackground(Color.white);
		setOpaque(true);
		if (isSelected) {
			setBackground(COLOR_selectionBackground);
		}
		if (hasFocus) {
	    	setBorder(BORDER_selected);
		} else {
            setBorder(new LineBorder(null, 0));
		}
		// Needs a GridModel; any other table model causes a ClassCastException.
		int changed = getChangedParam(table, row, column);
		// Show changes value using other forecolor too
		if (value != null) {
			// A flag of 0 shows the value in blue and 1 in pink; any other flag uses the default
			// colour. An empty cell keeps its previous foreground.
			if (changed == 0) setForeground(new Color(0, 0, 255));
			else if (changed == 1) setForeground(new Color(255, 0, 128));
			else setForeground(COLOR_foreground);
		}

		setHorizontalAlignment(JLabel.RIGHT);

		if (value == null) setText("");
		else {
			String text = FloatCellEditor.floatToStr((Float)value);
			setText(text + " " + " ");
		}

		return this;
	}

	private int getChangedParam(JTable table, int row, int column) {
		GridModel model = (GridModel)table.getModel();
		Vector<Vector<Object>> data = model.getTableData();
		Vector<Object> record = data.get(row);
		// Take changed parameter
		return (Integer)record.get(column+1);
	}
}
