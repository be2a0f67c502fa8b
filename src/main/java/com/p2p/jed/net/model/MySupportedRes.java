/*
 * Extends BaseRes with a list of untyped string maps; no key set is fixed here, and the list is
 * returned by reference.
 */
package com.p2p.jed.net.model;

import java.util.List;
import java.util.Map;

public class MySupportedRes extends BaseRes{
    private List<Map<String, String>> supports;

    public List<Map<String, String>> getSupports() {
        return supports;
    }

    public void setSupports(List<Map<String, String>> supports) {
        this.supports = supports;
    }
}
