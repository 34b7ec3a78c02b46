/* Stand-in for Alibaba JAQ's initializer (com.alibaba.wireless.security.jaq.SecurityInit): no security engine here; it reports success (0). */
package com.alibaba.wireless.security.jaq;

import android.content.Context;

public class SecurityInit {
    public static int Initialize(Context context) {
        return 0;
    }
}
