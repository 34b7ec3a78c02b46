/*
 * Abstract FragmentPagerAdapter base whose subclasses also map each page position to a string tag.
 */
package com.dralabex.account.login;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Fragment pager whose pages each report a tag.
 */
public abstract class CustomFragmentPageAdapter extends FragmentPagerAdapter {

    public CustomFragmentPageAdapter(FragmentManager fm) {
        // With this behavior only the page on screen is resumed, and the other created pages stop
        // at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public abstract String getTagByPosition(int position);
}
