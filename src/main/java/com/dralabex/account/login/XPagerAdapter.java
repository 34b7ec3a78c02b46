/*
 * Pager adapter that serves a caller-supplied list of fragments by position.
 */
package com.dralabex.account.login;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class XPagerAdapter<T extends Fragment> extends CustomFragmentPageAdapter {

    private List<T> mFragments;
    private Context mContext;

    public XPagerAdapter(FragmentManager fm,  Context context) {
        super(fm);
        mContext=context;
    }

    /**
     * The list is kept by reference; until it is set the adapter reports zero pages.
     */
    public void setFragments(List<T> fragments) {
        mFragments = fragments;
    }

    @Override
    public T getItem(int position) {
        // Positions at or past the end return null instead of throwing.
        return position < getCount() ? mFragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.size();
    }
    @Override
    public String getTagByPosition(int position) {
        return "";
    }
}
