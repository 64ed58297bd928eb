/*
 * Renders integer cells centred, with white or selection background, a focus border, and an empty
 * text for null.
 */
package org.weldero.exchange;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

import org.weldero.widgets.renderers.BaseRenderer;

public class IntegerRenderer extends BaseRenderer implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	public IntegerRenderer() {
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
		setForeground(COLOR_foreground);

		if (hasFocus) {
	    	setBorder(BORDER_selected);
		} else {
            // An unfocused cell gets a zero-width border, which clears the focus border that this
            // shared renderer may have set earlier.
            setBorder(new LineBorder(null, 0));
        }

		setHorizontalAlignment(JLabel.CENTER);

		String data = "";
		if (value != null) data = String.valueOf(value);
		setText(data);
		return this;
	}
}
