package com.dralabex.module.common.statistics;

import com.dralabex.module.common.network.UrlConstants;

/**
 * Hook on the statistics upload requests; by default they carry the app's User-Agent.
 */
public class SampleHttpPostHooker {

    public String getUserAgent() {
        return UrlConstants.USER_AGENT;
    }
}
