/*
 * Base dialog fragment that gives subclasses a layout, a style and an optional immersive status
 * bar, set through chainable setters before showing. onCreate applies getStyle() and onCreateView
 * inflates getLayoutRes(). The first onStart with immersion enabled calls initImmersion.
 * isDismissed follows the show and dismiss calls, and backPressed is a hook that returns false
 * unless overridden.
 */
package com.dralabex.module.common.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.dralabex.module.common.R
import com.dralabex.module.common.statusbar.StatusBarUtil

open class BaseDialogFragment : DialogFragment() {
    var isDismissed = false

    private var fullScreen: Boolean = false

    var showAnimationType = FRAGMENT_ANIM_TYPE_NORMAL
    var isImmersion: Boolean = false
    var darkTheme: Boolean = false

    /**
     * Cleared after the first immersion setup so that later onStart calls, such as after returning
     * from the background, skip it.
     */
    private var isFirstShow = true

    open fun getLayoutRes(): Int {
        return R.layout.fragment_dialog_wrapper
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutRes(), container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run in onCreate, before the dialog is created, for the style to take effect.
        setStyle(STYLE_NO_TITLE, getStyle())
    }

    override fun onStart() {
        super.onStart()
        if (isImmersion && isFirstShow) {
            isFirstShow = false
            initImmersion()
        }
    }

    open fun initImmersion() {
        // Does nothing when there is no dialog window, for example when the fragment is embedded
        // instead of shown as a dialog.
        dialog?.window?.let {
            StatusBarUtil.setStatusBarImmersion(it)
            StatusBarUtil.setStatusBarDarkTheme(it, darkTheme)
        }
    }

    open fun getStyle(): Int {
        return R.style.TopDialogFragmentStyle
    }

    fun setFullScreen(isFullScreen: Boolean): BaseDialogFragment {
        this.fullScreen = isFullScreen
        return this
    }

    fun isFullScreen(): Boolean {
        return fullScreen
    }

    fun setAnimationType(type: Int): BaseDialogFragment {
        this.showAnimationType = type
        return this
    }

    fun setDarkThemeEnable(darkThemeEnable: Boolean): BaseDialogFragment {
        this.darkTheme = darkThemeEnable
        return this
    }

    fun setImmersionEnable(enable: Boolean): BaseDialogFragment {
        this.isImmersion = enable
        return this
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        // Only this overload resets the flag; showing through a transaction leaves isDismissed as
        // it was.
        isDismissed = false
    }


    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        return super.show(transaction, tag)
    }

    override fun dismiss() {
        super.dismiss()
        isDismissed = true
    }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        isDismissed = true
    }

    open fun backPressed(): Boolean {
        return false
    }

    companion object {
        // fragment 开启方式
        const val FRAGMENT_OPEN_TYPE_KEY = "fragment_open_type_key"
        const val FRAGMENT_OPEN_TYPE_FLUTTER = 1


        /**
         * In DialogWrapperFragment, normal uses a window animation and bottom uses slide
         * animations on child transactions.
         */
        const val FRAGMENT_ANIM_TYPE_NORMAL = -1
        const val FRAGMENT_ANIM_TYPE_BOTTOM = 1
        const val FRAGMENT_STATE_KEY = "fragment_state_key"
        const val FRAGMENT_STATE_STARTED = 3
        const val FRAGMENT_STATE_RESUMED = 4
        const val FRAGMENT_STATE_PAUSED = 5
        const val FRAGMENT_STATE_STOPPED = 6
    }
}
