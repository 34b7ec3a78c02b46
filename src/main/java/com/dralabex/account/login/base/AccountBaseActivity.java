/*
 * Activity base that runs the empty onBeforSetContentView hook right after super.onCreate, so
 * subclasses can do setup before setting content.
 */
package com.dralabex.account.login.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public  class AccountBaseActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBeforSetContentView();
    }

    protected void onBeforSetContentView() {
    }
}
