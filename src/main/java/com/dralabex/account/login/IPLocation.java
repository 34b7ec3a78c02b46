/*
 * Serializable holder of a region string; isForeign is true only when it equals "foreign" ignoring
 * case, so null gives false.
 */
package com.dralabex.account.login;

import java.io.Serializable;

public class IPLocation implements Serializable {
    private static final String LOCATION_FOREIGN = "foreign";
    private static final String LOCATION_CN = "cn";

    private String region;

    public boolean isForeign() {
        return LOCATION_FOREIGN.equalsIgnoreCase(region);
    }
}
