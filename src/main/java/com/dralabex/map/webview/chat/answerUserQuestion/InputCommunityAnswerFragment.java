/*
 * Hosts the form for answering a community question: the user types text, picks emoji or photos,
 * and on submit the text and the uploaded image ids go as a JSON string to the SubmitCallback.
 * Each picked photo gets a unique nativeId, appears at once as a preview in
 * InputCommunityAnswerPluginAdapter, and is uploaded by OkHttp with the WebView's cookie.
 * allImageSize counts images not yet removed or failed, pendingNativeIds holds those still
 * uploading, and updateImgResponseInfos holds finished ones. Submit waits until the count equals
 * the finished list. Keyboard and panel switching is wired only when a DialogWrapperFragment is
 * the parent.
 */
package com.dralabex.map.webview.chat.answerUserQuestion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.dralabex.account.login.utils.Constants;
import com.dralabex.map.photo.bean.ImageInfo;
import com.dralabex.map.photo.executors.ThreadPoolCompressExecutor;
import com.dralabex.map.photo.ui.ChoosePhotoFragment;
import com.dralabex.map.webview.R;
import com.dralabex.map.webview.WebViewUtils;
import com.dralabex.map.webview.bean.UpdateImgNativeInfo;
import com.dralabex.map.webview.bean.UpdateImgResponseInfo;
import com.dralabex.module.common.activity.BaseFragment;
import com.dralabex.module.common.activity.OnBackPressListener;
import com.dralabex.module.common.fragment.DialogWrapperFragment;
import com.dralabex.module.common.network.UrlConstants;
import com.dralabex.module.common.network.okhttp.OkHttp3Utils;
import com.dralabex.module.common.system.ToastUtil;
import com.dralabex.module.common.utils.InputUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class InputCommunityAnswerFragment extends BaseFragment implements OnBackPressListener, InputCommunityAnswerPluginAdapter.OnClickListener,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, ChoosePhotoFragment.OnChooseCloseListener {
    private String TAG = "InputCommunityAnswerActivity";
    private List<String> strings = null;
    /**
     * Whether the image grid starts with its add tile; it is read from the arguments and passed to
     * the adapter.
     */
    private boolean hasLast = false;
    private String questionID;
    CheckBox sendEmojiCheck;
    LinearLayout sendLayout;
    CheckBox sendChooseCheck;
    TextView sendChooseImgNum;
    TextView submitBtn;
    EmojiconEditText sendMessage;
    RecyclerView uoloadRv;
    KPSwitchPanelLinearLayout mPanelRoot;
    View mPanelEmpty;
    /**
     * True from onCreateView until onDestroyView; because it is static, it is shared by every
     * instance of this fragment.
     */
    public static boolean isShow = false;
    private InputCommunityAnswerPluginAdapter inputCommunityAnswerPluginAdapter;
    private ArrayList<ImageInfo> mImageList;
    /**
     * The same list the adapter shows, so the adapter's adds and removes change this list too.
     */
    private List<UpdateImgNativeInfo> updateImgNativeInfos;
    private List<UpdateImgResponseInfo> updateImgResponseInfos;
    /**
     * Images picked but not yet deleted or failed; submit is allowed only when this equals
     * updateImgResponseInfos.size().
     */
    private int allImageSize = 0;
    /**
     * Ids whose uploads have not finished yet. Guarded by updateImgResponseInfos, as are
     * allImageSize and lastNativeId.
     */
    private final Set<Long> pendingNativeIds = new HashSet<>();
    /**
     * The last nativeId handed out; each new id is made strictly greater than it.
     */
    private long lastNativeId;
    private Activity mActivity;
    private String url;
    private String CookieStr;

    /**
     * Called on submit without a null check, so it has to be set before the submit button can be
     * used.
     */
    SubmitCallback submitCallback;

    public InputCommunityAnswerFragment.SubmitCallback getSubmitCallback() {
        return submitCallback;
    }

    public void setSubmitCallback(InputCommunityAnswerFragment.SubmitCallback submitCallback) {
        this.submitCallback = submitCallback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for close(), which falls back to the activity's onBackPressed outside a dialog
        // wrapper.
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_input_community_answer, container, false);
        isShow = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        isShow = false;
        super.onDestroyView();
    }

    private void initViews(View view) {
        uoloadRv = view.findViewById(R.id.upload_img);
        submitBtn = view.findViewById(R.id.submit_btn);
        sendMessage = view.findViewById(R.id.send_message);
        sendEmojiCheck = (CheckBox) view.findViewById(R.id.send_emoji_check);
        sendLayout = (LinearLayout) view.findViewById(R.id.send_layout);
        sendChooseCheck = (CheckBox) view.findViewById(R.id.send_choose_check);
        sendChooseImgNum = (TextView) view.findViewById(R.id.send_choose_img_num);
        mPanelRoot = view.findViewById(R.id.panel_root);
        mPanelEmpty = view.findViewById(R.id.panel_empty);
        sendChooseCheck.setOnCheckedChangeListener(this::onButterknifeCheckedChanged);
        // The submit button is enabled only when the text has at least five characters after
        // trimming, matching the check in OnClick.
        sendMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int n = sendMessage.getText().toString().trim().length();
                submitBtn.setEnabled(n >= 5);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        submitBtn.setOnClickListener(this::OnClick);
        mPanelEmpty.setOnClickListener(this::OnClick);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound first and the arguments read next, because the cookie lookup below needs
        // url from the arguments.
        initViews(view);
        readArguments();
        //初始化cookie
        CookieSyncManager.createInstance(getContext()).startSync();
        // A missing cookie becomes an empty string, since the value is sent as a request header on
        // every upload.
        CookieStr = CookieManager.getInstance().getCookie(url);
        if (CookieStr == null) {
            CookieStr = "";
        }
        mImageList = new ArrayList<>();
        // Uploads answer on OkHttp's threads, several at once.
        updateImgResponseInfos = Collections.synchronizedList(new ArrayList<>());
        updateImgNativeInfos = new ArrayList<>();

        inputCommunityAnswerPluginAdapter = new InputCommunityAnswerPluginAdapter(getContext(), updateImgNativeInfos, hasLast);
        inputCommunityAnswerPluginAdapter.setOnClickListener(this);
        if (getParentFragment() instanceof DialogWrapperFragment) {
            getParentFragment().requireView();
            // The keyboard helper is attached to the parent of the dialog's root view, with
            // mPanelRoot as the panel that takes the keyboard's place. When the keyboard appears,
            // both panel checkboxes are cleared.
            KeyboardUtil.attach(getActivity(), (ViewGroup) getParentFragment().requireView().getParent(), mPanelRoot, new KeyboardUtil.OnKeyboardShowingListener() {
                @Override
                public void onKeyboardShowing(boolean isShowing) {
                    if (isShowing) {
                        sendEmojiCheck.setChecked(false);
                        sendChooseCheck.setChecked(false);
                    }
                }
            });
            KPSwitchConflictUtil.attach(mPanelRoot, sendEmojiCheck, sendChooseCheck, sendMessage, new KPSwitchConflictUtil.SwitchClickListener() {
                @Override
                public void onClickSwitch(boolean switchToPanel, int mViewId) {
                    // The emoji switch shows the emoji container and the choose switch shows the
                    // image grid. INVISIBLE keeps the hidden view's space, and the keyboard is
                    // hidden while either panel is open.
                    if (mViewId == R.id.send_emoji_check) {
                        if (sendEmojiCheck.isChecked()) {
                            view.findViewById(R.id.emojicons).setVisibility(View.VISIBLE);
                            uoloadRv.setVisibility(View.INVISIBLE);
                            KeyboardUtil.hideKeyboard(sendMessage);
                        }
                    } else if (mViewId == R.id.send_choose_check) {
                        if (sendChooseCheck.isChecked()) {
                            view.findViewById(R.id.emojicons).setVisibility(View.INVISIBLE);
                            uoloadRv.setVisibility(View.VISIBLE);
                            KeyboardUtil.hideKeyboard(sendMessage);
                        }
                    }
                }
            });
        }
        // Previews are laid out three per row.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(getContext(), 3);
        uoloadRv.setLayoutManager(linearLayoutManager);
        // With no item animator, the adapter's notifyDataSetChanged calls redraw the grid without
        // animation.
        uoloadRv.setItemAnimator(null);
        uoloadRv.setAdapter(inputCommunityAnswerPluginAdapter);
        setEmojiconFragment(false);
        InputUtils.showInput(view);
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            strings = arguments.getStringArrayList("strings");
            hasLast = arguments.getBoolean("hasLast", false);
            questionID = arguments.getString("questionID");
            url = arguments.getString("url");
        }
    }

    public void onButterknifeCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The image-count badge shows only while the photo panel is closed: for example, with two
        // images kept it reads 2, and with none it is hidden.
        if (!isChecked) {
            setUpdateImgNum();
        } else {
            sendChooseImgNum.setVisibility(View.GONE);
        }
    }

    private void setUpdateImgNum() {
        if (allImageSize > 0) {
            sendChooseImgNum.setText(String.valueOf(allImageSize));
            sendChooseImgNum.setVisibility(View.VISIBLE);
        } else {
            sendChooseImgNum.setVisibility(View.GONE);
        }
    }

    /**
     * Inside a dialog wrapper, the keyboard is hidden and this fragment is removed from its
     * parent; otherwise the host activity handles it as a back press.
     */
    private void close() {
        if (getParentFragment() instanceof DialogWrapperFragment) {
            KeyboardUtil.hideKeyboard(uoloadRv);
            ((DialogWrapperFragment) getParentFragment()).removeFragment(this);
        } else {
            mActivity.onBackPressed();
        }
    }

    /**
     * Handles both the empty panel area, which closes the form, and the submit button.
     */
    public void OnClick(View view) {
        int i = view.getId();
        if (i == R.id.panel_empty) {
            close();
        } else if (i == R.id.submit_btn) {
            String content = sendMessage.getText().toString().trim();
            if (content.length() < 5) {
                ToastUtil.show(view.getContext(), R.string.rule_text_length_less, 0);
                return;
            }
            // Submit is refused while uploads are still running: for example, three images picked
            // and two finished gives 3 != 2, so the user sees the uploading toast.
            int size = updateImgResponseInfos.size();
            if (allImageSize != size) {
                ToastUtil.show(view.getContext(), R.string.image_uploading, 0);
                return;
            }
            // Ids are joined with commas in the order their uploads finished, so a, b and c give
            // a,b,c; with no images the string stays empty.
            String pic_ids = "";
            for (int i1 = 0; i1 < size; i1++) {
                if (i1 == 0) {
                    pic_ids = updateImgResponseInfos.get(i1).getImgId();
                } else {
                    pic_ids = pic_ids + "," + updateImgResponseInfos.get(i1).getImgId();
                }
            }
            JSONObject jo = new JSONObject();
            try {
                jo.put("content", content);
                jo.put("pic_ids", pic_ids);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The callback receives a JSON object with content and pic_ids, after which the form
            // closes.
            submitCallback.onSubmit(jo.toString());
            close();
        }
    }

    @Override
    public void onClick() {
        // Tapping a preview opens the photo chooser just as the add tile does, with this fragment
        // as the listener that onGetResult serves.
        ChoosePhotoFragment choosePhotoFragment = new ChoosePhotoFragment();
        choosePhotoFragment.setOnCloseForResult(this);
        WebViewUtils.getHelper().openFragment(choosePhotoFragment);
    }

    @Override
    public void onLastClick() {
        Log.d("input", "----onLastClick----");
        ChoosePhotoFragment choosePhotoFragment = new ChoosePhotoFragment();
        choosePhotoFragment.setOnCloseForResult(this);
        WebViewUtils.getHelper().openFragment(choosePhotoFragment);
    }

    @Override
    public void onDeleClick(long nativeId) {
        // dropPendingUpload locks the same monitor again, which Java allows because monitors are
        // reentrant.
        synchronized (updateImgResponseInfos) {
            dropPendingUpload(nativeId);
            // An id is either pending or finished, never both, because onResponse records a result
            // only after removing the id from pendingNativeIds. So one delete lowers the count by
            // at most one.
            List<UpdateImgResponseInfo> temp = new ArrayList<>();
            for (UpdateImgResponseInfo info : updateImgResponseInfos) {
                if (info.getNativeId() == nativeId) {
                    temp.add(info);
                }
            }
            // The count drops for a pending upload and for each completed upload that matches nativeId.
            allImageSize -= temp.size();
            updateImgResponseInfos.removeAll(temp);
        }
    }

    private void dropPendingUpload(long nativeId) {
        synchronized (updateImgResponseInfos) {
            // The count drops only if the id was still pending, so a repeat call, or one made
            // after the upload finished or was deleted, changes nothing.
            if (pendingNativeIds.remove(nativeId)) {
                allImageSize--;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        if (emojicon != null) {
            // One specific character value acts as a backspace key; any other emoji is inserted
            // into the message, and a null emoji is ignored.
            if (emojicon.getEmoji().equals(Character.toString('\u09d5'))) {
                EmojiconsFragment.backspace(sendMessage);
            } else {
                EmojiconsFragment.input(sendMessage, emojicon);
            }
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {

    }

    private void setEmojiconFragment(boolean useSystemDefault) {
        FragmentManager fragmentManager;
        // Inside a dialog wrapper, the emoji fragment goes into this fragment's child manager;
        // otherwise the manager from getFragmentManager is used.
        if (getParentFragment() instanceof DialogWrapperFragment) {
            fragmentManager = getChildFragmentManager();
        } else {
            fragmentManager = getFragmentManager();
        }
        fragmentManager.beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(useSystemDefault))
                .commit();
    }

    @Override
    public void onGetResult(int requestCode, Intent data) {
        //接收发送的图片
        if (requestCode == 21112) {
            // Only request code 21112 is handled, and its intent carries the picked file paths as
            // the imageList string array.
            String[] list = data.getStringArrayExtra("imageList");
            compressAndSave(list);
        }
    }

    private void compressAndSave(String[] list) {
        // mImageList is emptied first, so it holds only the current pick.
        mImageList.clear();
        for (String aList : list) {
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.setPath(aList);
            mImageList.add(imageInfo);
        }
        synchronized (updateImgResponseInfos) {
            // The count grows before any upload starts, so submit stays blocked until each new
            // image has finished, failed or been deleted: for example, two uploaded plus three new
            // makes 5 against 2 finished.
            allImageSize += mImageList.size();
        }
        // The loop is handed to ThreadPoolCompressExecutor together with mImageList, and it reads
        // each image's size, dimensions and Base64 string from that list.
        ThreadPoolCompressExecutor.getInstance().executeImageCompressForIm(getContext(), new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mImageList.size(); i++) {
                    long nativeId;
                    synchronized (updateImgResponseInfos) {
                        // Ids come from the clock but never repeat: two images in the same
                        // millisecond 1000 get 1000 and then max(1000, 1001) = 1001.
                        nativeId = Math.max(System.currentTimeMillis(), lastNativeId + 1);
                        lastNativeId = nativeId;
                        pendingNativeIds.add(nativeId);
                    }
                    ImageInfo imageInfo = mImageList.get(i);
                    JSONObject joSource = new JSONObject();
                    try {
                        joSource.put("size", imageInfo.getSize());
                        joSource.put("height", imageInfo.getHeight());
                        joSource.put("width", imageInfo.getWidth());
                        joSource.put("source", imageInfo.getByteString());
                        String byteString = mImageList.get(i).getByteString();
                        UpdateImgNativeInfo info = new UpdateImgNativeInfo();
                        info.setNativeId(nativeId);
                        info.setByteString(byteString);
                        // Once the count reaches nine the add tile is dropped, and below nine it
                        // is kept; then the preview is added to the grid under its nativeId.
                        if (inputCommunityAnswerPluginAdapter != null) {
                            if (allImageSize >= 9) {
                                inputCommunityAnswerPluginAdapter.setHasLast(false);
                            } else {
                                inputCommunityAnswerPluginAdapter.setHasLast(true);
                            }
                            inputCommunityAnswerPluginAdapter.addUpdateImgNativeInfo(info);
                        }
                        //图片文件
                        File file = new File(mImageList.get(i).getPath());

                        // The multipart form carries the file name, a _p_cookie flag of 1 and the
                        // file itself as image/jpeg. The request sends the WebView cookie and the
                        // app user agent to the img_upload URL.
                        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                                .addFormDataPart("image_name", file.getName())
                                .addFormDataPart("_p_cookie", "1")
                                .addFormDataPart("image", file.getName(), RequestBody.create(MediaType.parse("image/jpeg; charset=utf-8"), file))
                                .build();
                        final Request request = new Request.Builder()
                                .addHeader("cookie", CookieStr)
                                .addHeader("User-Agent", UrlConstants.USER_AGENT)
                                .url(Constants.getUrl("img_upload"))
                                .post(body)
                                .build();

                        // enqueue returns at once, so the loop moves to the next image without
                        // waiting, and the callbacks may finish in any order.
                        OkHttp3Utils.getClient().newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // A failed upload no longer counts, so submit is not held back by it.
                                dropPendingUpload(nativeId);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The body is read before the status check; a non-success status
                                // drops the image from the count, just as a transport failure
                                // does.
                                String responseBody = response.body().string();
                                if (response.isSuccessful()) {
                                    //  返回成功
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseBody);
                                        int code = jsonObject.getInt("code");
                                        String msg = jsonObject.getString("msg");
                                        JSONObject data = jsonObject.getJSONObject("data");
                                        // A missing code, msg, data or image_id throws
                                        // JSONException, so the image is dropped in the catch
                                        // below instead of being recorded.
                                        String image_id = data.getString("image_id");
                                        String url = data.getString("url");
                                        //记录已上传的图片
                                        UpdateImgResponseInfo responseInfo = new UpdateImgResponseInfo();
                                        responseInfo.setNativeId(nativeId);
                                        responseInfo.setImgId(image_id);
                                        // Recorded only for a successful HTTP response whose JSON
                                        // has data.image_id, while its preview is still shown. The
                                        // local file is then deleted.
                                        synchronized (updateImgResponseInfos) {
                                            if (pendingNativeIds.remove(nativeId)) {
                                                updateImgResponseInfos.add(responseInfo);
                                            }
                                        }
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        dropPendingUpload(nativeId);
                                    }
                                } else {
                                    dropPendingUpload(nativeId);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, mImageList);
    }

    public interface SubmitCallback {
        void onSubmit(String jo);
    }
}
