/*
 * One rate entry for a currency id and a date, with its weekday, nominal, rate value and change
 * flag; every field is set through its setter, and changed starts at -1 on each new instance.
 */
package org.weldero.exchange;

import java.util.Date;

public class ExchangeRecord {
	private int cid;
	private Date date;
	private int weekday; // 1 Monday .. 7 Sunday
	/**
	 * Boxed types, so nominal and value stay null until set, and unboxing a null getter result
	 * throws NullPointerException.
	 */
	private Integer nominal;
	private Float value;
	private int changed = -1; // -1 unchanged, 0 new from the bank, 1 edited

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getWeekday() {
		return weekday;
	}

	public void setWeekday(int weekday) {
		this.weekday = weekday;
	}

	public Integer getNominal() {
		return nominal;
	}

	public void setNominal(Integer nominal) {
		this.nominal = nominal;
	}

	public Float getValue() {
		return value;
	}

	public void setValue(Float value) {
		this.value = value;
	}

	public int getChanged() {
		return changed;
	}

	public void setChanged(int changed) {
		this.changed = changed;
	}
}
