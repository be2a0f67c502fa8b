/*
 * Extends BaseRes with a single list of Investing entries, which is null until set and returned by
 * reference.
 */
package com.p2p.jed.net.model;

import com.p2p.jed.model.Investing;

import java.util.List;

public class MyBidedRes extends BaseRes {

    private List<Investing> investings;

    public List<Investing> getInvestings() {
        return investings;
    }

    public void setInvestings(List<Investing> investings) {
        this.investings = investings;
    }
}
