/* Stand-in for JKeyboardPanelSwitch's KPSwitchPanelLinearLayout: the panel (emoji, pictures) that takes the keyboard's place; it hides while the keyboard shows. */
package cn.dreamtobe.kpswitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.dreamtobe.kpswitch.IPanelHeightTarget;

public class KPSwitchPanelLinearLayout extends LinearLayout implements IPanelHeightTarget {

    public KPSwitchPanelLinearLayout(Context context) {
        super(context);
    }

    public KPSwitchPanelLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onKeyboardShowing(boolean showing) {
        if (showing) {
            setVisibility(View.GONE);
        }
    }
}
