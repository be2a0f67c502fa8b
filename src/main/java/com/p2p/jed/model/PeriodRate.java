/*
 * Pairs a borrowing period with its yearly rate and service rate for one product id, plus a status
 * string; it is a plain bean with no logic and, unlike the other models here, does not implement
 * Serializable.
 */
package com.p2p.jed.model;

public class PeriodRate {
	
    private int id;
    
    private int borrowProductId;
    
    private int borrowPeriod;
    
    /**
     * Both rates are text, so this class performs no numeric check or rounding on them.
     */
    private String borrowYearRate;
    
    private String borrowServiceRate;
    
    private String status;

	public int getBorrowPeriod() {
		return borrowPeriod;
	}

	public void setBorrowPeriod(int borrowPeriod) {
		this.borrowPeriod = borrowPeriod;
	}

	public int getBorrowProductId() {
		return borrowProductId;
	}

	public void setBorrowProductId(int borrowProductId) {
		this.borrowProductId = borrowProductId;
	}

	public String getBorrowServiceRate() {
		return borrowServiceRate;
	}

	public void setBorrowServiceRate(String borrowServiceRate) {
		this.borrowServiceRate = borrowServiceRate;
	}

	public String getBorrowYearRate() {
		return borrowYearRate;
	}

	public void setBorrowYearRate(String borrowYearRate) {
		this.borrowYearRate = borrowYearRate;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

    
}
