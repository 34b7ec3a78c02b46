/*
 * Shows phone region entries in a RecyclerView, each row rendering the Chinese name and dialing
 * code, and jumps the list to the first entry under a chosen index heading. Scrolling works only
 * after setLayoutManager has been given the list's LinearLayoutManager.
 */
package com.dralabex.account.login.phoneCode;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralabex.account.R;
import com.dralabex.account.login.base.BaseRecyclerAdapter;

/**
 * 名称：PhoneCodeAdapter
 */
public class PhoneCodeAdapter extends BaseRecyclerAdapter<PhoneCode>{
    private LinearLayoutManager mLayoutManager;

    public PhoneCodeAdapter(Context context) {
        super(context);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout and shares the adapter's click listener.
        return new ItemHolder(mInflater.inflate(R.layout.account_item_phone_code, parent, false), onItemClickListener);
    }

    private static class ItemHolder extends BaseRecyclerHolder<PhoneCode> {
        TextView tvItem;

        public ItemHolder(View itemView, OnItemClickListener listener) {
            super(itemView, listener);
            tvItem = itemView.findViewById(R.id.tv_phone_code);
        }

        @Override
        public void bind(Context context, int position, PhoneCode entry) {
            if (entry == null) {
                return;
            }

            // Both values are filled into the account_phone_region_code format string; a null
            // entry leaves the row's previous text in place.
            tvItem.setText(context.getString(R.string.account_phone_region_code, entry.getCnName(), entry.getCode()));
        }
    }

    /**
     * Scans mData in order and scrolls the first item whose section shares its first character
     * with sequence to the top, at offset 0. For example, "B" matches the first item whose
     * getSection is "B". Empty data, an empty sequence or a missing layout manager make it do
     * nothing.
     */
    public void scrollToSection(CharSequence sequence) {
        if (mData == null || mData.isEmpty()) {
            return ;
        }
        if (TextUtils.isEmpty(sequence)) {
            return ;
        }

        int size = mData.size();
        for (int i = 0; i < size; i++) {
            CharSequence itemSection = mData.get(i).getSection();
            if (TextUtils.equals(sequence.subSequence(0, 1), itemSection.subSequence(0, 1))) {
                if (mLayoutManager != null) {
                    mLayoutManager.scrollToPositionWithOffset(i, 0);
                    return ;
                }
            }
        }
    }
}
