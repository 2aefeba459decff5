package com.pelrirex.xunjia.util;

/**
 * The account roles of the newer screens, read from User.acct_type. The numbers follow the
 * program's b2b_type (1 supplier, 2 distributor) and role (3 guide); ERP and tourist (游客)
 * accounts come after them, 0 is any other account.
 */
public enum RoleEnum {
    OTHER(0), SUPPLIERS(1), DISTRIBUTORS(2), GULDE(3), ERP(4), YOUKE(5);

    public final int acctType;

    RoleEnum(int acctType) {
        this.acctType = acctType;
    }
}
