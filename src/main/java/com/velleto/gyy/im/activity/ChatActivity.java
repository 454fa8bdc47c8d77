/*
 * Runs a one-to-one chat screen on JMessage for the conversation named by the "targetID" extra. It
 * shows the messages through a shared MessageAdapter in a drop-down list and lets the user send
 * text with inline emoticons, recorded voice, camera or gallery pictures, recorded video and a
 * transfer notice. Most sends go two ways: a copy or file goes to the app server through
 * UploadUtils, keyed by threadId, userId, doctorId and isDoctor, and a JMessage message is created
 * on mConv and sent. Send-complete callbacks and drop-down refreshes reach the list through
 * MyHandler. Incoming messages arrive in onEvent and are shown only when the sender matches
 * mTargetID. The list and adapter are static fields, so MyHandler reads them without going through
 * the activity.
 */
package com.velleto.gyy.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

import com.velleto.gyy.R;
import com.velleto.gyy.adapter.FaceAdapter;
import com.velleto.gyy.adapter.FaceVPAdapter;
import com.velleto.gyy.im.adapter.MessageAdapter;
import com.velleto.gyy.im.application.CordovaApplication;
import com.velleto.gyy.im.bean.Recorder;
import com.velleto.gyy.im.tools.BitmapLoader;
import com.velleto.gyy.im.tools.Event;
import com.velleto.gyy.im.tools.HandleResponseCode;
import com.velleto.gyy.im.tools.PicturePath;
import com.velleto.gyy.im.tools.ShowToast;
import com.velleto.gyy.im.tools.StatusbarColorUtils;
import com.velleto.gyy.im.tools.UploadUtils;
import com.velleto.gyy.im.tools.Utils;
import com.velleto.gyy.im.view.AudioRecorderButton;
import com.velleto.gyy.im.view.DropDownListView;
import com.velleto.gyy.im.view.MovieRecorderView;
import com.velleto.gyy.im.view.MyProgressDialog;
import com.velleto.gyy.im.view.PasteEditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends Activity implements View.OnClickListener {
    /**
     * The two hex values are only "what" codes for MyHandler. PHOTO_REQUEST_CAMERA and
     * PHOTO_REQUEST_GALLERY are request codes checked in onActivityResult, where video uses the
     * literal 200 and transfer uses 9999.
     */
    private static final int REFRESH_LAST_PAGE = 0x03ff;
    private static final int UPDATE_CHAT_LISTVIEW = 0x0402;
    private static final int PHOTO_REQUEST_CAMERA = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private InputMethodManager manager;//管理输入法的对象

    /**
     * Static, so it always holds the list of the most recently created ChatActivity; MyHandler
     * reaches it directly.
     */
    private static DropDownListView lv;
    private ImageView back;
    private TextView name;
    private Button voice;
    private Button edit;
    private LinearLayout linSpeak;
    private AudioRecorderButton arb;
    private RelativeLayout relEdit;
    private PasteEditText pet;
    private ImageView biaoqing;
    private Button more;
    private Button send;
    private LinearLayout linMore;
    private LinearLayout linbq;
    private LinearLayout linxx;
    private ImageView xiangji;
    private ImageView tupian;
    private ImageView shipin;
    private ImageView zhuanjie;
    private LinearLayout linZJ;
    private Dialog dialog;

    private String mTargetID;
    private Conversation mConv;
    private ViewPager vpBiaoqing;
    private LinearLayout mDotsLayout;
    /**
     * columns times rows gives 24 cells per emoticon page. One cell is kept for the delete icon,
     * so each page holds 23 faces; getPagerCount and viewPagerItem both rely on this "columns *
     * rows - 1".
     */
    private int columns = 6;// 表情页每页四行六列
    private int rows = 4;
    /**
     * One GridView per emoticon page, filled by InitViewPager and handed to FaceVPAdapter.
     */
    private List<View> views = new ArrayList<View>();
    /**
     * Asset file names under face/png, without the delete icon, in the order the asset listing
     * returned them.
     */
    private List<String> staticFacesList;
    /**
     * Static like lv; replaced by initDatas on each creation and read by MyHandler, the send
     * callbacks and onEvent.
     */
    private static MessageAdapter mAdapter;
    /**
     * A target ID containing this tag shows the transfer row in initViews, as the showZJ extra
     * does.
     */
    private static final String TAG_U = "ffff";
    /**
     * Set in selectPicFromCamera before the camera is launched and read back in onActivityResult,
     * because the camera result carries no path of its own.
     */
    private String photoPath;  //拍照图片存放的路径
    /**
     * userId, doctorId and threadId default to -1 when the extra is missing and go into every
     * UploadUtils call; the transfer listener set in onResume can replace them.
     */
    private int userId;  //主界面传过来的用户id
    private int doctorId;  //医生id
    private int isDoctor;
    private boolean showZJ;
    private boolean isZhuan;
    private String info;
    private int threadId;  //会话id
    /**
     * Kept as a field, not a local, because sendVideo runs later from the upload callback and puts
     * it into the message as "localPath".
     */
    private String path = "";  //视频路径

    /**
     * Created during activity construction, so its Handler is bound to the main thread's looper
     * and handleMessage runs there.
     */
    private final MyHandler myHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets JMessage call onEvent and onEventMainThread on this instance;
        // onDestroy undoes it.
        JMessageClient.registerEventReceiver(this);//注册接收器
        View view = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        setContentView(view);
        //设置状态栏颜色
        StatusbarColorUtils.setStatusbarColor(this);
        Intent intent = getIntent();
        mTargetID = intent.getStringExtra("targetID");
        userId = intent.getIntExtra("userId", -1);
        doctorId = intent.getIntExtra("doctorId", -1);
        threadId = intent.getIntExtra("threadId", -1);
        Log.i("xxx", "跳转到chatactivity：聊天id---" + threadId);
        // Unlike the id extras, isDoctor defaults to 1.
        isDoctor = intent.getIntExtra("isDoctor", 1);
        showZJ = intent.getBooleanExtra("showZJ", false);
        isZhuan = intent.getBooleanExtra("isZhuan", false);
        info = intent.getStringExtra("Info");
        // Order matters: faces must be listed before InitViewPager builds pages, and initViews
        // must set lv, name and manager before initDatas uses them.
        initStaticFaces();
        initViews();//初始化控件
        InitViewPager();
        initDatas();
        sendVoice();//发送语音消息
    }

    //初始化jmsg以及listview相关
    private void initDatas() {
        // Returns the stored conversation for this user, or null if none exists yet. The title
        // shows the nickname, falling back to the user name when the nickname is empty.
        mConv = JMessageClient.getSingleConversation(mTargetID);
        if (mConv != null) {
            UserInfo targetInfo = (UserInfo) mConv.getTargetInfo();
            Log.i("xxx", "" + targetInfo.getNickname());
            if (TextUtils.isEmpty(targetInfo.getNickname())) {
                name.setText(targetInfo.getUserName());
            } else {
                name.setText(targetInfo.getNickname());
            }
        }
        if (mConv == null) {
            // A new conversation has no cached target info, so the title is filled in later by the
            // asynchronous getUserInfo callback.
            mConv = Conversation.createSingleConversation(mTargetID);
            JMessageClient.getUserInfo(mConv.getTargetId(), new GetUserInfoCallback() {

                @Override
                public void gotResult(int arg0, String arg1, UserInfo info) {
                    String nick = info.getNickname();
                    if (nick == null || nick.length() == 0) {
                        name.setText(info.getUserName());
                    } else {
                        name.setText(info.getNickname());
                    }
                }
            });
        }
        if (mConv != null) {
            // A new adapter per creation overwrites the static one, so only this activity's
            // conversation is shown.
            mAdapter = new MessageAdapter(ChatActivity.this, mTargetID);
            lv.setAdapter(mAdapter);
            setToBottom();
            // Pulling down the list posts REFRESH_LAST_PAGE with a one-second delay; MyHandler
            // then loads the earlier page and restores the position.
            lv.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
                @Override
                public void onDropDown() {
                    myHandler.sendEmptyMessageDelayed(REFRESH_LAST_PAGE, 1000);
                }
            });
            //滚动列表时收起更多面板
            lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView v, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        //判断滚动到底部
                        if (v.getLastVisiblePosition() == v.getCount()) {
                            manager.showSoftInput(pet, 0);
                            linMore.setVisibility(View.GONE);
                        } else {
                            manager.hideSoftInputFromWindow(pet.getWindowToken(), 0);
                            linMore.setVisibility(View.GONE);
                        }
                    } else {
                        manager.hideSoftInputFromWindow(pet.getWindowToken(), 0);
                        linMore.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
                }
            });
            // Paired with releaseMediaPlayer in onDestroy.
            mAdapter.initMediaPlayer();
        }
        // On a transfer hand-off the text in info is sent at once as the first message. It is not
        // added to the adapter here; the list is only refreshed through UPDATE_CHAT_LISTVIEW when
        // the send completes.
        if (isZhuan) {
            TextContent content = new TextContent(info);
            Message msg = mConv.createSendMessage(content);
            Log.i("xxx", msg.toString());
            msg.setOnSendCompleteCallback(new BasicCallback() {
                @Override
                public void gotResult(int status, String msg) {
                    Log.i("ChatController", "send callback " + status + " desc " + msg);
                    // Status 803008 is handled apart from other non-zero codes, which go to
                    // HandleResponseCode.onHandle. Every outcome ends with a list refresh.
                    if (status == 803008) {
                        CustomContent mCustom = new CustomContent();
                        mCustom.setBooleanValue("blackList", true);
                        Message msgTemp = mConv.createSendMessage(mCustom);
                        Log.i("xxx", msgTemp.toString() + "****************");
                    } else if (status != 0) {
                        HandleResponseCode.onHandle(ChatActivity.this, status, false);
                    }
                    myHandler.sendEmptyMessage(UPDATE_CHAT_LISTVIEW);
                }
            });
            JMessageClient.sendMessage(msg);
        }
    }

    private void initViews() {
        lv = findViewById(R.id.list);
        back = findViewById(R.id.back);
        name = findViewById(R.id.name);
        voice = findViewById(R.id.btn_set_mode_voice);
        edit = findViewById(R.id.btn_set_mode_keyboard);
        linSpeak = findViewById(R.id.btn_press_to_speak);
        arb = findViewById(R.id.id_recorder_button);
        relEdit = findViewById(R.id.edittext_layout);
        pet = findViewById(R.id.et_pet);
        biaoqing = findViewById(R.id.iv_emoticons_normal);
        more = findViewById(R.id.btn_more);
        send = findViewById(R.id.btn_send);
        linMore = findViewById(R.id.more);
        linbq = findViewById(R.id.ll_face_container);
        linxx = findViewById(R.id.ll_btn_container);
        vpBiaoqing = findViewById(R.id.vPager);
        xiangji = findViewById(R.id.btn_take_picture);
        tupian = findViewById(R.id.btn_picture);
        shipin = findViewById(R.id.btn_video);
        zhuanjie = findViewById(R.id.btn_zhuanjie);
        linZJ = findViewById(R.id.lin_zhuanjie);
        // The single "|" evaluates both sides, so mTargetID must be non-null here or contains
        // throws. The row becomes visible when either side is true.
        if (showZJ | mTargetID.contains(TAG_U)) {
            linZJ.setVisibility(View.VISIBLE);
        }
        mDotsLayout = findViewById(R.id.face_dots_container);
        vpBiaoqing.setOnPageChangeListener(new PageChange());
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        pet.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    relEdit.setBackgroundResource(R.drawable.input_bar_bg_active);
                } else {
                    relEdit.setBackgroundResource(R.drawable.input_bar_bg_normal);
                }
            }
        });
        // The watcher swaps the more and send buttons: any text shows send, and an empty box
        // brings back more. Clearing the box after a send relies on this to restore the plus
        // button.
        pet.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                if (!TextUtils.isEmpty(s)) {
                    relEdit.setBackgroundResource(R.drawable.input_bar_bg_active);
                    more.setVisibility(View.GONE);
                    send.setVisibility(View.VISIBLE);
                } else {
                    relEdit.setBackgroundResource(R.drawable.input_bar_bg_normal);
                    more.setVisibility(View.VISIBLE);
                    send.setVisibility(View.GONE);
                }
                // Every edit also scrolls the list to the bottom.
                setToBottom();
            }
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // All of these clicks go to onClick. The four more-panel buttons get their listeners only
        // when the plus panel is first opened.
        pet.setOnClickListener(this);
        voice.setOnClickListener(this);
        edit.setOnClickListener(this);
        biaoqing.setOnClickListener(this);
        send.setOnClickListener(this);
        more.setOnClickListener(this);
        back.setOnClickListener(this);
    }
    //滚动到底部方法
    public void setToBottom() {
        // Posted so the selection runs after the list has laid out any newly added rows; with an
        // empty list the position is -1.
        lv.post(new Runnable() {
            @Override
            public void run() {
                lv.setSelection(lv.getCount() - 1);
            }
        });
    }
    /**
     * 发送语音消息
     */
    private void sendVoice() {
        // AudioRecorderButton reports the recorded length in seconds and the file path when
        // recording ends.
        arb.setFinishRecorderCallBack(new AudioRecorderButton.AudioFinishRecorderCallBack() {
            @Override
            public void onFinish(float seconds, String filePath) {
                Recorder recorder = new Recorder(seconds, filePath);
                // 上传音频至本地服务器
                UploadUtils.sendFile(threadId, userId, doctorId, 9, isDoctor, new File(recorder.getFilePath()), new UploadUtils.LoadSuccess() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        Log.i("xxx", "将音频文件上传至本地服务器:" + json.toString());
                    }
                });
                try {
                    File myRecAudioFile = new File(recorder.getFilePath());
                    // The cast drops the fraction, so a 3.7 second clip is sent as 3.
                    int time = (int) recorder.getTime();
                    VoiceContent content = new VoiceContent(myRecAudioFile, time);
                    Message msg = mConv.createSendMessage(content);
                    msg.setOnSendCompleteCallback(new BasicCallback() {
                        @Override
                        public void gotResult(int status, String msg) {
                            // This callback adds the 803008 blackList message to the list itself.
                            // On other outcomes it calls notifyDataSetChanged directly instead of
                            // going through MyHandler.
                            if (status == 803008) {
                                CustomContent mCustom = new CustomContent();
                                mCustom.setBooleanValue("blackList", true);
                                Message msgTemp = mConv.createSendMessage(mCustom);
                                mAdapter.addMsgToList(msgTemp);
                            } else {
                                if (status != 0) {
                                    HandleResponseCode.onHandle(ChatActivity.this, status, false);
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                    });
                    JMessageClient.sendMessage(msg);
                    // Added to the list right after the send call, so the bubble appears before
                    // the send result is known.
                    mAdapter.addMsgToList(msg);
                    setToBottom();
                } catch (FileNotFoundException e) {
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                // Leaving clears the unread count and exits the conversation before finishing.
                // Exiting the conversation is repeated by onPause.
                manager.hideSoftInputFromWindow(pet.getWindowToken(), 0);
                mConv.resetUnreadCount();
                JMessageClient.exitConversaion();
                finish();
                break;
            // Tapping the edit box closes every panel and restores the normal emoticon icon.
            case R.id.et_pet://点击编辑框
                pet.requestFocus();
                biaoqing.setBackgroundResource(R.drawable.chatting_biaoqing_btn_normal);
                relEdit.setBackgroundResource(R.drawable.input_bar_bg_active);
                linMore.setVisibility(View.GONE);
                linbq.setVisibility(View.GONE);
                linxx.setVisibility(View.GONE);
                setToBottom();
                break;
            case R.id.btn_set_mode_voice://切换到语音状态按钮
                voice.setVisibility(View.GONE);
                edit.setVisibility(View.VISIBLE);
                relEdit.setVisibility(View.GONE);
                linSpeak.setVisibility(View.VISIBLE);
                linMore.setVisibility(View.GONE);
                linbq.setVisibility(View.GONE);
                linxx.setVisibility(View.GONE);
                manager.hideSoftInputFromWindow(pet.getWindowToken(), 0);
                break;
            case R.id.btn_set_mode_keyboard://切换到文字状态按钮
                edit.setVisibility(View.GONE);
                voice.setVisibility(View.VISIBLE);
                linSpeak.setVisibility(View.GONE);
                relEdit.setVisibility(View.VISIBLE);
                linMore.setVisibility(View.GONE);
                linbq.setVisibility(View.GONE);
                linxx.setVisibility(View.GONE);
                pet.requestFocus();
                manager.showSoftInput(pet, 0);
                break;
            case R.id.iv_emoticons_normal://点击表情按钮
                relEdit.setBackgroundResource(R.drawable.input_bar_bg_active);
                // linMore is the outer container for both the emoticon grid (linbq) and the action
                // grid (linxx). Whether the emoticon grid is visible decides whether this tap
                // closes the panels for the keyboard or opens the grid in place of the keyboard.
                boolean flag = linbq.isShown();
                if (flag) {
                    manager.showSoftInput(pet, 0);
                    linMore.setVisibility(View.GONE);
                    linbq.setVisibility(View.GONE);
                    linxx.setVisibility(View.GONE);
                    biaoqing.setBackgroundResource(R.drawable.chatting_biaoqing_btn_normal);
                } else {
                    manager.hideSoftInputFromWindow(pet.getWindowToken(), 0);
                    linMore.setVisibility(View.VISIBLE);
                    linbq.setVisibility(View.VISIBLE);
                    linxx.setVisibility(View.GONE);
                    biaoqing.setBackgroundResource(R.drawable.chatting_biaoqing_btn_enable);
                }
                break;
            case R.id.btn_more://点击加号按钮
                relEdit.setBackgroundResource(R.drawable.input_bar_bg_active);
                biaoqing.setBackgroundResource(R.drawable.chatting_biaoqing_btn_normal);
                // The same toggle as the emoticon button, keyed on the action grid. Opening it
                // also attaches the camera, gallery, video and transfer listeners.
                boolean flagMore = linxx.isShown();
                if (flagMore) {
                    linMore.setVisibility(View.GONE);
                    linxx.setVisibility(View.GONE);
                    linbq.setVisibility(View.GONE);
                    manager.showSoftInput(pet, 0);
                } else {
                    manager.hideSoftInputFromWindow(pet.getWindowToken(), 0);
                    linMore.setVisibility(View.VISIBLE);
                    linxx.setVisibility(View.VISIBLE);
                    linbq.setVisibility(View.GONE);
                    xiangji.setOnClickListener(this);
                    tupian.setOnClickListener(this);
                    shipin.setOnClickListener(this);
                    zhuanjie.setOnClickListener(this);
                }
                break;
            case R.id.btn_send://发送内容按钮
                // Trimmed first, so whitespace-only input counts as empty and shows the toast
                // instead.
                String message = pet.getText().toString().trim();
                if (!message.equals("")) {
                    // The text is sent to the app server first, independent of whether the
                    // JMessage send later succeeds.
                    UploadUtils.sendText(threadId, userId, doctorId, isDoctor, message, new UploadUtils.LoadSuccess() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            Log.i("xxx", "发送文字消息上传至服务器" + json.toString());
                        }
                    });
                    setToBottom();
                    TextContent content = new TextContent(message);
                    Message msg = mConv.createSendMessage(content);
                    msg.setOnSendCompleteCallback(new BasicCallback() {
                        @Override
                        public void gotResult(int status, String msg) {
                            if (status == 803008) {
                                CustomContent mCustom = new CustomContent();
                                mCustom.setBooleanValue("blackList", true);
                                Message msgTemp = mConv.createSendMessage(mCustom);
                                mAdapter.addMsgToList(msgTemp);
                            } else if (status != 0) {
                                HandleResponseCode.onHandle(ChatActivity.this, status, false);
                            }
                            myHandler.sendEmptyMessage(UPDATE_CHAT_LISTVIEW);
                        }
                    });
                    // The message is shown before sendMessage, and Event.MessageEvent is posted on
                    // the JMessage EventBus. Clearing the box then flips the buttons back through
                    // the text watcher.
                    mAdapter.addMsgToList(msg);
                    JMessageClient.sendMessage(msg);
                    EventBus.getDefault().post(new Event.MessageEvent(msg));
                    pet.setText("");
                } else {
                    ShowToast.showToast(this, "发送内容不能为空！请重新输入！");
                }
                break;
            case R.id.btn_take_picture://点击相机按钮
                selectPicFromCamera();
                break;
            case R.id.btn_picture:  //照片按钮
                gallery();
                break;
            case R.id.btn_video: //视频按钮
                // The result comes back to onActivityResult under request code 200 with a "path"
                // extra.
                Intent intent = new Intent(this, VideoActivity.class);
                startActivityForResult(intent, 200);
                break;
            case R.id.btn_zhuanjie:
                // The current ids go to ZhuanJieActivity. Its answer comes back under 9999 and is
                // handled at the end of onActivityResult.
                Intent zhuanIntent = new Intent(this, ZhuanJieActivity.class);
                zhuanIntent.putExtra("threadId", threadId);
                zhuanIntent.putExtra("userId", userId);
                zhuanIntent.putExtra("doctorId", doctorId);
                startActivityForResult(zhuanIntent, 9999);
                break;
            default:
                break;
        }
    }
    /**
     * 打开系统相册功能
     */
    public void gallery() {
        // The picked image's Uri comes back in onActivityResult under PHOTO_REQUEST_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }
    /**
     * 打开系统相机功能
     */
    public void selectPicFromCamera() {
        String state = Environment.getExternalStorageState();
        // Pictures are written to external storage, so the camera is offered only when it is
        // mounted; the folder is created on first use.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            String path = Environment.getExternalStorageDirectory() + "/XLYH/pictures/";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            DateFormat mDateFormat = new DateFormat();
            // The file name has second resolution with a 12-hour hour field, so a shot at 14:05:09
            // gives "_020509".
            CharSequence s = mDateFormat.format("yyyy_MMdd_hhmmss",
                    Calendar.getInstance(Locale.CHINA));
            File fName = new File(path, s + ".jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // From API 24 the camera app gets a content Uri from FileProvider under this
            // authority; older versions get a plain file Uri.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(this, "com.velleto.gyy.provider", fName) : Uri.fromFile(fName));
            photoPath = fName.getAbsolutePath();
            try {
                startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
            } catch (ActivityNotFoundException e) {
                ShowToast.showToast(ChatActivity.this, "摄像头尚未准备好");
            }
        } else {
            ShowToast.showToast(ChatActivity.this, "SD卡不存在，不能拍照");
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // picFile stays null if the camera image cannot be loaded in the try block below.
        File picFile = null;
        if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {//当图片来源为相机
            String tempPath;
            try {
                // The photo is scaled to BitmapLoader's maximum size and saved as a separate copy.
                // The copy is sent, and both paths are kept as extras "tempPath" and "localPath".
                Bitmap bitmap = BitmapLoader.getBitmapFromFile(photoPath,BitmapLoader.MAX_WIDTH,BitmapLoader.MAX_HEIGHT);
                tempPath = BitmapLoader.saveBitmapToLocal(bitmap);
                picFile = new File(tempPath);
                ImageContent content = new ImageContent(picFile);
                content.setStringExtra("tempPath",tempPath);
                content.setStringExtra("localPath",photoPath);
                final Message msg = mConv.createSendMessage(content);
                // setSendImg hands the new message to the adapter, which shows and sends it.
                mAdapter.setSendImg(mTargetID,msg);
            } catch (FileNotFoundException e) {
                Log.i("xxx","create file failed!");
            } catch (NullPointerException e) {
                Log.i("xxx","onActivityResult unexpected result");
            }
            // 上传照片或文件至本地服务器
            UploadUtils.sendFile(threadId, userId, doctorId, 8, isDoctor, picFile, new UploadUtils.LoadSuccess() {
                @Override
                public void onSuccess(JSONObject json) {
                    Log.i("xxx", "将图片文件上传至本地服务器"+json.toString());
                }
            });

            setToBottom();
        } else if (requestCode == PHOTO_REQUEST_GALLERY){  //当图片来源为相册
            String path = null;
            if (data != null) {
                Uri baseUri = data.getData();
                ContentResolver cr = this.getContentResolver();
                try {
                    // Opening the stream throws FileNotFoundException for an unreadable Uri, and
                    // the method then returns without sending.
                    Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(baseUri));
                    // The SDK string is parsed to compare against KITKAT (API 19), which selects
                    // the PicturePath helper that turns the Uri into a file path.
                    int sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);  //SDK版本号
                    Log.d("sdkVersion:",String.valueOf(sdkVersion));
                    Log.d("KITKAT:", String.valueOf(Build.VERSION_CODES.KITKAT));
                    if (sdkVersion >= Build.VERSION_CODES.KITKAT) {  //4.4以上
                        path = baseUri.getPath();
                        System.out.println("path:" + path);
                        path = PicturePath.getPath_above19(this,baseUri);
                        System.out.println("path_above19:" + path);
                    } else {
                        path = PicturePath.getFilePath_below19(this,baseUri);
                    }
                } catch (FileNotFoundException e) {
                    Log.e("Exception", e.getMessage(), e);
                    return;
                }
                // 上传照片或文件至本地服务器
                File file = new File(path);
                UploadUtils.sendFile(threadId, userId, doctorId, 8, isDoctor, file, new UploadUtils.LoadSuccess() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        Log.i("xxx", "将图片文件上传至本地服务器");
                    }
                });
                // verifyPictureSize decides which file is sent. When it is true, the picked file
                // goes as is. Otherwise a scaled copy is saved and sent, with the original and
                // copy paths set as extras once the content exists.
                if (BitmapLoader.verifyPictureSize(path)) {
                    picFile = new File(path);
                    // Image content is built asynchronously; the message is created and handed to
                    // the adapter only on status 0.
                    ImageContent.createImageContentAsync(picFile,new ImageContent.CreateImageContentCallback() {
                        @Override
                        public void gotResult(int status, String desc, ImageContent imageContent) {
                            if (status == 0) {
                                Message msg = mConv.createSendMessage(imageContent);
                                mAdapter.setSendImg(mTargetID, msg);
                            } else {
                                Log.d("PickPictureActivity", "create image content failed! status:" + status);
                                HandleResponseCode.onHandle(ChatActivity.this, status, false);
                            }
                        }
                    });
                } else {
                    final String localPath = path;
                    final String tempPath = BitmapLoader.saveBitmapToLocal(BitmapLoader.getBitmapFromFile(path, BitmapLoader.MAX_WIDTH, BitmapLoader.MAX_HEIGHT));
                    picFile = new File(tempPath);
                    ImageContent.createImageContentAsync(picFile, new ImageContent.CreateImageContentCallback() {
                        @Override
                        public void gotResult(int status, String desc, ImageContent imageContent) {
                            if (status == 0) {
                                imageContent.setStringExtra("localPath", localPath);
                                imageContent.setStringExtra("tempPath", tempPath);
                                Message msg = mConv.createSendMessage(imageContent);
                                mAdapter.setSendImg(mTargetID, msg);
                            } else {
                                Log.d("PickPictureActivity", "create image content failed! status:" + status);
                                HandleResponseCode.onHandle(ChatActivity.this, status, false);
                            }
                        }
                    });
                }
            }
        } else if (requestCode == 200) { //视频调用
            if(resultCode == RESULT_OK){
                // The camera used by the recorder is released before the file is read. The
                // thumbnail is made locally so that sendVideo can cache it once the upload
                // returns.
                MovieRecorderView.freeCameraResource();  //释放掉摄像头资源
                path = data.getStringExtra("path");
                //获取视频缩略图
                final Bitmap thumbnail = Utils.createVideoThumbnail(path);
                // This loading dialog is closed at the end of sendVideo.
                MyProgressDialog.showLoadingDialog(this, "正在发送...");

                // 上传视频至本地服务器
                UploadUtils.sendFile(threadId, userId, doctorId, 10, isDoctor, new File(path), new UploadUtils.LoadSuccess() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        Log.i("xxx", "将视频文件上传至本地服务器" + json.toString());
                        try {
                            // app服务器返回的视频路径和缩略图路径
                            String videoPath = json.getString("file_url");
                            String imageUrl = json.getString("video_image_url");
                            sendVideo(videoPath, thumbnail, imageUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i("xxx", e.getLocalizedMessage());
                        }
                    }
                });

            }
        }else if (requestCode == 9999 && resultCode == 0 && data != null){
            // These locals shadow the doctorId and threadId fields, so the message carries the
            // chosen doctor and thread while userId is still the field.
            final String info = data.getStringExtra("message");
            int doctorId = data.getIntExtra("doctorId", -1);
            int threadId = data.getIntExtra("threadId", -1);
            // A doctorId of -1 means no doctor came back; nothing is sent and the chat stays open.
            if (doctorId != -1) {
                Map<String, String> customContentMap = new HashMap<String,String>();
                customContentMap.put("message", info);
                customContentMap.put("doctorId", String.valueOf(doctorId));
                customContentMap.put("userId", String.valueOf(userId));
                customContentMap.put("threadId", String.valueOf(threadId));
                customContentMap.put("flag", "transfers");
                // A custom map flagged "transfers" is sent. The activity then leaves the
                // conversation and finishes at once, without waiting for the send result.
                Message message = mConv.createSendCustomMessage(customContentMap);
                message.setOnSendCompleteCallback(new BasicCallback() {
                    @Override
                    public void gotResult(int status, String msg) {
                        if (status == 803008) {
                            CustomContent mCustom = new CustomContent();
                            mCustom.setBooleanValue("blackList", true);
                            Message msgTemp = mConv.createSendMessage(mCustom);
                            mAdapter.addMsgToList(msgTemp);
                        } else if (status != 0) {
                            HandleResponseCode.onHandle(ChatActivity.this, status, false);
                        }
                        myHandler.sendEmptyMessage(UPDATE_CHAT_LISTVIEW);
                    }
                });
                JMessageClient.sendMessage(message);
                mConv.resetUnreadCount();
                JMessageClient.exitConversaion();
                finish();
            }
        }
    }


    /**
     * 处理视频发送逻辑
     * @param remoteVideoPath 服务器返回的视频路径
     * @param thumbnail 视频缩略图
     * @param image_url 服务器返回的缩略图路径
     */
    protected void sendVideo(String remoteVideoPath, Bitmap thumbnail, String image_url) {
        //调用jmsg的自定义消息逻辑
        //先把缩略图存为缓存目录下的文件
        File image = new File(getCacheDir(), System.currentTimeMillis() + ".png");
        try {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(image)); //将缩略图写入缓存文件
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        String pathImg = image.getAbsolutePath();
        // Map keys: "video" is the cached thumbnail file, "videoPath" and "image" are the server
        // URLs, "localPath" is the recorded file, and "flag" marks the message as video for the
        // adapter.
        Map<String, String> customContentMap = new HashMap<String,String>();
        customContentMap.put("video", pathImg);
        customContentMap.put("videoPath", remoteVideoPath);
        customContentMap.put("localPath", path);
        customContentMap.put("image", image_url);
        customContentMap.put("flag", "video");
        Message message = mConv.createSendCustomMessage(customContentMap);
        message.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(int status, String msg) {
                if (status == 803008) {
                    CustomContent mCustom = new CustomContent();
                    mCustom.setBooleanValue("blackList", true);
                    Message msgTemp = mConv.createSendMessage(mCustom);
                    mAdapter.addMsgToList(msgTemp);
                } else if (status != 0) {
                    HandleResponseCode.onHandle(ChatActivity.this, status, false);
                }
                myHandler.sendEmptyMessage(UPDATE_CHAT_LISTVIEW);
            }
        });
        Log.i("xxx", "发送视频");
        // Shown in the list before sending, then scrolled into view, and the loading dialog opened
        // in onActivityResult is closed.
        mAdapter.addMsgToList(message);
        JMessageClient.sendMessage(message);
        setToBottom();
        MyProgressDialog.closeDialog();
    }
    private void initStaticFaces() {
        try {
            staticFacesList = new ArrayList<String>();
            // Any exception while listing is only printed, which leaves the list empty or partly
            // filled.
            String[] faces = getAssets().list("face/png");
            //将Assets中的表情名称转为字符串一一添加进staticFacesList
            for (int i = 0; i < faces.length; i++) {
                staticFacesList.add(faces[i]);
            }
            //去掉删除图片
            staticFacesList.remove("emotion_del_normal.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 根据表情数量以及GridView设置的行数和列数计算Pager数量
     * @return Pager数量
     */
    private int getPagerCount() {
        // Ceiling division by 23 faces per page: 50 faces give 50 / 23 = 2 with remainder 4, so 3
        // pages; 46 faces give exactly 2; 0 faces give 0.
        int count = staticFacesList.size();
        return count % (columns * rows- 1) == 0 ? count / (columns * rows - 1) : count
                / (columns * rows - 1) + 1;
    }
    @Override
    protected void onPause() {
        // Leaving the screen clears the "thread" preference that onResume set to the open target.
        // Any message returned by getData for "transferInfo" is then removed from the list.
        JMessageClient.exitConversaion();
        JPushInterface.onPause(this);
        super.onPause();
        CordovaApplication.sp.edit().putString("thread","").commit();
        Message msg = (Message) CordovaApplication.getData("transferInfo", true);
        if (msg != null) {
            mAdapter.removeMsgToList(msg);
        }
    }
    @Override
    protected void onStop() {
        // The unread count is reset each time the screen stops, not only when the user presses
        // back.
        if (mConv != null) {
            mConv.resetUnreadCount();
        }
        super.onStop();
    }
    @Override
    protected void onResume() {
        // The conversation entered here comes from the launch intent's extra, not from mTargetID.
        String targetID = getIntent().getStringExtra("targetID");
        if (targetID != null) {
            JMessageClient.enterSingleConversaion(targetID);
        }
        JPushInterface.onResume(this);
        super.onResume();
        // Stores the open target under "thread" in the shared preferences; onPause sets it back to
        // an empty string.
        CordovaApplication.sp.edit().putString("thread", targetID).commit();
        // The listener is static on MessageAdapter and is set again on every resume, replacing
        // whatever was there.
        MessageAdapter.setZhuanListener(new MessageAdapter.ZhuanListener() {
            @Override
            public void zhuan(String targetID, String userId, String doctorId, String threadId, int isDoctor, boolean isZhuan, String info) {
                CordovaApplication.sp.edit().putString("thread",targetID).commit();
                Log.i("xxx", "转接后保存通知标记：" + targetID);
                JMessageClient.exitConversaion();
                mConv = Conversation.createSingleConversation(targetID);
                JMessageClient.enterSingleConversaion(targetID);
                mTargetID = targetID;
                ChatActivity.this.userId = Integer.parseInt(userId);
                ChatActivity.this.doctorId = Integer.parseInt(doctorId);
                ChatActivity.this.threadId = Integer.parseInt(threadId);
                ChatActivity.this.isDoctor = isDoctor;
                ChatActivity.this.isZhuan = isZhuan;
                ChatActivity.this.info = info;
                Log.i("xxx", "这里是转接后的操作");
                JMessageClient.getUserInfo(mConv.getTargetId(), new GetUserInfoCallback() {

                    @Override
                    public void gotResult(int arg0, String arg1, UserInfo info) {
                        String nick = info.getNickname();
                        if (nick == null || nick.length() == 0) {
                            name.setText(info.getUserName());
                        } else {
                            name.setText(info.getNickname());
                        }
                    }
                });
            }
        });
    }
    @Override
    protected void onDestroy() {
        // The keyboard is hidden and the receiver unregistered before the superclass call. The
        // adapter's media player is released last.
        manager.hideSoftInputFromWindow(pet.getWindowToken(), 0);
        JMessageClient.unRegisterEventReceiver(this);
        super.onDestroy();
        mAdapter.releaseMediaPlayer();
    }
    /**
     * JMessage calls this off the main thread, so the work moves to the UI thread. Messages whose
     * sender user name differs from mTargetID are ignored.
     */
    public void onEvent(MessageEvent event) {
        final Message msg = event.getMessage();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String targetID = ((UserInfo) msg.getTargetInfo()).getUserName();
                Log.i("xxx", "收到消息：" + targetID);
                if (targetID.equals(mTargetID)) {
                    mAdapter.addMsgToList(msg);
                    setToBottom();
                }
            }
        });
    }
    private void InitViewPager() {
        // One page and one dot per page. getPagerCount is recomputed on every pass, and each dot
        // is 16 by 16 pixels.
        for (int i = 0; i < getPagerCount(); i++) {
            views.add(viewPagerItem(i));
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(16, 16);
            mDotsLayout.addView(dotsItem(i), params);
        }
        FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
        vpBiaoqing.setAdapter(mVpAdapter);
        //设置首个默认选中
        mDotsLayout.getChildAt(0).setSelected(true);
    }
    /**
     * ViewPager切换监听方法
     */
    class PageChange implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * 只将当前页对应的小圆点设为选中
         */
        @Override
        public void onPageSelected(int arg0) {
            // Clears every dot, then selects the one at the new page index; the dots are added in
            // page order, so index and page match.
            for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
                mDotsLayout.getChildAt(i).setSelected(false);
            }
            mDotsLayout.getChildAt(arg0).setSelected(true);
        }
    }

    /**
     * 每个表情
     *
     * @return 表情页的GridView
     */
    private View viewPagerItem(int position) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.face_gridview, null);
        GridView gridview = view.findViewById(R.id.chart_face_gv);
        List<String> subList = new ArrayList<String>();
        // Slices the faces for this page: with 50 faces, page 1 takes indices 23 to 46 and page 2
        // takes 46 to 50, which is 4 faces plus the delete icon.
        subList.addAll(staticFacesList
                .subList(position * (columns * rows - 1),
                        (columns * rows - 1) * (position + 1) > staticFacesList
                                .size() ? staticFacesList.size() : (columns * rows - 1)
                                * (position + 1)));

        /**
         * 末尾添加删除图标
         */
        subList.add("emotion_del_normal.png");
        FaceAdapter mGvAdapter = new FaceAdapter(subList, this);
        gridview.setAdapter(mGvAdapter);
        gridview.setNumColumns(columns);
        // 单击表情执行的操作
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // The cell's file name is read from the TextView at child index 1 of the cell
                    // layout. Any cast or lookup failure is caught and only printed.
                    String png = ((TextView) ((LinearLayout) view)
                            .getChildAt(1)).getText().toString();
                    if (!png.contains("emotion_del_normal")) {// 如果不是删除图标
                        insert(getFace(png));
                    } else {
                        delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return gridview;
    }
    private SpannableStringBuilder getFace(String png) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        try {
            /**
             * 经过测试，虽然这里tempText被替换成png显示，但是但我单击发送按钮时，获取到輸入框的内容是tempText的值而不是png
             */
            String tempText = "#[" + png + "]#";
            sb.append(tempText);
            // The asset is opened by the name from the cell text; if it cannot be opened, the
            // builder still holds the plain token without an image.
            sb.setSpan(new ImageSpan(ChatActivity.this, BitmapFactory.decodeStream(getAssets().open(png))), sb.length() - tempText.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }
    private void insert(CharSequence text) {
        // A selected range is removed first, then the text is inserted at the resulting cursor.
        int iCursorStart = Selection.getSelectionStart(pet.getText());
        int iCursorEnd = Selection.getSelectionEnd(pet.getText());
        if (iCursorStart != iCursorEnd) {
            pet.getText().replace(iCursorStart, iCursorEnd, "");
        }
        int iCursor = Selection.getSelectionEnd(pet.getText());
        pet.getText().insert(iCursor, text);
    }
    /**
     * 点击删除图标执行删除操作
     */
    private void delete() {
        // With a collapsed cursor, a face token right before it is removed whole and anything else
        // loses one character. A selected range is deleted as a whole, and a cursor at 0 does
        // nothing.
        if (pet.getText().length() != 0) {
            int iCursorEnd = Selection.getSelectionEnd(pet.getText());
            int iCursorStart = Selection.getSelectionStart(pet.getText());
            if (iCursorEnd > 0) {
                if (iCursorEnd == iCursorStart) {
                    if (isDeletePng(iCursorEnd)) {
                        // The string is used only for its length, 29 characters; only tokens of
                        // exactly that length are removed whole.
                        String st = "#[face/png/f_static_000.png]#";
                        pet.getText().delete(
                                iCursorEnd - st.length(),
                                iCursorEnd);
                    } else {
                        pet.getText().delete(iCursorEnd - 1, iCursorEnd);
                    }
                } else {
                    pet.getText().delete(iCursorStart, iCursorEnd);
                }
            }
        }
    }
    private boolean isDeletePng(int cursor) {
        String st = "#[face/png/f_static_000.png]#";
        // Takes the text before the cursor and tests its last 29 characters. The unescaped "." in
        // the pattern matches any character, and "\d{3}" requires exactly three digits.
        String content = pet.getText().toString().substring(0, cursor);
        if (content.length() >= st.length()) {
            String checkStr = content.substring(content.length() - st.length(),
                    content.length());
            String regex = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
            return Pattern.matches(regex, checkStr);
        }
        return false;
    }
    /**
     * 表情页切换时，底部小圆点
     *
     * @return 小圆点视图
     */
    private ImageView dotsItem(int position) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dot_image, null);
        ImageView iv = layout.findViewById(R.id.face_dot);
        // The dot's id is set to its page index.
        iv.setId(position);
        return iv;
    }

    /**
     * 处理弹框
     *
     * @param event 登录状态变化事件
     */
    public void onEventMainThread(LoginStateChangeEvent event) {
        LoginStateChangeEvent.Reason reason = event.getReason();
        final UserInfo myInfo = event.getMyInfo();
        switch (reason) {
            case user_logout:
                Log.i("xxx", "用户换设备登录");
                dialog = MyProgressDialog.createDialog(this, "该账号已在其他设备登陆！", "重新登陆", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.cancel_btn:
                                // Cancel simply closes the chat. Commit logs in again with the
                                // user name passed as both arguments, behind a loading dialog.
                                dialog.dismiss();
                                finish();
                                break;
                            case R.id.commit_btn:
                                final String user = myInfo.getUserName();
                                dialog.dismiss();
                                MyProgressDialog.showLoadingDialog(ChatActivity.this, "正在连接，请稍候...");
                                JMessageClient.login(user, user, new BasicCallback() {
                                    @Override
                                    public void gotResult(int status, String msg) {
                                        // On success the chat stays open; on any other status it
                                        // closes after a toast.
                                        if (status == 0) {
                                            MyProgressDialog.closeDialog();
                                            ShowToast.showToast(ChatActivity.this, "登陆成功！");
                                        }else {
                                            MyProgressDialog.closeDialog();
                                            ShowToast.showToast(ChatActivity.this, "登陆失败！");
                                            finish();
                                        }
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }
    /**
     * Keeps a weak reference to the activity, while handleMessage works on the static lv and
     * mAdapter.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ChatActivity> mController;
        /**
         * Instantiates a new message handler.
         */
        public MyHandler(ChatActivity controller) {
            mController = new WeakReference<ChatActivity>(controller);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Messages are dropped when no adapter exists yet.
            if (mAdapter != null) {
                switch (msg.what) {

                    case REFRESH_LAST_PAGE:
                        // The adapter loads the earlier page and the list hides its drop-down
                        // header. If more pages remain, the selection moves to the adapter's
                        // offset so the previously top message stays in view, and the start
                        // position is reset; otherwise the list goes to the top.
                        mAdapter.dropDownToRefresh();
                        lv.onDropDownComplete();
                        //刷新后定位到上次看到的位置
                        if (mAdapter.isHasLastPage()) {
                            lv.setSelection(mAdapter.getOffset());
                            mAdapter.refreshStartPosition();
                        } else {
                            lv.setSelection(0);
                        }
                        break;
                    case UPDATE_CHAT_LISTVIEW:
                        // Used by send callbacks, which may run off the main thread, so the
                        // adapter is only notified from here.
                        mAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
