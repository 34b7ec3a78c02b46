/*
 * Holds a target service id, an action name and an optional payload, which defaults to null, for
 * relay over the channel.
 */
package com.elnomex.plugin;

public class BackgroundServiceIntent {
    String serviceId;
    String action;
    Object data;
    public BackgroundServiceIntent(String serviceId, String action) {
        this(serviceId, action, null);
    }

    public BackgroundServiceIntent(String serviceId, String action, Object data) {
        this.serviceId = serviceId;
        this.action = action;
        this.data = data;
    }
}
