/*
 * Dialog that passes a back press to the optional listener first; the press is consumed when the
 * listener returns true, and hide() does nothing.
 */
package com.dralabex.module.common.fragment

import android.app.Dialog
import android.content.Context

class BaseDialog(context: Context, themeResId: Int, val listener: (() -> Boolean)? = null) :
    Dialog(context, themeResId) {
    override fun onBackPressed() {
        if (listener?.invoke() == true) {
            return
        }
        super.onBackPressed()
    }

    override fun hide() {}
}
