/*
 * Plain fragment that only inflates the phone login layout, passing a null parent, so the root's
 * layout params from XML are not applied.
 */
package com.dralabex.account.login.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dralabex.account.R;

public class MobileLoginFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.account_layout_phone_login, null);
    }
}
