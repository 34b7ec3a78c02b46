/* Stand-in for Alibaba JAQ's verifier handle (com.alibaba.wireless.security.jaq.SecurityVerification). */
package com.alibaba.wireless.security.jaq;

import android.content.Context;

public class SecurityVerification {
    public SecurityVerification(Context context) {
    }
}
