/*
 * Receives broadcasts from the Twitter tweet composer and tells its three outcomes apart by the
 * intent action: upload success carries a tweet ID extra, upload failure carries a retry intent
 * extra, and cancel reads nothing.
 */
package com.dralabex.map.twitter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class TwitterResultReceiver extends BroadcastReceiver {

  @Override public void onReceive(Context context, Intent intent) {
    final Bundle intentExtras = intent.getExtras();
    // The constant string sits on the left of each equals call, so an intent with a null action
    // matches no branch.
    if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
      // success, get the Tweet ID
     Long tweetId =  intentExtras.getLong("EXTRA_TWEET_ID");
    } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
      // failure, get the retry Intent
      final Intent retryIntent = intentExtras.getParcelable(
          "EXTRA_RETRY_INTENT");

    } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
      // cancel

    }
  }
}
