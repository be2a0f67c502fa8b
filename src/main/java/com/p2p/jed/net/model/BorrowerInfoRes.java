/*
 * Extends BaseRes with a PersonalBorrower and a CompanyBorrower that are set and read
 * independently; nothing requires either one, so either may be null.
 */
package com.p2p.jed.net.model;

import com.p2p.jed.model.CompanyBorrower;
import com.p2p.jed.model.PersonalBorrower;

public class BorrowerInfoRes extends BaseRes {

    private PersonalBorrower perUser;
    private CompanyBorrower comUser;

    public PersonalBorrower getPerUser() {
        return perUser;
    }

    public void setPerUser(PersonalBorrower perUser) {
        this.perUser = perUser;
    }

    public CompanyBorrower getComUser() {
        return comUser;
    }

    public void setComUser(CompanyBorrower comUser) {
        this.comUser = comUser;
    }
}
