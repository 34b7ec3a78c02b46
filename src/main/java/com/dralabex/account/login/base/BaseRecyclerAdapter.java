/*
 * Generic RecyclerView adapter that keeps a list, reports its size, and forwards binding and
 * recycling to holders that extend BaseRecyclerHolder. Subclasses create the holders and pass
 * onItemClickListener into them, so a click reports the holder's layout position. Holders of any
 * other type are neither bound nor recycled by this class.
 */
package com.dralabex.account.login.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<T> mData;

    protected Context mContext;
    protected OnItemClickListener onItemClickListener;
    protected LayoutInflater mInflater;

    public BaseRecyclerAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setData(List<T> data) {
        // The list is stored as given, not copied, so later changes made through the caller's
        // reference appear only after another notify.
        this.mData = data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return this.mData;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public T getItem(int position) {
        // Positions at or past the count give null, for example position 3 of a three-item list,
        // or any position while the data is null.
        return getItemCount() > position ? mData.get(position) : null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseRecyclerHolder) {
            ((BaseRecyclerHolder) holder).bind(mContext, position, getItem(position));
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof BaseRecyclerHolder) {
            ((BaseRecyclerHolder) holder).recycle();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Object... objs);
    }

    public static abstract class BaseRecyclerHolder<T> extends RecyclerView.ViewHolder {
        public BaseRecyclerHolder(View itemView, final OnItemClickListener onItemClickListener) {
            super(itemView);
            // The listener is read only when the holder is built, so setting one on the adapter
            // later does not reach holders that already exist.
            if (onItemClickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the item view and its position are passed; no extra objects.
                        onItemClickListener.onItemClick(itemView, getLayoutPosition());
                    }
                });
            }
        }

        public abstract void bind(Context context, int position, T t);

        public void recycle() {
        }
    }
}
