package com.dralabex.supermap.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container the Flutter page view is moved into while a dialog shows it (see TouchDispatchLayout).
 */
public class SnapshotView extends FrameLayout {

    public SnapshotView(Context context) {
        super(context);
    }

    public SnapshotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnapshotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SnapshotView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
