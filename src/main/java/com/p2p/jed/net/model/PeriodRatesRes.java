/*
 * Response model adding a PeriodRate list to BaseRes; the setter stores the given reference and
 * the getter returns it.
 */
package com.p2p.jed.net.model;

import com.p2p.jed.model.PeriodRate;

import java.util.List;

public class PeriodRatesRes extends BaseRes {
	private List<PeriodRate> periodRates;

	public List<PeriodRate> getPeriodRates() {
		return periodRates;
	}

	public void setPeriodRates(List<PeriodRate> periodRates) {
		this.periodRates = periodRates;
	}
}
