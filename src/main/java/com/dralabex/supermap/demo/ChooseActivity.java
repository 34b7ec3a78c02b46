/*
 * Shows two buttons, each of which opens one demo screen: HomePageActivity or MainActivity.
 */
package com.dralabex.supermap.demo;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.dralabex.supermap.R;

public class ChooseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose);

        findViewById(R.id.btn_homepage).setOnClickListener(v -> {
            Intent intent = new Intent(ChooseActivity.this, HomePageActivity.class);
            // NEW_TASK with CLEAR_TASK clears the task that the target starts in, so Back does not
            // return to screens left there.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });

        findViewById(R.id.btn_plugin).setOnClickListener(v -> {
            Intent intent = new Intent(ChooseActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });
    }
}
