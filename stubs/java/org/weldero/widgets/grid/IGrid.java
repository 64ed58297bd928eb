// Stand-in for the suite's IGrid: a table widget.
package org.weldero.widgets.grid;

import java.awt.Component;
import java.util.Properties;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public interface IGrid {
	JTable getTable();

	Component asWidget();

	void setDefaultRenderer(Class<?> columnClass, TableCellRenderer renderer);

	void setColumnsAlign(Integer[] aligns);

	void setReorderingAllowed(boolean allowed);

	void setColumnsWidth(int[] widths);

	void drawTableHeaderRaised();

	void addRecords(Object[][] data);

	// Column headers from the properties, keyed by the column names
	void setLocale(Properties props);
}
