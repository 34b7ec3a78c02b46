/*
 * Password login screen with two tabs, phone and email, each a fragment in a ViewPager that is
 * built in code and used as the whole content view. onToolbarCreated inflates a TabLayout into the
 * toolbar's center. init, run after the content is set, builds the pager adapter and links the
 * tabs to the pager, so it needs mTabLayout to have been inflated already.
 */
package com.dralabex.account.login.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dralabex.account.R;
import com.dralabex.account.login.XPagerAdapter;
import com.dralabex.account.login.base.BaseAppFragment;
import com.dralabex.account.login.base.BaseLoginActivity;
import com.dralabex.account.login.fragments.EmailLoginFragment;
import com.dralabex.account.login.fragments.PhoneLoginFragment;
import com.dralabex.account.login.utils.AppBarHelper;

import java.util.ArrayList;
import java.util.List;

public class PwdLoginActivity extends BaseLoginActivity {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewPager = new ViewPager(this);
        // Gives the pager a view id, which fragment-based pager adapters need to attach their
        // fragments.
        mViewPager.setId(R.id.common_viewpager);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);
        mViewPager.setLayoutParams(params);
        setContentView(mViewPager);
    }

    @Override
    protected boolean onCreateCommonAppBar() {
        return true;
    }

    @Override
    protected void onToolbarCreated(Toolbar toolbar) {
        super.onToolbarCreated(toolbar);
        AppBarHelper.CustomToolBarHelper toolBarHelper = mAppBarHelper.createDefaultCustomToolBar();
        mTabLayout = (TabLayout) View.inflate(this, R.layout.account_tablayout_pwd_login, null);
        toolBarHelper.setCenterView(mTabLayout);
    }

    @Override
    protected void onAfterSetContentView() {
        super.onAfterSetContentView();
        init();
    }

    private void init() {
        XPagerAdapter<BaseAppFragment> fragmentPagerAdapter = new XPagerAdapter<BaseAppFragment>(getSupportFragmentManager(), this) {
            @Override
            public CharSequence getPageTitle(int position) {
                // Each tab title is supplied by its fragment.
                return getItem(position).getPageTitle(PwdLoginActivity.this);
            }
        };
        List<BaseAppFragment> fragments = new ArrayList<>();
        // The order fixes the tabs: index 0 is phone login, index 1 is email login; both get a
        // null argument.
        fragments.add(PhoneLoginFragment.getInstance(null));
        fragments.add(EmailLoginFragment.getInstance(null));
        fragmentPagerAdapter.setFragments(fragments);
        mViewPager.setAdapter(fragmentPagerAdapter);
        // Creates one tab per page from the adapter titles and keeps the selected tab and the page
        // in sync.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Clicks on this screen are not handled here.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * The URL is added only when non-empty, so an empty one leaves the extra unset.
     */
    public static Intent getIntent(Context context, String webLoginUrl) {
        Intent intent = new Intent(context, PwdLoginActivity.class);
        if (!TextUtils.isEmpty(webLoginUrl)) {
            intent.putExtra("login_web_url", webLoginUrl);
        }
        return intent;
    }
}
