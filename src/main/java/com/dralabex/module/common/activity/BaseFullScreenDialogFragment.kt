/*
 * Dialog fragment that opens with the full-screen dialog style. When shown as a dialog, it adjusts
 * the window for notched screens on some device ROMs in onStart, because the dialog window exists
 * by then.
 */
package com.dralabex.module.common.activity

import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.dralabex.module.common.LibCommonCtx
import com.dralabex.module.common.R
import com.dralabex.module.common.system.RomUtils

open class BaseFullScreenDialogFragment : DialogFragment() {
    open override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog)
    }

    override fun onStart() {
        super.onStart()
        // When showsDialog is false the fragment is embedded in a layout and has no dialog window
        // to adjust.
        if (this.showsDialog) {
            val winA = dialog?.window
            // Only the first matching branch runs: vivo or OPPO devices whose notch check returns
            // true get FLAG_FORCE_NOT_FULLSCREEN, MIUI devices go to miuiNotch, and all others are
            // left unchanged.
            when {
                RomUtils.isVivo() && RomUtils.vivoNotch() -> winA!!.setFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                )
                RomUtils.isMiui() -> RomUtils.miuiNotch(winA)
                RomUtils.isOppo() && RomUtils.oppoNotch(LibCommonCtx.getInstanceApp()) -> winA!!.setFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                )
            }
        }
    }
}
