/*
 * Plain mutable bean for one currency: a numeric id, a name, numeric and letter codes and a
 * symbol, with toString supplying the combo box label.
 */
package org.weldero.exchange;

public class Currency {
	private int id;
	private String name;
	private int numcode;
	private String charcode;
	private String symbol;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNumcode() {
		return numcode;
	}

	public void setNumcode(int numcode) {
		this.numcode = numcode;
	}

	public String getCharcode() {
		return charcode;
	}

	public void setCharcode(String charcode) {
		this.charcode = charcode;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	// shown by the currency combo box
	@Override
	public String toString() {
		// Swing reads text starting with <html> as HTML, so the span removes the bold combo font;
		// charcode USD and name Dollar give the label USD - Dollar, and a null field shows as
		// null.
		return "<html><span style=\"font-weight:normal\">" + charcode + " - " + name;
	}
}
