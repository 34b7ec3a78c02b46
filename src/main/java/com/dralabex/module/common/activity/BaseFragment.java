package com.dralabex.module.common.activity;

import androidx.fragment.app.Fragment;

/**
 * Base of the library's page fragments.
 */
public class BaseFragment extends Fragment {
}
