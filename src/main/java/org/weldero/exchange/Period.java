/*
 * Holds the first and last day of a date range. ExchangeDAO takes its month from day_first and
 * uses both days as SQL range bounds. Nothing checks their order or nulls.
 */
package org.weldero.exchange;

import java.util.Date;

public class Period {
	private Date day_first;
	private Date day_last;

	public Period() {}

	public Period(Date day_first, Date day_last) {
		this.day_first = day_first;
		this.day_last = day_last;
	}

	public Date getDay_first() {
		return day_first;
	}

	public void setDay_first(Date day_first) {
		this.day_first = day_first;
	}

	public Date getDay_last() {
		return day_last;
	}

	public void setDay_last(Date day_last) {
		this.day_last = day_last;
	}
}
