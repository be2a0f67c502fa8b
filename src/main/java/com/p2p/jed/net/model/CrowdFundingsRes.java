/*
 * Wraps one list of CrowdFunding entries; unlike its neighbours, it does not extend BaseRes.
 */
package com.p2p.jed.net.model;

import com.p2p.jed.model.CrowdFunding;

import java.util.List;

/**
 * 返回列表信息
 *
 */
public class CrowdFundingsRes {
    List<CrowdFunding> crowdFundings;

    public List<CrowdFunding> getCrowdFundings() {
        return crowdFundings;
    }

    public void setCrowdFundings(List<CrowdFunding> crowdFundings) {
        this.crowdFundings = crowdFundings;
    }
}
