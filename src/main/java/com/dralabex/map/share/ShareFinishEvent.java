package com.dralabex.map.share;

/**
 * Posted on the default EventBus after a platform of the share menu was tapped.
 */
public class ShareFinishEvent {
}
