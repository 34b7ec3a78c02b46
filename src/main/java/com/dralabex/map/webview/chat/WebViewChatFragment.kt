/*
 * Hosts a group chat page in a web view and drives its native input bar, turning typed text,
 * emojis, camera or gallery photos and location requests into calls on the page's GroupChat
 * JavaScript object through loadUrl. EventBus links it to other screens: login events enable the
 * input layout, RefreshEvent moves focus or closes the panel, QuestionSearchEvent supplies regex
 * patterns and AnswerUserQuestionEvent puts the text box into answer mode. Answer mode is marked
 * by the separator "<flagg;>" in the text box, with the answer being the text after it, and both
 * sending and image upload split on it to choose between answer and plain messages. Each keystroke
 * restarts a one-second timer that asks the page to search for matching questions once the text
 * has at least ten characters. The emoji and attachment panel shares space with the soft keyboard
 * through the KPSwitch helpers and is resized to the keyboard height or to the attachment grid
 * height when it opens.
 */
package com.dralabex.map.webview.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil
import cn.dreamtobe.kpswitch.util.KeyboardUtil
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout

import com.rockerhieu.emojicon.EmojiconEditText
import com.rockerhieu.emojicon.EmojiconGridFragment
import com.rockerhieu.emojicon.EmojiconsFragment
import com.rockerhieu.emojicon.emoji.Emojicon
import com.dralabex.account.login.account.UserManager
import com.dralabex.account.login.event.LoginSuccessEvent
import com.dralabex.map.photo.bean.ImageInfo
import com.dralabex.map.photo.executors.ThreadPoolCompressExecutor
import com.dralabex.map.photo.ui.ChoosePhotoFragment
import com.dralabex.map.webview.R
import com.dralabex.map.webview.WebViewNormalFragment
import com.dralabex.map.webview.WebViewUtils
import com.dralabex.map.webview.adapter.ImAddItemAdapter
import com.dralabex.map.webview.chat.answerUserQuestion.ClickableMovementMethod
import com.dralabex.map.webview.event.AnswerUserQuestionEvent
import com.dralabex.map.webview.event.ChatLoginEvents
import com.dralabex.map.webview.event.QuestionSearchEvent
import com.dralabex.map.webview.event.RefreshEvent
import com.dralabex.map.webview.event.VisibilityEvent
import com.dralabex.map.webview.widget.DispatchRelativeLayoutAuto
import com.dralabex.module.common.activity.BaseActivity
import com.dralabex.module.common.log.LogUtils
import com.dralabex.module.common.system.ToastUtil
import com.dralabex.module.common.thread.UiThread

import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Chat screen built on WebViewNormalFragment; it takes emoji clicks from the emoji fragments and
 * photo results from ChoosePhotoFragment through the listener interfaces it implements.
 */
class WebViewChatFragment : WebViewNormalFragment(), EmojiconsFragment.OnEmojiconBackspaceClickedListener, EmojiconGridFragment.OnEmojiconClickedListener, ChoosePhotoFragment.OnChooseCloseListener {

