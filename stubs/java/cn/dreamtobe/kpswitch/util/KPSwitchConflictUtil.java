/* Stand-in for JKeyboardPanelSwitch's KPSwitchConflictUtil in the form this app calls: switch views toggle between the soft keyboard and the panel. */
package cn.dreamtobe.kpswitch.util;

import android.view.View;

public class KPSwitchConflictUtil {

    public interface SwitchClickListener {
        /**
         * @param switchToPanel true when the panel is now shown, false when the keyboard is
         * @param viewId        the id of the switch view clicked
         */
        void onClickSwitch(boolean switchToPanel, int viewId);
    }

    /**
     * A click on a switch shows the panel (and hides the keyboard), or, if the panel is already
     * shown for that switch, goes back to the keyboard on {@code focusView}.
     */
    public static void attach(final View panelLayout, final View switchPanelView, final View switchPanelView2,
                              final View focusView, final SwitchClickListener listener) {
        final View[] current = new View[1];
        View.OnClickListener click = v -> {
            boolean toPanel = panelLayout.getVisibility() != View.VISIBLE || current[0] != v;
            if (toPanel) {
                KeyboardUtil.hideKeyboard(focusView);
                panelLayout.setVisibility(View.VISIBLE);
                current[0] = v;
            } else {
                panelLayout.setVisibility(View.GONE);
                current[0] = null;
                KeyboardUtil.showKeyboard(focusView);
            }
            if (listener != null) {
                listener.onClickSwitch(toPanel, v.getId());
            }
        };
        if (switchPanelView != null) {
            switchPanelView.setOnClickListener(click);
        }
        if (switchPanelView2 != null) {
            switchPanelView2.setOnClickListener(click);
        }
    }
}
