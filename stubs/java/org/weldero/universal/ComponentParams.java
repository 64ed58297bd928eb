// Stand-in for the suite's ComponentParams: one saved layout value of a component.
package org.weldero.universal;

public class ComponentParams {
	private String value;

	public ComponentParams(String value) {
		this.value = value;
	}

	public int getLocation() {
		return Integer.parseInt(value);
	}

	public String getColumns() {
		return value;
	}
}
