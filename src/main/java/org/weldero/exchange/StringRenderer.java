/*
 * Renders a two-column calendar grid in which column 0 holds a Date, formatted with the pattern
 * given to the constructor, and column 1 holds a weekday index from 0 (Monday) to 6 (Sunday),
 * shown as a two-letter name picked by the locale's language. Both columns read their cell from
 * the GridModel's data by row and column rather than from the value argument. Saturday and Sunday
 * cells get dark-red text and, when not selected, a light grey background.
 */
package org.weldero.exchange;

import java.awt.Color;
import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

import org.weldero.widgets.grid.GridModel;
import org.weldero.widgets.renderers.BaseRenderer;

public class StringRenderer extends BaseRenderer implements TableCellRenderer {

	private static final long 	serialVersionUID = 1L;

	private SimpleDateFormat	sdf;
	
	private Calendar			calendar;
	
	private Locale 				locale;

//  0 Mo Monday		Montag
//  1 Tu Tuesday 	Dienstag
//  2 We Wednesday 	Mittwoch    	
//  3 Th Thursday 	Donnerstag
//  4 Fr Friday 	Freitag
//  5 Sa Saturday 	Samstag
//  6 Su Sunday 	Sonntag   	

	private final String	LOCALE_en = "en";
	private final String	LOCALE_de = "de";
	
	/**
	 * The row is chosen in weekdayToString: 0 for any language other than en or de, 1 for en, 2
	 * for de.
	 */
	private final String[][] WEEK_DAYS =
	{
		// ru
		{"Пн","Вт","Ср","Чт","Пт","Сб","Вс"},

		// en
		{"Mo","Tu","We","Th","Fr","Sa","Su"},

		// de
		{"Mo","Di","Mi","Do","Fr","Sa","So"}
	};
	
	public StringRenderer(String date_format, Locale loc) {
		super();
		
		locale = loc;
		sdf = new SimpleDateFormat(date_format);
		calendar = Calendar.getInstance();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		
        // One component paints every cell, so font, colours and border are set again on each call.
        setFont(table.getFont());
		setBackground(Color.white);
		setOpaque(true);

		if (isSelected) {
			setBackground(COLOR_selectionBackground);
		}

		boolean isWeekend = isWeekend(table, row, column);
		if (isWeekend){
			setForeground(new Color(136, 0, 21));
			if (!isSelected) {
				setBackground(new Color(240, 240, 240));
			}
		} else {
			setForeground(COLOR_foreground);
		}

		if (hasFocus) {
			setBorder(BORDER_selected);
		} else {
			// A zero-width border clears any focus border left from an earlier cell.
			setBorder(new LineBorder(null, 0));
		}

		setHorizontalAlignment(SwingConstants.CENTER);
		
		String data = null;
		if (column == 0){
			data = dateToString(table, row);
		} else {
			data = weekdayToString(table, row);
		}
	    setText(data);

		return this;
	}

	/**
	 * The table model must be a GridModel, and row is used directly as an index into its data.
	 */
	private Object getRecordObject(JTable table, int row, int column){
        GridModel model = (GridModel)table.getModel();
        Vector<Vector<Object>> data = model.getTableData();
        Vector<Object> record = data.get(row);
        return record.get(column);
	}
	
	private String dateToString(JTable table, int row){
		
        Date dt = (Date)getRecordObject(table, row, 0);
        
        return sdf.format(dt);
	}
	
	private String weekdayToString(JTable table, int row){
		
		// Any other language keeps idx at 0; for example, "fr" gets the first row.
		int idx = 0;
		if (locale.getLanguage().equalsIgnoreCase(LOCALE_en)){
			idx = 1;
		}
		if (locale.getLanguage().equalsIgnoreCase(LOCALE_de)){
			idx = 2;
		}
		
        int weekday = (Integer)getRecordObject(table, row, 1);
		return WEEK_DAYS[idx][weekday];
	}

	private boolean isWeekend(JTable table, int row, int column){
		
		Object value = getRecordObject(table, row, column);
		boolean weekend = false;
		// A weekday column value of 5 or 6 means Saturday or Sunday.
		if (column == 1){
			weekend = ((Integer)value) >= 5;
		} else if (column == 0){
			calendar.setTime((Date)value);
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 and mapping 0 to
			// 7 gives 1 for Monday through 7 for Sunday, and a result of 6 or more means Saturday
			// or Sunday.
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			if (dayOfWeek == 0){dayOfWeek = 7;}
			weekend = (dayOfWeek >= 6);
		}
		
		return weekend;
	}
	
}