    var messageLayout: LinearLayout? = null
    var sendMessage: EmojiconEditText? = null
    var submitBtn: TextView? = null
    var emojicons: FrameLayout? = null
    var sendLayout: DispatchRelativeLayoutAuto? = null
    var ints = intArrayOf(R.drawable.emoji_photo, R.drawable.emoji_camera, R.drawable.emoji_location)
    var imAddItemAdapter: ImAddItemAdapter? = null
    var mPanelRoot: KPSwitchPanelLinearLayout? = null
    var sendEmojiCheck: CheckBox? = null
    var sendChooseCheck: CheckBox? = null
    /**
     * JSON array of regex strings set by setQuestionPattern; when it is non-empty it replaces
     * QUESTION_LIST as the question test in both sending and the typing search.
     */
    var questionPattern: String? = null
    /**
     * Holds the pending one-second search timer so that the next keystroke can cancel it before
     * scheduling its own.
     */
    var messageChangerTimer: Timer? = null
    /**
     * Listener returned by KeyboardUtil.attach, kept so onDestroyView can detach it.
     */
    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Text of the box after the previous change, used to spot when the answer text after the
     * separator has been fully deleted.
     */
    var beforString: String? = null
    /**
     * Last answer request; its answerUserJson supplies question_id whenever the box holds the
     * separator, and it is dereferenced with !! in that case.
     */
    var answerUserQuestionEvent: AnswerUserQuestionEvent? = null
    /**
     * Fallback question markers: when no patterns are set, text containing any of these substrings
     * counts as a question.
     */
    var QUESTION_LIST = arrayOf("吗", "哪", "请问", "怎", "是不是", "有没", "谁", "有人", "是否", "如何", "请教", "能否", "求助", "?", "？")
    var isImActivity = false
    var isLogined = false
    /**
     * Reused by every compressAndSave call, which clears it first, so it only holds the images of
     * the latest batch.
     */
    var mImageList = ArrayList<ImageInfo>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is also kept in rootView before being returned.
        rootView = inflater.inflate(R.layout.activity_webivew_chat, null)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The input bar waits for the login state: tell it now, and again when a login succeeds.
        EventBus.getDefault().post(ChatLoginEvents(UserManager.isLoginZentafen()))
    }

    /**
     * Turns a successful login into ChatLoginEvents(true), which setIsLogined handles.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatLoginSuccess(event: LoginSuccessEvent) {
        EventBus.getDefault().post(ChatLoginEvents(true))
    }

    private var mLl_photo: LinearLayout? = null
    private var mLl_camara: LinearLayout? = null
    private var mLl_location: LinearLayout? = null
    private var mRl_content_send: RelativeLayout? = null
    /**
     * Wires the photo, camera and location entries of the attachment grid; it must run after
     * initView has found those three views, because it dereferences them with !!.
     */
    private fun initChooseItemListener() {
        mLl_photo!!.setOnClickListener {
            val fragment = ChoosePhotoFragment()
            // Passing this fragment as the close listener makes the chosen images come back
            // through onGetResult.
            fragment.setOnCloseForResult(this)
            WebViewUtils.getHelper().openFragment(fragment)
        }
        mLl_camara!!.setOnClickListener {
            (activity as BaseActivity?)!!.requestCameraPerm(object : BaseActivity.PermResult {
                override fun on(granted: Boolean) {
                    if (granted) {
                        takePicture()
                    } else {
                        ToastUtil.makeText(context, R.string.common_permission_camera_failed, 0).show()
                    }
                }
            })
        }
        mLl_location!!.setOnClickListener {
            showSendLocationFragment()
        }
    }

    internal fun takePicture() {
        // The capture target is a new JPG file in the "choseImage" directory, exposed to the
        // camera app through a FileProvider URI whose authority is the package name plus a fixed
        // suffix.
        val fileDir = getFileDir(getJpgName(), "choseImage")
        val photoURI = FileProvider.getUriForFile(activity!!, mActivity.application.packageName + ".com.dralabex.map.provider", fileDir)
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The result comes back in onActivityResult under CAMERA_REQUEST_CODE, where the captured
        // file is compressed and sent.
        startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE)
    }

    private fun showSendLocationFragment() {
        WebViewUtils.getHelper().showSendLocationView(cordovaWebview)
    }

    /**
     * Finds the input views and wires them; mPanelRoot and the two checkboxes are assigned before
     * the KPSwitch helpers use them, and the attachment views before initChooseItemListener.
     */
    override fun initView() {
        super.initView()
        sendLayout = view!!.findViewById<View>(R.id.send_layout) as DispatchRelativeLayoutAuto
        submitBtn = view!!.findViewById<View>(R.id.submit_btn) as TextView
        sendMessage = view!!.findViewById<View>(R.id.send_message) as EmojiconEditText
        messageLayout = view!!.findViewById<View>(R.id.message_layout) as LinearLayout
        emojicons = view!!.findViewById<View>(R.id.emojicons) as FrameLayout
        sendMessage!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                onMessageTextChanged(s, start, before, count)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // Clicks on these ids are routed to allOnlick; ids missing from the layout are skipped
        // through the safe call.
        setViewOnClickListener(view!!, intArrayOf(R.id.back, R.id.back_home, R.id.title, R.id.mbrowser_setting, R.id.submit_btn, R.id.send_layout, R.id.send_message))
        isImActivity = true

        mPanelRoot = view!!.findViewById<View>(R.id.panel_root) as KPSwitchPanelLinearLayout
        sendEmojiCheck = view!!.findViewById<View>(R.id.send_emoji_check) as CheckBox
        sendChooseCheck = view!!.findViewById<View>(R.id.send_choose_check) as CheckBox
        mLl_chat_choose = view!!.findViewById<View>(R.id.ll_chat_choose) as LinearLayout
        mLl_photo = view!!.findViewById<View>(R.id.ll_photo) as LinearLayout
        mLl_camara = view!!.findViewById<View>(R.id.ll_camara) as LinearLayout
        mLl_location = view!!.findViewById<View>(R.id.ll_location) as LinearLayout
        initChooseItemListener()
        mRl_content_send = view!!.findViewById<View>(R.id.rl_content_send) as RelativeLayout
        // When the keyboard appears, both panel checkboxes are cleared so the panel state matches;
        // if isFinishFlag is set, a RefreshEvent with isToBottom is posted after 150 ms, which
        // webView2Bottom turns into a focusInInputBox call on the page.
        keyboardListener = KeyboardUtil.attach(mActivity, mPanelRoot, object : KeyboardUtil.OnKeyboardShowingListener {
            override fun onKeyboardShowing(isShowing: Boolean) {
                if (isShowing) {
                    sendEmojiCheck!!.isChecked = false
                    sendChooseCheck!!.isChecked = false
                    if (isFinishFlag) {
                        // The timer thread only posts the event; because webView2Bottom subscribes
                        // on MAIN, EventBus delivers it on the main thread. The timer cancels
                        // itself after its one run.
                        val timer = Timer()
                        timer.schedule(object : TimerTask() {
                            override fun run() {
                                timer.cancel()
                                val refreshEvent = RefreshEvent()
                                refreshEvent.isToBottom = true
                                EventBus.getDefault().post(refreshEvent)
                            }
                        }, 150)
                    }
                }
            }
        })
        // Ties the panel, both checkboxes and the text box together so that checking a box swaps
        // the keyboard for the panel; the callback then picks which panel content shows and sizes
        // the panel.
        KPSwitchConflictUtil.attach(mPanelRoot, sendEmojiCheck, sendChooseCheck, sendMessage, object : KPSwitchConflictUtil.SwitchClickListener {
            override fun onClickSwitch(isOn: Boolean, position: Int) {
                if (sendEmojiCheck!!.isChecked) {
                    emojicons!!.visibility = View.VISIBLE
                    mLl_chat_choose!!.visibility = View.INVISIBLE
                    // The emoji panel takes the measured keyboard height, so opening it in place
                    // of the keyboard keeps the layout height unchanged.
                    val kflHeightEmoji = KeyboardUtil.getKeyboardHeight(mActivity)
                    val rootParams2 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, kflHeightEmoji)
                    mPanelRoot!!.layoutParams = rootParams2
                    if (isFinishFlag) {
                        val timer = Timer()
                        timer.schedule(object : TimerTask() {
                            override fun run() {
                                timer.cancel()
                                val refreshEvent = RefreshEvent()
                                refreshEvent.isToBottom = true
                                EventBus.getDefault().post(refreshEvent)
                            }
                        }, 150)
                    }
                } else {
                    if (sendChooseCheck!!.isChecked) {
                        emojicons!!.visibility = View.INVISIBLE
                        mLl_chat_choose!!.visibility = View.VISIBLE
                        // The attachment panel takes the height declared for the grid's layout
                        // params; if that height is MATCH_PARENT or WRAP_CONTENT, the negative
                        // constant is passed on and LinearLayout.LayoutParams treats it as that
                        // mode.
                        val kflHeight = mLl_chat_choose!!.layoutParams.height
                        val rootParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, kflHeight)
                        mPanelRoot!!.layoutParams = rootParams
                        if (isFinishFlag) {
                            val timer = Timer()
                            timer.schedule(object : TimerTask() {
                                override fun run() {
                                    timer.cancel()
                                    val refreshEvent = RefreshEvent()
                                    refreshEvent.isToBottom = true
                                    EventBus.getDefault().post(refreshEvent)
                                }
                            }, 150)
                        }
                    }
                }
            }
        })
        // Places an EmojiconsFragment in the emojicons container, passing false for
        // useSystemDefault.
        setEmojiconFragment(false)
        // When the send layout reports a simulated touch, the page is asked to open its input box
        // through shouldOpenInputBox.
        sendLayout!!.setTouchTest(object : DispatchRelativeLayoutAuto.SimulateTouch {
            override fun onSimulateTouch() {
                cordovaWebview!!.loadUrl("javascript:GroupChat.shouldOpenInputBox()")
            }
        })
        val webSettings = systemWebView.settings
        // The chat page is always fetched from the network instead of the web view cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
    }

    private var mLl_chat_choose: LinearLayout? = null
    override fun initData() {
        super.initData()
    }

    private fun setEmojiconFragment(useSystemDefault: Boolean) {
        childFragmentManager.beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(useSystemDefault))
                .commit()
    }

    private fun setViewOnClickListener(rootView: View, ids: IntArray) {
        for (id in ids) {
            rootView.findViewById<View>(id)?.setOnClickListener { view -> allOnlick(view) }
        }
    }

    /**
     * Only submit_btn does anything here; the other ids fall through to empty branches after the
     * base class has handled the click.
     */
    override fun allOnlick(view: View) {
        super.allOnlick(view)
        when (view.id) {
            R.id.submit_btn -> try {
                // Trimming with it <= ' ' removes spaces and control characters from both ends.
                val string = sendMessage!!.text.toString().trim { it <= ' ' }
                // The split separates the answer prefix from the answer, for example
                // "prefix<flagg;>yes" gives ["prefix", "yes"], so "yes" is sent as the content.
                val strings = string.split("<flagg;>").toTypedArray()
                if (strings.size > 1) {
                    val answerUserString = answerUserQuestionEvent!!.answerUserJson
                    // With no answer JSON the method logs and returns before clearing the box, so
                    // the typed text stays.
                    if (TextUtils.isEmpty(answerUserString)) {
                        LogUtils.e(WebViewNormalFragment.TAG, "回答问题用户jsonString为空")
                        return
                    }
                    val answerUserObject = JSONObject(answerUserString)
                    val answerUserid = answerUserObject.getString("question_id")
                    val answerUserName = answerUserObject.getString("username")
                    val answerObject = JSONObject()
                    answerObject.put("question_id", answerUserid)
                    answerObject.put("content", strings[1])
                    // The answer goes to GroupChat.sendMessage as an object with question_id and
                    // content, followed by the current locationJson; the box is then cleared and
                    // the stored event is posted again on EventBus.
                    systemWebView.loadUrl("javascript:GroupChat.sendMessage('answer'," + answerObject + "," + locationJson + ")")
                    sendMessage!!.setText("")
                    EventBus.getDefault().post(answerUserQuestionEvent)
                } else if (string.length >= 10) {
                    //检测是不是有问题在搜索
                    var flag = false
                    if (!TextUtils.isEmpty(questionPattern)) {
                        try {
                            val jsonArray = JSONArray(questionPattern)
                            var i = 0
                            val length = jsonArray.length()
                            while (i < length) {
                                // Each pattern must match the whole trimmed text, because
                                // matches() is used rather than find(); the first match stops the
                                // loop.
                                val pattern = Pattern.compile(jsonArray.getString(i))
                                val matcher = pattern.matcher(sendMessage!!.text.toString().trim { it <= ' ' })
                                flag = matcher.matches()
                                if (flag) {
                                    break
                                }
                                i++
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else {
                        // Fallback test: for example, a twelve-character message ending in "？"
                        // counts as a question.
                        for (questionString in QUESTION_LIST) {
                            if (string.contains(questionString)) {
                                flag = true
                            }
                        }
                    }
                    if (flag) {
                        val questionObject = JSONObject()
                        questionObject.put("content", string)
                        cordovaWebview!!.loadUrl("javascript:GroupChat.sendMessage('question'," + questionObject + "," + locationJson + ")")
                    } else {
                        // JSONObject.quote escapes quotes and backslashes and wraps the text in
                        // double quotes, so the message forms a valid string literal inside the
                        // JavaScript call.
                        cordovaWebview!!.loadUrl("javascript:GroupChat.sendMessage('text'," + JSONObject.quote(string) + "," + locationJson + ")")
                    }
                } else {
                    cordovaWebview!!.loadUrl("javascript:GroupChat.sendMessage('text'," + JSONObject.quote(string) + "," + locationJson + ")")
                }
                // Only non-answer messages are cleared here; the answer branch clears the box
                // itself.
                if (strings.size == 1) {
                    sendMessage!!.setText("")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            R.id.send_message -> {
            }
            R.id.send_layout -> {
            }
            else -> {
            }
        }
    }

    /**
     * Runs on every edit: switches between the submit button and the attachment checkbox, leaves
     * answer mode when the answer is deleted, and restarts the debounced question search.
     */
    fun onMessageTextChanged(s: CharSequence, start: Int, dele: Int, add: Int) {
        val inputString = s.toString()
        // The attachment checkbox replaces the submit button when the trimmed text is empty or
        // ends with the separator, that is, when nothing is typed after an answer prefix.
        if (s.toString().trim { it <= ' ' }.isNotEmpty()) {
            if (s.toString().trim { it <= ' ' }.endsWith("<flagg;>")) {
                sendChooseCheck!!.visibility = View.VISIBLE
                submitBtn!!.visibility = View.INVISIBLE
            } else {
                sendChooseCheck!!.visibility = View.INVISIBLE
                submitBtn!!.visibility = View.VISIBLE
            }
        } else {
            sendChooseCheck!!.visibility = View.VISIBLE
            submitBtn!!.visibility = View.INVISIBLE
        }
        if (!TextUtils.isEmpty(beforString)) {
            val split = beforString!!.split("<flagg;>").toTypedArray()
            // 8 is the length of "<flagg;>". For example, with a three-character prefix,
            // "abc<flagg;>x" (12 characters) becomes 11 after deleting x, which equals 3 + 8, so
            // the whole box is cleared and answer mode ends.
            if (split.size > 1 && dele > 0 && inputString.length - 8 == split[0].length) {
                sendMessage!!.setText("")
            }
        }
        val strings = s.toString().split("<flagg;>").toTypedArray()
        var string: String
        // In answer mode only the part after the separator counts toward the ten-character limit.
        string = if (strings.size > 1) {
            strings[1]
        } else {
            s.toString().trim { it <= ' ' }
        }
        // Cancelling the previous timer means only the last edit within a second reaches the page.
        if (messageChangerTimer != null) {
            messageChangerTimer!!.cancel()
        }
        // After one second on the UI thread, the current box text is re-read and tested; a
        // question sends the quoted text to searchAskAndChat, anything else sends false.
        if (string.length >= 10) {
            messageChangerTimer = Timer()
            messageChangerTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    mActivity.runOnUiThread(object : Runnable {
                        override fun run() {
                            try {
                                var flag = false
                                val inputString = sendMessage!!.text.toString().trim { it <= ' ' }
                                if (!TextUtils.isEmpty(questionPattern)) {
                                    val jsonArray = JSONArray(questionPattern)
                                    var i = 0
                                    val length = jsonArray.length()
                                    while (i < length) {
                                        val questionString = jsonArray.getString(i)
                                        val pattern = Pattern.compile(questionString)
                                        val matcher = pattern.matcher(inputString)
                                        flag = matcher.matches()
                                        if (flag) {
                                            break
                                        }
                                        i++
                                    }
                                } else if (TextUtils.equals(string, inputString)) {
                                    for (questionString in QUESTION_LIST) {
                                        if (inputString.contains(questionString)) {
                                            flag = true
                                            break
                                        }
                                    }
                                }
                                if (flag) {
                                    cordovaWebview!!.loadUrl("javascript:GroupChat.searchAskAndChat(" + JSONObject.quote(inputString) + ")")
                                } else {
                                    cordovaWebview!!.loadUrl("javascript:GroupChat.searchAskAndChat(false)")
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
                }
            }, 1000)
        }
        // Short text schedules searchAskAndChat(false) after the same one-second delay.
        if (string.length < 10) {
            messageChangerTimer = Timer()
            messageChangerTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    mActivity.runOnUiThread(object : Runnable {
                        override fun run() {
                            cordovaWebview!!.loadUrl("javascript:GroupChat.searchAskAndChat(false)")
                        }
                    })
                }
            }, 1000)
        }
        // Saved for the deletion check on the next change.
        beforString = inputString
    }

    private fun isChat(): Boolean {
        // True when the page URL carries the "_page=chat" parameter.
        return url!!.contains("_page=chat")
    }

    /**
     * Steps back through history, skipping about:blank entries, and closes the fragment when there
     * is nowhere to go; it always returns true, so the back press counts as handled.
     */
    override fun goBackInWebView(): Boolean {
        var prevUrl: String? = null
        // copyBackForwardList gives a snapshot, so indexes read after goBackOrForward still refer
        // to the state before the move.
        val history = systemWebView.copyBackForwardList()
        var i = -1
        while (true) {
            if (systemWebView.canGoBackOrForward(i)) {
                // For example, with history [A, about:blank, C] and C current, offset -1 is blank,
                // so it tries -2, reaches A and goes back two steps.
                val histItem = history.getItemAtIndex(history.currentIndex + i)
                if (histItem.url == "about:blank") {
                    i--
                    continue
                }
                systemWebView.goBackOrForward(i)
                val nextHistItem = history.getItemAtIndex(history.currentIndex + i)
                prevUrl = nextHistItem.url
            }
            break
        }
        if (prevUrl == null) {
            WebViewUtils.getHelper().closeFragment(this)
        }
        return true
    }

    /**
     * Page calls to these bridge methods do nothing on this screen.
     */
    @JavascriptInterface
    override fun CustomServicePhone(PhoneNum: String) {
    }

    @JavascriptInterface
    override fun setMBrowserTitle(MBrowserTitle: String) {}
    override fun onBackPressed(): Boolean {
        // Returning false leaves the back press to the caller; the history walk is in
        // goBackInWebView.
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only a successful capture with the camera request code is handled; a cancelled capture
        // sends nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == CAMERA_REQUEST_CODE) {
            val imgs = arrayOf(photoFile.toString())
            compressAndSave(imgs)
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onDestroyView() {
        // Detached before super so the layout listener does not outlive the view it was attached
        // for.
        keyboardListener?.let { KeyboardUtil.detach(mActivity, it) }
        keyboardListener = null
        super.onDestroyView()
    }

    /**
     * Shows the progress bar, wraps each path in an ImageInfo and hands the list to the compress
     * executor, whose callback hides the bar and sends one GroupChat.sendMessage call per image.
     */
    private fun compressAndSave(imgs: Array<String>) {
        progressBar.visibility = View.VISIBLE
        mImageList.clear()
        for (item in imgs) {
            val imageInfo = ImageInfo()
            imageInfo.path = item
            mImageList.add(imageInfo)
        }
        ThreadPoolCompressExecutor.getInstance().executeImageCompressForIm(mActivity, {
            progressBar.visibility = View.GONE
            var isAnswerImage = false
            // Answer mode is decided by the box text when compression finishes, not when the
            // images were picked.
            val strings = sendMessage!!.text.toString().split("<flagg;>").toTypedArray()
            var question_id: String? = null
            if (strings.size > 1) {
                isAnswerImage = true
                val jsonString = answerUserQuestionEvent!!.answerUserJson
                try {
                    val answerUserObject = JSONObject(jsonString)
                    question_id = answerUserObject.getString("question_id")
                } catch (e: JSONException) {
                    e.printStackTrace()
                    isAnswerImage = false
                }
            }
            for (imageInfo in mImageList) {
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("size", imageInfo.size)
                    jsonObject.put("height", imageInfo.height)
                    jsonObject.put("width", imageInfo.width)
                    // Each image is sent as a JSON string in single quotes with size, height,
                    // width and the encoded bytes, and with no location, unlike text messages.
                    jsonObject.put("source", imageInfo.byteString)
                    if (isAnswerImage) {
                        jsonObject.put("question_id", question_id)
                        cordovaWebview!!.loadUrl("javascript:GroupChat.sendMessage('answer_image','" + jsonObject.toString() + "')")
                    } else {
                        cordovaWebview!!.loadUrl("javascript:GroupChat.sendMessage('image','" + jsonObject.toString() + "')")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }, mImageList)
    }

    override fun onGetResult(resultCode: Int, intent: Intent?) {
        // Only result code 21112 with an "imageList" extra is acted on; any other result is
        // ignored.
        if (resultCode == 21112) {
            val imgs = intent?.getStringArrayExtra("imageList") ?: return
            compressAndSave(imgs)
        }
    }

    override fun onEmojiconClicked(emojicon: Emojicon) {
        // One emoji, compared with the character made from this constant, acts as backspace; every
        // other emoji is inserted at the cursor.
        if (emojicon.emoji == Character.toString(23333333.toChar())) {
            EmojiconsFragment.backspace(sendMessage)
        } else {
            EmojiconsFragment.input(sendMessage, emojicon)
        }
    }

    override fun onEmojiconBackspaceClicked(v: View) {}
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setViewVisible(viewVisible: VisibilityEvent) {
        // This only ever shows the message layout; an event with isVisible false changes nothing.
        if (viewVisible.isVisible) {
            messageLayout!!.visibility = View.VISIBLE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setIsLogined(chatLoginEvents: ChatLoginEvents) {
        isLogined = chatLoginEvents.isLogined
        if (isLogined) {
            sendLayout!!.setDispatch(isLogined)
            UiThread.runLater(object : Runnable {
                override fun run() {
                    if (sendLayout != null && sendLayout!!.event != null) {
                        sendLayout!!.autoTouchEvent()
                    }
                }
            })
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun webView2Bottom(refreshEvent: RefreshEvent) {
        // isToBottom moves focus to the page's input box; isRefresh hides the keyboard and closes
        // the panel, and both can happen for one event.
        if (refreshEvent.isToBottom) {
            cordovaWebview!!.loadUrl("javascript:GroupChat.focusInInputBox()")
        }
        if (refreshEvent.isRefresh) {
            KeyboardUtil.hideKeyboard(systemWebView)
            mPanelRoot!!.visibility = View.GONE
            sendEmojiCheck!!.isChecked = false
            sendChooseCheck!!.isChecked = false
        }
    }

    /**
     * POSTING delivers on the poster's thread, so this field may be written off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun setQuestionPattern(questionSearchEvent: QuestionSearchEvent) {
        questionPattern = questionSearchEvent.patternString
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun answerUserQuestion(answerUserQuestionEvent: AnswerUserQuestionEvent) {
        // The event is stored before the null checks, so it is kept for sending even when the view
        // is gone.
        this.answerUserQuestionEvent = answerUserQuestionEvent
        if (mActivity == null) {
            return
        }
        if (sendMessage == null) {
            return
        }
        // ClickableMovementMethod lets spans in the prefilled text react to touches.
        sendMessage!!.movementMethod = ClickableMovementMethod.getInstance()
        sendMessage!!.setText(answerUserQuestionEvent.spannableString)
        // The text is set to the event's spannable plus a space, the caret goes to the end and the
        // keyboard opens, ready for the answer.
        sendMessage!!.append(" ")
        sendMessage!!.isFocusableInTouchMode = true
        sendMessage!!.isFocusable = true
        val edit_Length = sendMessage!!.text.toString().length
        sendMessage!!.setSelection(edit_Length)
        KeyboardUtil.showKeyboard(sendMessage)
    }

    companion object {
        /**
         * Request code matched in onActivityResult for camera captures.
         */
        var CAMERA_REQUEST_CODE = 23212
            private set

        /**
         * Opens a new chat fragment with the URL in its "url" argument; a null context throws at
         * context!!.
         */
        fun openWebView(context: Context?, url: String?) {
            val bundle = Bundle()
            bundle.putString("url", url)
            val fragment = Fragment.instantiate(context!!, WebViewChatFragment::class.java.name, bundle)
            WebViewUtils.getHelper().openFragment(fragment)
        }

        /**
         * Built afresh on each read: lat and lng come from the helper's locations, slat and slng
         * from the map center, with region ids for both.
         */
        val locationJson: JSONObject
            get() {
                val locations = WebViewUtils.getHelper().locations
                var currentPoint = WebViewUtils.getHelper().currentMapCenterPosition
                // A missing or short map center falls back to 0.0, 0.0, so slat and slng become
                // "0.0".
                if (currentPoint == null || currentPoint.size < 2) {
                    currentPoint = doubleArrayOf(0.00, 0.00)
                }
                val json = JSONObject()
                // With no locations, lat and lng are "0" and region_id is 0; an exception in
                // either branch is logged and the partly filled object is returned.
                if (locations != null) {
                    try {
                        json.put("lat", locations[0].toString())
                        json.put("lng", locations[1].toString())
                        json.put("slat", currentPoint[0].toString())
                        json.put("slng", currentPoint[1].toString())
                        json.put("region_id", WebViewUtils.getHelper().getRegionIDByLatLon(locations[0], locations[1]))
                        json.put("sregion_id", WebViewUtils.getHelper().regionIdByScreenCenter)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    try {
                        json.put("lat", "0")
                        json.put("lng", "0")
                        json.put("slat", currentPoint[0].toString())
                        json.put("slng", currentPoint[1].toString())
                        json.put("region_id", 0)
                        json.put("sregion_id", WebViewUtils.getHelper().regionIdByScreenCenter)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                return json
            }

        fun getChannelUrl(url: String, regionID: Int): String {
            var url = url
            // The parameter is appended with "&", so url must already contain a query. For
            // example, "page?a=1" with 5 gives "page?a=1&region_id=5".
            url = "$url&region_id=$regionID"
            return url
        }
    }
}
