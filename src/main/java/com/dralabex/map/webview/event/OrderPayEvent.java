package com.dralabex.map.webview.event;

/**
 * EventBus payload: the result of a payment. Alipay results carry their order id; WeChat results
 * (posted by the WeChat pay callback) come from {@link #wechat(String, String)}.
 */
public class OrderPayEvent {
    private final String orderId;
    private final String payStatus;
    private final String payData;
    private boolean wechatPay;

    public OrderPayEvent(String orderId, String payStatus, String payData) {
        this.orderId = orderId;
        this.payStatus = payStatus;
        this.payData = payData;
    }

    public static OrderPayEvent wechat(String payStatus, String payData) {
        OrderPayEvent event = new OrderPayEvent(null, payStatus, payData);
        event.wechatPay = true;
        return event;
    }

    public boolean isWechatPay() {
        return wechatPay;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPaystatus() {
        return payStatus;
    }

    public String getPayData() {
        return payData;
    }
}
