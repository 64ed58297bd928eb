// Stand-in for the suite's FloatField: a text field for a Float, with a comma or a point; empty is null.
package org.weldero.widgets.numberfields;

import javax.swing.JTextField;

public class FloatField extends JTextField {
	private static final long serialVersionUID = 1L;

	public Float getValue() {
		String text = getText().trim().replace(',', '.');
		try {
			return text.isEmpty() ? null : Float.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public void setValue(Float value) {
		setText(value == null ? "" : value.toString());
	}
}
