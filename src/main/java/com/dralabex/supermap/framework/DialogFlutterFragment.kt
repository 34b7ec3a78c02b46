/*
 * Dialog fragment that borrows an existing Flutter view from a FlutterPageViewState and shows it
 * inside its own container. newInstance supplies the state and a random id, and it must be used
 * before show. When the view is created, the Flutter view is detached from its current parent,
 * which is remembered, and added here. When the view is destroyed, the Flutter view goes back to
 * that parent. Lifecycle calls and back presses are forwarded to the Flutter view.
 */
package com.dralabex.supermap.framework

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.dralabex.module.common.fragment.BaseDialog
import com.dralabex.module.common.fragment.BaseDialogFragment
import com.dralabex.module.common.log.LogUtils
import com.dralabex.supermap.R
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

class DialogFlutterFragment: BaseDialogFragment() {

    val TAG = "DialogFlutterFragment"
    val ID_KEY = "fragment_id"
    companion object {
        @JvmStatic
        fun newInstance(flutterViewState: FlutterPageViewState) = DialogFlutterFragment().apply {
            // The id goes into arguments so it survives recreation, unlike flutterViewState, which
            // is only a field and is null after the fragment is rebuilt.
            fragmentId = UUID.randomUUID().toString()
            this.flutterViewState = flutterViewState
            if (arguments == null) {
                arguments = Bundle()
            }
            arguments?.putString(ID_KEY, fragmentId)
        }
    }
    var flutterViewState: FlutterPageViewState? = null

    var flutterPreParentView: ViewGroup? = null

    override fun getLayoutRes(): Int {
        return R.layout.fragment_dialog_flutter_wrapper
    }

    override fun getTheme(): Int {
        return R.style.DialogFlutter
    }

    @set:JvmName("setId")
    var fragmentId: String? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The callback passed to BaseDialog routes the dialog's back press into backPressed.
        val dialog = BaseDialog(activity!!, theme, {
            LogUtils.e(TAG, "DialogFlutterFragment  backPress")
            backPressed()
        })
        return dialog
    }

    override fun onResume() {
        super.onResume()
        flutterViewState?.fv?.onResume()
    }

    override fun onPause() {
        super.onPause()
        flutterViewState?.fv?.onPause()
    }

    override fun onStart() {
        super.onStart()
        // Clears the dialog window background to transparent each time the fragment starts.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.setWindowAnimations(R.style.DialogFlutter)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the id back from arguments; the !! throws if the key is missing.
        arguments?.let { fragmentId = it.getString(ID_KEY)!! }
        requireView().findViewById<TouchDispatchLayout>(R.id.fragment_container)!!.tag = fragmentId
        flutterViewState?.let { state ->
            // Move the shared flutter view from its previous parent into this dialog
            state.parentView?.let { v ->
                if (v.parent != null) {
                    // Remember the old parent and pause the Flutter view while it is detached,
                    // because a view can have only one parent when addView is called.
                    flutterPreParentView = v.parent as ViewGroup
                    state.fv.onPause()
                    flutterPreParentView?.removeView(v)
                }
                requireView().findViewById<TouchDispatchLayout>(R.id.fragment_container)!!.addView(v)
                state.fv.onResume()
            }
            // The state object receives touch interception callbacks from the container.
            requireView().findViewById<TouchDispatchLayout>(R.id.fragment_container)!!.setEventInterceptListener(state)
        }
    }

    override fun onDestroyView() {
        flutterViewState?.let { state ->
            state.fv.onPause()
            // Give the flutter view back to its previous parent
            state.parentView?.let { v ->
                if (v.parent != null) {
                    (v.parent as ViewGroup).removeView(v)
                }
                // If no old parent was recorded, the safe call skips addView and the view stays
                // detached.
                flutterPreParentView?.addView(v)
                state.fv.onResume()
            }
        }
        flutterViewState = null
        flutterPreParentView = null
        super.onDestroyView()
    }

    // 页面的总数，主要用于控制是否SV不需要使用原生返回键
    val pageCount = AtomicInteger(1)

    override fun backPressed(): Boolean {
        if (flutterViewState?.fv?.onBackPressed() == true) {
            return true
        }
        // pageCount starts at 1, so unless other code lowers it, a back press with a state present
        // pops the current Flutter route and is reported as handled.
        if (pageCount.get() > 0) {
            flutterViewState?.let {
                it.fv?.flutterEngine?.navigationChannel?.popRoute()
                return true
            }
        }
        return false
    }


    fun show(manager: FragmentManager) {
        show(manager, fragmentId)
    }

    fun getState(): Int {
        // Yields -1 only when arguments is null; with arguments but no key, Bundle.getInt returns
        // 0.
        return arguments?.getInt("fragment_state_key")?: -1
    }
}
