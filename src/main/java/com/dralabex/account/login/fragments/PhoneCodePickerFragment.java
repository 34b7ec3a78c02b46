/*
 * Dialog that lists country dialing codes for picking, sized to the screen height minus the status
 * bar. onCreate builds the list from the PhoneCodeInfo argument, or from AppInfoUtil when there is
 * none, and dismisses itself if there is nothing to show. The full code set is sorted with
 * AZComparator, and common codes are placed in front. onViewCreated hands that same list to the
 * adapter and the section decoration, and wires the side letter index to scroll the adapter. A tap
 * on an item or the close icon dismisses the dialog, then reports onPicked or onCancel to the
 * listener given through setOnPickListener.
 */
package com.dralabex.account.login.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralabex.account.R;
import com.dralabex.account.login.OnPickListener;
import com.dralabex.account.login.base.BaseRecyclerAdapter;
import com.dralabex.account.login.customView.SideIndexBar;
import com.dralabex.account.login.network.SectionItemDecoration;
import com.dralabex.account.login.phoneCode.AZComparator;
import com.dralabex.account.login.phoneCode.PhoneCode;
import com.dralabex.account.login.phoneCode.PhoneCodeAdapter;
import com.dralabex.account.login.phoneCode.PhoneCodeInfo;
import com.dralabex.account.login.utils.AppInfoUtil;
import com.dralabex.account.login.utils.ScreenUtils;
import com.dralabex.account.login.utils.StatusBarUtils;
import com.dralabex.account.login.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 国家区域码选择界面
 */
public class PhoneCodePickerFragment extends AppCompatDialogFragment implements View.OnClickListener,
        SideIndexBar.OnIndexTouchedChangedListener {

    /**
     * Read from the "anim" argument; onCreateDialog applies mAnimStyle only when this is true.
     */
    private boolean enableAnim = false;
    private int mAnimStyle = R.style.AnimBottom;
    private OnPickListener<PhoneCode> mOnPickListener;
    private RecyclerView mRecyclerView;
    private PhoneCodeAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    // 右侧字母索引
    private SideIndexBar mSideIndexBar;
    // 字母索引对应显示View
    private TextView mTvOverlay;
    private ImageView mIvClose;
    /**
     * Common codes first, then all codes sorted; an index into this list is the position passed to
     * onPicked.
     */
    private List<PhoneCode> mPhoneCodes;

    public static PhoneCodePickerFragment newInstance(PhoneCodeInfo phoneCodeInfo,boolean enableAnim) {
        PhoneCodePickerFragment fragment = new PhoneCodePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("anim",enableAnim);
        // The info is optional, because onCreate falls back to AppInfoUtil when it is absent.
        if (null!=phoneCodeInfo)
            bundle.putSerializable("phone_code_info",phoneCodeInfo);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Dialog_MatchParent_Bottom);
        Bundle bundle = getArguments();
        PhoneCodeInfo phoneCodeInfo = null;
        if (null!=bundle) {
            enableAnim = bundle.getBoolean("anim");
            phoneCodeInfo =(PhoneCodeInfo) bundle.getSerializable("phone_code_info");
        }

        // No argument given, so the app-level info is used; if that is also null the dialog closes
        // at once.
        if (null==phoneCodeInfo)
            phoneCodeInfo = AppInfoUtil.getPhoneCodeInfo(true);
        if (null==phoneCodeInfo) {
            dismiss();
            return;
        }
        HashMap<String, PhoneCode> phoneCodes = phoneCodeInfo.getPhoneCodes();
        if (null!=phoneCodes&&!phoneCodes.isEmpty()) {
            // HashMap values have no defined order, so they are copied and sorted for display.
            mPhoneCodes = new ArrayList<>(phoneCodes.values());
            Collections.sort(mPhoneCodes, new AZComparator());
            HashMap<String, PhoneCode> commonPhoneCodes = phoneCodeInfo.getCommonPhoneCodes();
            if (null != commonPhoneCodes&&!commonPhoneCodes.isEmpty()) {
                // addAll at index 0 puts common codes at the top: 3 common codes and 200 codes
                // give rows 0–2 common and 3–202 sorted. A code held in both maps shows up in both
                // places.
                mPhoneCodes.addAll(0, commonPhoneCodes.values());
            }
        } else {
            // With no codes there is nothing to list, so the dialog closes.
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.account_fragment_phone_code_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.RecyclerView);

        mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL,false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        // 使用RecyclerView可以自由分割线
        mRecyclerView.addItemDecoration(new SectionItemDecoration(getActivity(),
                mPhoneCodes),0);

        mAdapter = new PhoneCodeAdapter(getActivity());
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object... objects) {
                // The adapter holds the same list, so the clicked position indexes mPhoneCodes
                // directly.
                dismiss(position,mPhoneCodes.get(position));
            }
        });
        // The adapter gets the layout manager so scrollToSection can move the list.
        mAdapter.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setData(mPhoneCodes);

        mTvOverlay = view.findViewById(R.id.tv_overlay);
        mSideIndexBar = view.findViewById(R.id.SideIndexBar);
        // Touching a letter shows it in the overlay view and calls onIndexChanged on this
        // fragment.
        mSideIndexBar.setOverlayTextView(mTvOverlay).setOnIndexChangedListener(this);
        mIvClose = view.findViewById(R.id.iv_close);
        mIvClose.setOnClickListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (null!=window) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            // Removing the decor padding and setting full width with height equal to screen height
            // minus status bar makes the dialog fill the area below the status bar.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ScreenUtils.getScreenHeigtht(getActivity())-StatusBarUtils.getStatusBarHeight(Utils.getContext()));

            if (enableAnim) {
                window.setWindowAnimations(mAnimStyle);
            }else {
                // Setting 0 turns off window animations when the caller asked for none.
                window.setWindowAnimations(0);
            }
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            // -1 with null is the cancel signal understood by dismiss(int, PhoneCode).
            dismiss(-1,null);
        }
    }

    @Override
    public void onIndexChanged(CharSequence index, int position) {
        // Only the letter is used; the adapter finds and scrolls to that section, and the bar's
        // position is ignored.
        mAdapter.scrollToSection(index);
    }

    /**
     * Closes the dialog first, then reports: a negative position or null code means onCancel,
     * anything else means onPicked. No listener means no report.
     */
    public void dismiss(int position,PhoneCode phoneCode) {
        dismiss();
        if (null != mOnPickListener) {
            if (position < 0 || phoneCode == null)
                mOnPickListener.onCancel();
            else
                mOnPickListener.onPicked(position,phoneCode);
        }
    }

    public void setOnPickListener(OnPickListener<PhoneCode> onPickListener) {
        this.mOnPickListener = onPickListener;
    }
}
