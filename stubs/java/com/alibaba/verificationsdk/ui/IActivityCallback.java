/* Stand-in for the Alibaba verification UI's result callback (com.alibaba.verificationsdk.ui.IActivityCallback). */
package com.alibaba.verificationsdk.ui;

import java.util.Map;

public interface IActivityCallback {
    void onNotifyBackPressed();

    void onResult(int code, Map<String, String> data);
}
