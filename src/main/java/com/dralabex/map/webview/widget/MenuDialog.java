package com.dralabex.map.webview.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A bottom menu: an optional title, one row per menu entry and an optional cancel row. */
public class MenuDialog extends BaseDialog {

    private final List<Menu> menus = new ArrayList<>();
    private Menu title;
    private boolean showCancel = true;
    private OnItemClickListener onItemClickListener;

    public MenuDialog(Context context) {
        super(context, true);
    }

    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }

    public void setTitle(Menu title) {
        this.title = title;
    }

    public void setMenuText(List<String> texts) {
        menus.clear();
        for (String text : texts) {
            menus.add(new Menu(text, Color.BLACK, 16, true));
        }
    }

    public List<Menu> getMenu() {
        return menus;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected View getView(ViewGroup parent) {
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        if (title != null) {
            layout.addView(title.getView(context));
        }
        for (int i = 0; i < menus.size(); i++) {
            final int position = i;
            View view = menus.get(i).getView(context);
            view.setOnClickListener(v -> {
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(MenuDialog.this, position);
                }
            });
            layout.addView(view);
        }
        if (showCancel) {
            View cancel = new Menu(context.getString(android.R.string.cancel), Color.BLACK, 16, true).getView(context);
            cancel.setOnClickListener(v -> cancel());
            layout.addView(cancel);
        }
        return layout;
    }

    /** One row: its text, colour, size (sp) and whether it reacts to taps. */
    public static class Menu {
        private final String text;
        private final int color;
        private final int textSizeSp;
        private final boolean clickable;
        private TextView view;

        public Menu(String text, int color, int textSizeSp, boolean clickable) {
            this.text = text;
            this.color = color;
            this.textSizeSp = textSizeSp;
            this.clickable = clickable;
        }

        public View getView(Context context) {
            if (view == null) {
                view = new TextView(context);
                view.setText(text);
                view.setTextColor(color);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
                view.setGravity(Gravity.CENTER);
                view.setClickable(clickable);
                int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
                view.setPadding(padding, padding, padding, padding);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return view;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(MenuDialog menuDialog, int position);
    }
}
