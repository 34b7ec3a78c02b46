/*
 * Shows any fragment inside a dialog. newInstance stores the child, and onViewCreated adds it to
 * fragment_container under a fixed tag, or finds it again in the child FragmentManager after
 * recreation. addFragment pushes further fragments onto the child back stack. On a back press the
 * dialog asks the child first, then pops that stack, and otherwise closes.
 */
package com.dralabex.module.common.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.fragment.app.Fragment
import com.dralabex.module.common.R
import com.dralabex.module.common.activity.OnBackPressListener
import com.dralabex.module.common.statusbar.StatusBarUtil

class DialogWrapperFragment : BaseDialogFragment() {
    var fragment: Fragment? = null
    /**
     * The first child's tag, the same for every instance, so that a wrapper recreated after a
     * configuration change or process death finds its restored child in onViewCreated.
     */
    val childFragmentId = "child"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutView = inflater.inflate(R.layout.fragment_dialog_wrapper, container, false)
        // Full-screen dialogs draw under the system bars; otherwise the root keeps room for them.
        layoutView.fitsSystemWindows = !isFullScreen()
        // The dialog is created before onCreateView, so its window is available here.
        if (this.showAnimationType == BaseDialogFragment.FRAGMENT_ANIM_TYPE_NORMAL) {
            dialog?.window?.setWindowAnimations(R.style.TopDialogFragmentAnimStyle)
        }
        return layoutView
    }

    override fun initImmersion() {
        // A dialog that is not full screen only applies darkTheme, so the status bar stays outside
        // the content.
        if (isFullScreen()) {
            super.initImmersion()
        } else {
            dialog?.window?.let {
                StatusBarUtil.setStatusBarDarkTheme(it, darkTheme)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Needs an attached activity; theme is the style that onCreate set.
        return BaseDialog(activity!!, theme) {
            val innerBackHandle = (fragment as? OnBackPressListener)?.onBackPressed() ?: false
            if (innerBackHandle) {
                return@BaseDialog true
            }
            // Only addFragment pushes back stack entries; the first child is added without one, so
            // it is never popped here.
            childFragmentManager.backStackEntryCount.let {
                if (it > 0) {
                    childFragmentManager.popBackStack()
                    return@BaseDialog true
                }
            }
            return@BaseDialog false
        }
    }

    fun addFragment(fragment: Fragment?) {
        fragment?.let {
            if (!it.isAdded) {
                val transition = childFragmentManager.beginTransaction()
                if (showAnimationType == BaseDialogFragment.FRAGMENT_ANIM_TYPE_BOTTOM) {
                    transition.setCustomAnimations(
                        R.anim.anim_bottom_in,
                        R.anim.anim_bottom_out,
                        R.anim.anim_bottom_in,
                        R.anim.anim_bottom_out
                    )
                }
                // Pushed fragments share the "child2" tag and join the back stack, so a back press
                // undoes them; an already added fragment is skipped.
                transition.add(R.id.fragment_container, it, "child2")
                    .addToBackStack("child2")
                    .commitAllowingStateLoss()
            }
        }
    }

    fun removeFragment(fragment: Fragment?) {
        fragment?.let {
            val transition = childFragmentManager.beginTransaction()
            if (showAnimationType == BaseDialogFragment.FRAGMENT_ANIM_TYPE_BOTTOM) {
                transition.setCustomAnimations(
                    R.anim.anim_bottom_in,
                    R.anim.anim_bottom_out,
                    R.anim.anim_bottom_in,
                    R.anim.anim_bottom_out
                )
            }
            // Removes directly without a back stack entry.
            transition.remove(it).commitAllowingStateLoss()
        }
    }

    fun setStatusBarColor(@ColorRes color: Int): DialogWrapperFragment {
        // Needs the view to exist and to contain statusBarPlace; otherwise it throws.
        view!!.findViewById<View>(R.id.statusBarPlace)!!
            .setBackgroundColor(resources.getColor(color))
        return this
    }

    fun setStatusBarDartTheme(enable: Boolean): DialogWrapperFragment {
        this.dialog?.window?.let {
            StatusBarUtil.setStatusBarDarkTheme(it, enable)
        }
        return this
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // After recreation the field is null, so the restored child is looked up by its tag.
        if (fragment == null) {
            fragment = childFragmentManager?.findFragmentByTag(childFragmentId)
        }

        // A restored child is already added, so the isAdded check keeps it from being added twice.
        fragment?.takeIf { !it.isAdded }?.let {
            val transition = childFragmentManager.beginTransaction()
            if (showAnimationType == BaseDialogFragment.FRAGMENT_ANIM_TYPE_BOTTOM) {
                transition.setCustomAnimations(
                    R.anim.anim_bottom_in,
                    R.anim.anim_bottom_out,
                    R.anim.anim_bottom_in,
                    R.anim.anim_bottom_out
                )
            }
            transition.add(R.id.fragment_container, it, childFragmentId)
                .commitAllowingStateLoss()
        }
    }

    override fun getStyle(): Int {
        return R.style.TopDialogFragmentAnimStyle
    }

    /**
     * Asks only the first child's listener and ignores the child back stack, unlike the dialog's
     * back handler.
     */
    override fun backPressed(): Boolean {
        return fragment?.let {
            if (it is OnBackPressListener) {
                return@let (it as OnBackPressListener).onBackPressed()
            }
            return@let super.backPressed()
        } ?: super.backPressed()
    }

    fun callChildFragmentResume() {
        fragment?.onResume()
    }

    fun callChildFragmentPause() {
        fragment?.onPause()
    }

    /**
     * Pauses the child together with the wrapper; callers can also drive the child with
     * callChildFragmentResume and callChildFragmentPause.
     */
    override fun onPause() {
        super.onPause()
        fragment?.onPause()
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun newInstance(fragment: Fragment, args: Bundle? = null): DialogWrapperFragment {
            val dialog = DialogWrapperFragment()
            // The child is kept only in this field, not in arguments, so after recreation it comes
            // back only through the child FragmentManager.
            dialog.fragment = fragment
            dialog.arguments = args
            return dialog
        }
    }
}
