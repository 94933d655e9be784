/*
 * Read-only bus trip holding start and arrival depot names and codes, first and end depot names,
 * departure date and leave time, and trip, operator and type codes. It also holds regsName,
 * remaining seats, three fares and a stop flag. With no setters, fields stay null unless set by
 * reflection.
 */
package com.garvemex.app.bean;

/** 班次 */
public class QueryBusCodeModel {
	private String startDepotName;
	private String arrivalDepotName;
	private String firstDepotName;
	private String endDepotName;
	private String departDate;
	private String leaveTime;
	private String busCode;
	private String startDepotCode;
	private String arrivalDepotCode;
	private String busCompanyCode;
	private String regsName;
	private String busCodeType;
	/**
	 * A seat count held as text; parse it before comparing it with a passenger count.
	 */
	private String remainSeats;
	/**
	 * Fares are text too; a value such as 12.50 needs parsing before any sum.
	 */
	private String fullPrice;
	private String halfPrice;
	private String studentPrice;
	private String stopFlag;

	public String getStartDepotName() {
		return startDepotName;
	}

	public String getArrivalDepotName() {
		return arrivalDepotName;
	}

	public String getFirstDepotName() {
		return firstDepotName;
	}

	public String getEndDepotName() {
		return endDepotName;
	}

	public String getDepartDate() {
		return departDate;
	}

	public String getLeaveTime() {
		return leaveTime;
	}

	public String getBusCode() {
		return busCode;
	}

	public String getStartDepotCode() {
		return startDepotCode;
	}

	public String getArrivalDepotCode() {
		return arrivalDepotCode;
	}

	public String getBusCompanyCode() {
		return busCompanyCode;
	}

	public String getRegsName() {
		return regsName;
	}

	public String getBusCodeType() {
		return busCodeType;
	}

	public String getRemainSeats() {
		return remainSeats;
	}

	public String getFullPrice() {
		return fullPrice;
	}

	public String getHalfPrice() {
		return halfPrice;
	}

	public String getStudentPrice() {
		return studentPrice;
	}

	public String getStopFlag() {
		return stopFlag;
	}
}
