/*
 * Pairs two StcStockDate objects as a start and an end, and forwards every setter and getter to
 * one of them, so parsing, formatting and field extraction all happen in StcStockDate. Every
 * constructor sets both fields, so the delegating methods never meet a null field.
 */
package jp.co.solnelin.stc.util.calendar;

import java.util.Date;

/**
 * StcFromToDateクラスです。<br>
 */
public class StcFromToDate {
	private StcStockDate fromDate = null;
	private StcStockDate toDate   = null;

	public StcFromToDate() {
		this.fromDate = new StcStockDate();
		this.toDate   = new StcStockDate();
	}
	/**
	 * Each int is passed unchanged to its own StcStockDate(int) constructor, so its meaning comes
	 * from that class.
	 */
	public StcFromToDate(int moveFrom, int moveTo) {
		this.fromDate = new StcStockDate(moveFrom);
		this.toDate   = new StcStockDate(moveTo);
	}
	public StcFromToDate(Date fromDate, Date toDate) {
		this.fromDate = new StcStockDate(fromDate);
		this.toDate   = new StcStockDate(toDate);
	}

	/**
	 * Setters change the held StcStockDate in place rather than replacing it, so the Date and
	 * String forms act on the same object.
	 */
	public void setFromDate(Date date) {
		this.fromDate.setDate(date);
	}
	public void setFromDate(String dateStr) {
		this.fromDate.setDate(dateStr);
	}
	public void setToDate(Date date) {
		this.toDate.setDate(date);
	}
	public void setToDate(String dateStr) {
		this.toDate.setDate(dateStr);
	}

	public Date getFromDate() {
		return this.fromDate.getDate();
	}
	/**
	 * The part getters return Strings straight from StcStockDate, keeping its formatting as is.
	 */
	public String getFromDateYear() {
		return this.fromDate.getYear();
	}
	public String getFromDateMonth() {
		return this.fromDate.getMonth();
	}
	public String getFromDateDay() {
		return this.fromDate.getDay();
	}
	public String getFromDateHour() {
		return this.fromDate.getHour();
	}
	public String getFromDateMinut() {
		return this.fromDate.getMinut();
	}
	public String getFromDateSecond() {
		return this.fromDate.getSecond();
	}
	public String getFromDateMillSecond() {
		return this.fromDate.getMillSecond();
	}
	public Date getToDate() {
		return this.toDate.getDate();
	}
	/**
	 * These mirror the from-side getters but read the end date.
	 */
	public String getToDateYear() {
		return this.toDate.getYear();
	}
	public String getToDateMonth() {
		return this.toDate.getMonth();
	}
	public String getToDateDay() {
		return this.toDate.getDay();
	}
	public String getToDateHour() {
		return this.toDate.getHour();
	}
	public String getToDateMinut() {
		return this.toDate.getMinut();
	}
	public String getToDateSecond() {
		return this.toDate.getSecond();
	}
	public String getToDateMillSecond() {
		return this.toDate.getMillSecond();
	}
}
/* end StcFromToDate. */
