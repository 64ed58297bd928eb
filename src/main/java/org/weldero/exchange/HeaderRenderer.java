/*
 * Draws table header cells as centered, raised-bevel labels in the header's own font, adding the
 * currency symbol to the title at column index 3.
 */
package org.weldero.exchange;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import org.weldero.widgets.renderers.BaseRenderer;

public class HeaderRenderer extends BaseRenderer implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	private final int COLUMN_value = 3;

	private String symbol;

	public HeaderRenderer(String symbol) {
		super();
		this.symbol = symbol;
		setHorizontalAlignment(SwingConstants.CENTER);
		setBorder(BorderFactory.createRaisedBevelBorder());
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setFont(table.getTableHeader().getFont());
		String text = String.valueOf(value);
		// the rate column carries the currency's symbol
		if (column == COLUMN_value && symbol != null) text += ", " + symbol;
		// For the header Value and the symbol $ the cell shows "Value, $"; a null header value
		// becomes the text null.
		setText(text);
		// One instance serves every header cell, which is why the font and text are reset on each
		// call.
		return this;
	}
}
