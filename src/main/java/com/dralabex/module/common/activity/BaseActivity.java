/*
 * Base activity that tracks pause and resume state, routes runtime permission requests to
 * callbacks, and shows fragments inline or wrapped in dialogs. A permission request stores its
 * callback in mReqCallbacks under a new request code. onRequestPermissionsResult looks that code
 * up, reports true only if every result is granted, then drops the entry. showFragment works only
 * while resumed and adds to the container the subclass picks. Before any add or remove,
 * pauseFragment calls onForcePause on the topmost FragmentForceLifecycle unless the fragment is
 * whitelisted.
 */
package com.dralabex.module.common.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.LongSparseArray;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dralabex.module.common.R;
import com.dralabex.module.common.fragment.BaseDialogFragment;
import com.dralabex.module.common.fragment.DialogWrapperFragment;
import com.dralabex.module.common.utils.InputUtils;

import java.util.Arrays;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {


    private static String TAG = "BaseActivity";

    /**
     * Starts true, so isResume is false and showFragment does nothing until the first onResume.
     */
    private boolean mIsPaused = true;
    /**
     * Counts every onResume and is never reset, so isFirstResume holds only until the second
     * resume (count 2).
     */
    private int mResumeCount;
    /**
     * Maps request code to pending callback; checkPermResultAndCallback removes each entry once it
     * has answered.
     */
    private LongSparseArray<PermResult> mReqCallbacks = new LongSparseArray<>();
    /**
     * Starts at 0 and rises only when a system request is actually made, so each pending callback
     * gets its own code.
     */
    private int mReqCode;

    /**
     * Matched exactly against getClass().getName(); showing or removing a listed class skips the
     * force-pause of other fragments.
     */
    protected final String[] WHITE_FRAGMENT_LIST = new String[]{"com.mapswithme.maps.MapFragment", "com.zentafen.feature.chat.ChatFragment", "com.zentafen.feature.setup.SetupWebviewFragment"};

    /**
     * A value above 0 turns on immersion in dialogs built by showDialogFragment.
     */
    public int statusBarHeight;


    protected void onPause() {
        mIsPaused = true;
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        // Cleared only after super.onResume has returned.
        mIsPaused = false;
        mResumeCount++;
    }

    public boolean isPaused() {
        return this.mIsPaused;
    }

    public boolean isResume() {
        return !this.mIsPaused;
    }

    public boolean isFirstResume() {
        return this.mResumeCount == 1;
    }


    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Lets each subclass choose the container id for a given fragment in showFragment.
     */
    public abstract int getFragmentContentResId(Fragment fragment);

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "permission result, reqCode:" + requestCode + " callback count:" + this.mReqCallbacks.size() + ", result:" + Arrays.toString(grantResults));
        this.checkPermResultAndCallback(requestCode, grantResults);
    }

    public boolean checkPerm(String perm) {
        // 0 is PackageManager.PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(this, perm) == 0;
    }

    public void requestPerm(String perm, PermResult result) {
        this.requestPerms(new String[]{perm}, result);
    }

    /**
     * Stops at the first missing permission and requests the whole array under one new code,
     * already-granted entries included; e.g. {CAMERA granted, LOCATION missing} requests both. If
     * nothing is missing, or the array is empty, the callback runs synchronously with true.
     */
    public void requestPerms(String[] perms, PermResult result) {
        String[] permArray = perms;
        int count = perms.length;

        for (int i = 0; i < count; ++i) {
            String perm = permArray[i];
            if (ContextCompat.checkSelfPermission(this, perm) != 0) {
                int reqCode = this.mReqCode++;
                Log.d(TAG, "put permission callback");
                this.mReqCallbacks.put((long) reqCode, result);
                ActivityCompat.requestPermissions(this, perms, reqCode);
                return;
            }
        }

        result.on(true);
    }

    public void requestCameraPerm(final PermResult result) {
        this.requestPerm("android.permission.CAMERA", new PermResult() {
            public void on(boolean granted) {
                if (granted) {
                    // Some devices report the permission as granted but still refuse to open the camera
                    try {
                        // A device with no back camera, where open returns null, ends in the catch
                        // below and also reports false.
                        Camera acquire = Camera.open();
                        try {
                            Camera.Parameters parameters = acquire.getParameters();
                        } finally {
                            // Released in finally so the camera is not held if getParameters
                            // throws.
                            acquire.release();
                        }
                    } catch (Exception e) {
                        Log.e(BaseActivity.TAG, e.toString());
                        granted = false;
                    }
                }

                result.on(granted);
            }
        });
    }

    protected void checkPermResultAndCallback(int reqCode, int[] grantResults) {
        // Codes with no stored callback are ignored.
        PermResult callback = this.mReqCallbacks.get((long) reqCode);
        if (callback != null) {
            boolean result = false;
            int[] results = grantResults;
            int count = grantResults.length;

            // result becomes true on the first non-granted entry, so it means "any denied".
            for (int i = 0; i < count; ++i) {
                int granted = results[i];
                if (granted != 0) {
                    result = true;
                    break;
                }
            }

            // True only if none were denied and the array is non-empty; {0, -1} gives false, and
            // an empty array (interrupted request) gives false.
            boolean granted1 = !result && grantResults.length != 0;
            if (granted1) {
                callback.on(true);
            } else {
                callback.on(false);
            }

            Log.d(TAG, "remove permission callback");
            // Removed after the callback, so a repeated result for the same code does nothing.
            this.mReqCallbacks.remove((long) reqCode);
        }

    }

    public void showFragment(Fragment fragment) {
        // While paused the call is dropped silently, with no queueing.
        if (this.isResume()) {
            this.showFragmentInLayout(fragment, this.getFragmentContentResId(fragment), true, true);
        }
    }

    public Fragment showDialogFragment(Class<? extends Fragment> fragmentClass, Bundle fragmentArgs) {
        // Built by class name, with the arguments attached.
        Fragment fragment = Fragment.instantiate(this, fragmentClass.getName(), fragmentArgs);
        this.showDialogFragment(fragment);
        return fragment;
    }

    public Fragment showDialogFragment(Fragment fragment) {
        return this.showDialogFragment(fragment, false);
    }

    public Fragment showDialogFragment(Fragment fragment, Bundle fragmentArgs) {
        return this.showDialogFragment(fragment, fragmentArgs, false);
    }

    public Fragment showDialogFragment(Fragment fragment, boolean fullScreen) {
        return this.showDialogFragment(fragment, (Bundle) null, fullScreen);
    }

    public Fragment showDialogFragment(Fragment fragment, Bundle fragmentArgs, boolean fullScreen) {
        return this.showDialogFragment(fragment, fragmentArgs, fullScreen, -1);
    }

    public Fragment showDialogFragment(Fragment fragment, Bundle fragmentArgs, boolean fullScreen, int animation) {
        // DialogFragment.show would throw after state is saved, so this returns null instead;
        // callers must handle null.
        if (getSupportFragmentManager().isStateSaved()) {
            return null;
        }
        // Returns the wrapper, not the passed fragment; animation -1 is the default, and the dark
        // theme is always enabled.
        BaseDialogFragment dialogFragment = DialogWrapperFragment.newInstance(fragment, fragmentArgs).setFullScreen(fullScreen).setAnimationType(animation).setImmersionEnable(statusBarHeight > 0).setDarkThemeEnable(true);
        dialogFragment.show(this.getSupportFragmentManager(), this.getFragmentTag(fragment));
        return dialogFragment;
    }

    public Fragment showDialogFragmentBottom(Fragment fragment) {
        // Same as the full overload, with animation type 1 and no arguments.
        return this.showDialogFragment(fragment, (Bundle) null, false, 1);
    }

    public String getFragmentTag(Fragment fragment) {
        // Untagged fragments fall back to their class name, so two untagged instances of one class
        // share a tag.
        return fragment.getTag() == null ? fragment.getClass().getName() : fragment.getTag();
    }

    protected boolean isFragmentWhiteListItem(Fragment dialogFragment) {

        for (int i = 0; i < WHITE_FRAGMENT_LIST.length; i++) {

            if (TextUtils.equals(dialogFragment.getClass().getName(), WHITE_FRAGMENT_LIST[i])) {

                return true;
            }
        }
        return false;
    }

    protected void pauseFragment(Fragment currentFragment) {


        if (isFragmentWhiteListItem(currentFragment)) {
            return;
        }

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null)
            return;
        if (fragments != null) {
            // Walks from the top down to index 1, so the first fragment in the manager's list is
            // never force-paused.
            for (int i = fragments.size() - 1; i > 0; i--) {
                Fragment fragment = fragments.get(i);
                if (fragment != null) {
                    if (fragment instanceof FragmentForceLifecycle) {
                        ((FragmentForceLifecycle) fragment).onForcePause();

                        // Only the topmost match is paused; the method returns right after.
                        return;
                    } else if (fragment instanceof DialogWrapperFragment) {
                        DialogWrapperFragment dialogFragment = (DialogWrapperFragment) fragment;
                        // For a dialog wrapper, the wrapped fragment is checked rather than the
                        // wrapper.
                        if (dialogFragment.getFragment() instanceof FragmentForceLifecycle) {
                            ((FragmentForceLifecycle) dialogFragment.getFragment()).onForcePause();
                            return;
                        }

                    }
                }
            }
        }
    }

    protected int getFragmentEnterAnimation() {

        return R.anim.anim_slide_right_enter;
    }

    protected int getFragmentExitAnimation() {

        return R.anim.anim_slide_right_exit;
    }


    public void showFragmentInLayout(Fragment fragment, int replaceContentResId, boolean animation, boolean addToBackStack) {
        InputUtils.hideInputKeyboard(this);
        // Pauses the current top fragment before the new one is added above it.
        pauseFragment(fragment);

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (animation) {
            // The same enter and exit pair is used for pop, so going back replays these
            // animations.
            fragmentTransaction.setCustomAnimations(getFragmentEnterAnimation(), getFragmentExitAnimation(), getFragmentEnterAnimation(), getFragmentExitAnimation());
        }

        if (addToBackStack) {
            fragmentTransaction.addToBackStack(this.getFragmentTag(fragment));
        }
        // add rather than replace keeps earlier fragments in the container beneath;
        // executePendingTransactions runs the commit synchronously, so onAddFragmentInLayout sees
        // it attached.
        fragmentTransaction.add(replaceContentResId, fragment, this.getFragmentTag(fragment)).commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        this.onAddFragmentInLayout(fragment);
    }

    /**
     * No-op hook that subclasses override to react after a fragment is attached.
     */
    protected void onAddFragmentInLayout(Fragment fragment) {

    }


    public void removeFragment(Fragment removeFragment, boolean animation) {
        InputUtils.hideInputKeyboard(this);
        // The check uses the fragment being removed, so removing a whitelisted class pauses
        // nothing.
        pauseFragment(removeFragment);

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (animation) {
            fragmentTransaction.setCustomAnimations(getFragmentEnterAnimation(), getFragmentExitAnimation(), getFragmentEnterAnimation(), getFragmentExitAnimation());
        }

        // commitAllowingStateLoss lets removal proceed even after state is saved.
        fragmentTransaction.remove(removeFragment).commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }


    /**
     * Gets a single flag: true only when every requested permission is granted.
     */
    public interface PermResult {
        void on(boolean granted);
    }
}
