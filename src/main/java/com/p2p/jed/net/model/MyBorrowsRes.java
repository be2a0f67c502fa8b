/*
 * Response wrapping a list of Borrow items, which the getter returns as stored.
 */
package com.p2p.jed.net.model;

import com.p2p.jed.model.Borrow;

import java.util.List;

public class MyBorrowsRes extends BaseRes {
    private List<Borrow> borrows;

    public List<Borrow> getBorrows() {
        return borrows;
    }
}
