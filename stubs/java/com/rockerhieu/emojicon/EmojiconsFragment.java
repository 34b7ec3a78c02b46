/*
 * Stand-in for the emojicon library's EmojiconsFragment (on androidx): a grid of emoji and a
 * backspace key; a tap goes to the listener that hosts the grid: the parent fragment, the
 * activity, or the fragment whose view holds the grid's container.
 */
package com.rockerhieu.emojicon;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconsFragment extends Fragment {

    /**
     * Only these twelve emoji appear, in one grid with no category tabs, unlike the library's
     * fragment, which pages through its full emoji sets.
     */
    private static final int[] EMOJI = {0x1F600, 0x1F602, 0x1F60D, 0x1F618, 0x1F622, 0x1F620, 0x1F44D, 0x1F44F,
            0x1F64F, 0x2764, 0x1F389, 0x1F697};

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    public static EmojiconsFragment newInstance(boolean useSystemDefault) {
        EmojiconsFragment fragment = new EmojiconsFragment();
        Bundle args = new Bundle();
        args.putBoolean("useSystemDefaults", useSystemDefault);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The useSystemDefaults argument is never read here, so the keys always show the
        // platform's own glyphs; in the library it chooses between those and bundled images.
        GridLayout grid = new GridLayout(inflater.getContext());
        grid.setColumnCount(7);
        for (int codePoint : EMOJI) {
            TextView key = new TextView(inflater.getContext());
            final Emojicon emojicon = Emojicon.fromCodePoint(codePoint);
            key.setText(emojicon.getEmoji());
            key.setTextSize(24);
            key.setOnClickListener(v -> {
                Object host = host(EmojiconGridFragment.OnEmojiconClickedListener.class);
                if (host != null) {
                    ((EmojiconGridFragment.OnEmojiconClickedListener) host).onEmojiconClicked(emojicon);
                }
            });
            grid.addView(key);
        }
        TextView backspace = new TextView(inflater.getContext());
        backspace.setText("\u232B");
        backspace.setTextSize(24);
        backspace.setOnClickListener(v -> {
            Object host = host(OnEmojiconBackspaceClickedListener.class);
            if (host != null) {
                ((OnEmojiconBackspaceClickedListener) host).onEmojiconBackspaceClicked(v);
            }
        });
        grid.addView(backspace);
        return grid;
    }

    private Object host(Class<?> listener) {
        if (listener.isInstance(getParentFragment())) {
            return getParentFragment();
        }
        if (listener.isInstance(getActivity())) {
            return getActivity();
        }
        View container = getView() == null ? null : (View) getView().getParent();
        try {
            Fragment owner = container == null ? null : FragmentManager.findFragment(container);
            return listener.isInstance(owner) ? owner : null;
        } catch (IllegalStateException notInAFragment) {
            return null;
        }
    }

    /** Deletes the character before the cursor, as the backspace key does. */
    public static void backspace(EditText editText) {
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
        editText.dispatchKeyEvent(event);
    }

    /** Puts the emoji in place of the selection. */
    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0,
                emojicon.getEmoji().length());
    }
}
