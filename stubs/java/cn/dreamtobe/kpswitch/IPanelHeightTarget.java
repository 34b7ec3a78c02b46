/* Stand-in for JKeyboardPanelSwitch's IPanelHeightTarget (the keyboard-panel API this app calls): a panel told when the soft keyboard shows. */
package cn.dreamtobe.kpswitch;

public interface IPanelHeightTarget {

    /** Called when the soft keyboard shows or hides. */
    void onKeyboardShowing(boolean showing);
}
