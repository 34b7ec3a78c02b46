/* Stand-in for the Alibaba verification UI's captcha kinds (com.alibaba.verificationsdk.ui.VerifyType). */
package com.alibaba.verificationsdk.ui;

public enum VerifyType {
    NOCAPTCHA(1), SMS(2), VOICE(3), QUESTION(4);

    private final int value;

    VerifyType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
