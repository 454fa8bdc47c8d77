/*
 * Runs a one-to-one chat screen. initView reads the chat parameters from the launching Intent,
 * starts IMService with login and heartbeat JSON, and builds the emoji pager, the header views and
 * the message list. Text is sent straight through the IM client. Images and audio are first
 * uploaded through ApiRequests, and the returned URL is then sent under the same local id, while
 * the adapter shows each outgoing message as pending until the server echoes it. onMessage parses
 * server JSON and posts what-coded messages to MessageHandler, which updates the adapter,
 * countdown and header. closeOrder stops the service, puts a javascript: URL in the activity
 * result and finishes.
 */
package com.velleto.gyy.im;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.bumptech.glide.Glide;
import com.velleto.gyy.R;
import com.velleto.gyy.adapter.ChatListAdapter;
import com.velleto.gyy.adapter.FaceAdapter;
import com.velleto.gyy.adapter.FaceVPAdapter;
import com.velleto.gyy.application.MyApplication;
import com.velleto.gyy.base.BaseActivity;
import com.velleto.gyy.bean.ChatMessageBean;
import com.velleto.gyy.bean.IMMessage;
import com.velleto.gyy.utils.BitmapFileUtils;
import com.velleto.gyy.utils.FileUtils;
import com.velleto.gyy.utils.ImagePickerUtils;
import com.velleto.gyy.utils.KeyboardUtils;
import com.velleto.gyy.utils.MessageJsonBuilder;
import com.velleto.gyy.utils.SharedPrefs;
import com.velleto.gyy.utils.api.ApiRequests;
import com.velleto.gyy.view.AudioRecordButton;
import com.velleto.gyy.view.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements MessageListener {

    /**
     * Singleton IM client fetched in initIntentData; this activity registers itself as its
     * listener, and every outgoing JSON string goes through sendToService.
     */
    private IMManager imClient;
    /**
     * Asset names listed from face/png with the delete icon removed, so the delete key can be
     * appended as the last cell of every page instead.
     */
    private List<String> faceNames;
    /**
     * One GridView per emoji page, handed to FaceVPAdapter; one dot view in mDotsLayout is created
     * for each page.
     */
    private List<View> facePages = new ArrayList<>();
    /**
     * Each page holds columns*rows-1 faces because its last cell is the delete key, so 8 by 5
     * gives 39 faces per page.
     */
    private int faceColumns = 8;
    private int faceRows = 5;
    private boolean autoScroll = true;
    /**
     * Camera output target, named once by createImageFile when the activity object is built, so
     * every photo taken in this instance uses this same path.
     */
    private File photoFile = new File(createImageFile());
    private Uri photoUri;
    /**
     * Created in initChatViews; onMessage posts all UI work to it rather than touching views
     * itself.
     */
    private MessageHandler messageHandler;
    /**
     * Static, so it holds the adapter built by the most recent initChatViews, and the handler and
     * upload callbacks all reach that one.
     */
    private static ChatListAdapter chatListAdapter;
    private Map<Long, ChatMessageBean> messageMap = new HashMap<>();
    private List<ChatMessageBean> messageList = new ArrayList<>();
    private List<ChatMessageBean> historyList = new ArrayList<>();
    public ArrayList<String> messageIds = new ArrayList<>();
    public HashMap<Integer, Integer> idMap = new HashMap<>();
    /**
     * Raw remaining-hours string from the Intent; when present it is parsed into spareHourLeft.
     */
    private String spareHour;
    /**
     * Default 24 hours and 60 minutes until the Intent or a get_spare_minuate reply overwrites
     * them; updateCountdown shows hours while spareHourLeft is above zero, then minutes.
     */
    private int spareHourLeft = 24;
    private int spareMinuteLeft = 60;
    /**
     * Kept so closeOrder and onDestroy stop the same service that startImService started.
     */
    private Intent serviceIntent;
    private int lastPosition;
    /**
     * Cleared only when the update_question reply contains "success", so on the doctor side each
     * confirmed send repeats the command until then.
     */
    private boolean firstReply = true;//是否为第一次回复
    /**
     * Put into the Prompt_Jump call built by closeOrder; nothing in this class changes it from 1.
     */
    private int pageNumber = 1;
    private Timer timer = new Timer();

    //解析传递过来的参数
    private String doctorDepartment;
    private String doctorTechnical;
    private String doctorHospital;
    private String doctorSpeciality;
    /**
     * 0 makes the patient view of a type 2 chat show the waiting reminder; the 4096 handler case
     * sets it to 1 after the first reply from the other side.
     */
    private int imState;
    private String userIconUrl;
    private String userName;
    private int userId;
    private int userType;
    /**
     * Remaining question count; a missing extra gives -1, and updateCountdown closes a type 2 chat
     * whenever this is zero or less.
     */
    private int frequency;

    private int doctorId;
    private int orderId;
    /**
     * Code branches on 1 and 2; only 2 runs the countdown and sends the update_question_state
     * command on close.
     */
    private int chatType;
    /**
     * Set from the login reply in onMessage; until then it keeps its default 0, which is the value
     * outgoing messages carry.
     */
    private int threadId;
    /**
     * Passed to IMService as the "address" extra.
     */
    private String webimServer;

    //医生信息
    @BindView(R.id.new_doctor_icon)
    CircleImageView doctorIcon;
    @BindView(R.id.new_doctor_name)
    TextView doctor_name;
    @BindView(R.id.new_doctor_job)
    TextView doctor_job;
    @BindView(R.id.new_doctor_room)
    TextView doctor_room;
    @BindView(R.id.doctor_zhic)
    TextView doctor_ZhiC;
    @BindView(R.id.new_doctor_message)
    TextView doctor_message;

    //界面控件
    @BindView(R.id.titleLin)
    LinearLayout titleLin;
    @BindView(R.id.lin_back)
    LinearLayout back;
    @BindView(R.id.new_sendBtn)
    Button sendBtn;
    @BindView(R.id.voiceLin)
    LinearLayout voiceBtnLin;
    @BindView(R.id.photoLin)
    LinearLayout photoBtnLin;
    @BindView(R.id.galleryLin)
    LinearLayout galleryBtnLin;
    @BindView(R.id.emojiLin)
    LinearLayout emojiBtnLin;
    @BindView(R.id.new_voiceBtn)
    ImageView voiceBtn;
    @BindView(R.id.new_photoBtn)
    ImageView photoBtn;
    @BindView(R.id.galleryBtn)
    ImageView galleryBtn;
    @BindView(R.id.new_emojiBtn)
    ImageView emojiBtn;
    @BindView(R.id.lin_voice)
    LinearLayout voiceLin;
    @BindView(R.id.lin_doctorMessage)
    LinearLayout doctorMsgLin;//医生信息区域

    @BindView(R.id.lin_emoji)
    LinearLayout emojiLin;//表情区域
    @BindView(R.id.remind_tv1)
    TextView remindText;//提示语
    @BindView(R.id.lin_remind)
    LinearLayout remindLin;//提示语区域
    @BindView(R.id.report_list)
    ListView listview;//消息列表
    @BindView(R.id.new_edit)
    EditText editText;//输入框
    @BindView(R.id.showView)
    RelativeLayout panelLayout;//表情界面区域
    @BindView(R.id.emoji_vPager)
    ViewPager viewPager;//表情viewpager资源
    @BindView(R.id.emoji_face_container)
    LinearLayout mDotsLayout;//表情小圆点资源
    @BindView(R.id.timeTv)
    TextView timeTv;

    @BindView(R.id.audioBtn)
    AudioRecordButton audioRecordButton;
    @BindView(R.id.swiperereshlayout)
    SwipeRefreshLayout swiperereshlayout;//下拉刷新布局
    /**
     * Which bottom panel was opened last: 0 none, 1 voice, 3 emoji, as set in onClick.
     */
    private int selectedPanel = 0;


    /**
     * The pending message goes to the adapter right away, and the upload callback later sends the
     * server URL under the same local id, so the server echo handled as 4368 can match the pending
     * entry.
     */
    private void sendImage(File destFile, final String imgPath) {
        doctorMsgLin.setVisibility(View.GONE);
        // Type 3 carries the local file path, so the adapter can show the picture before the
        // upload finishes.
        final IMMessage message = new IMMessage(3, null, imgPath, getCurrentTime());
        final long messageId = message.getId();
        SharedPrefs.getToken(this);

        // Retrofit enqueue is asynchronous and delivers the callback later on the main thread, so
        // the addPendingMessage below always runs before onResponse.
        ApiRequests.uploadChatImage(userId, doctorId, "image_upload", "webim_image", destFile).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A null body or malformed JSON throws here; the catch only logs it, and the
                    // message is not sent.
                    String s = response.body().string();
                    JSONObject result = new JSONObject(s);
                    Log.i("chat", result.toString());
                    String imageUrl = result.getString("original_url");
                    // Outgoing kind 2 is an image whose data is the uploaded original_url, the
                    // same kind onMessage maps to an image for incoming messages.
                    String jsonToSend = MessageJsonBuilder.buildSendMessageJson(messageId, userType, userId, doctorId, chatType, orderId, 2, threadId, imageUrl);
                    imClient.sendToService(jsonToSend);
                    chatListAdapter.notifyDataSetChanged();
                    chatListAdapter.scrollToBottom();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(ChatActivity.this, "网络连接错误！", Toast.LENGTH_SHORT).show();
            }
        });
        if (chatListAdapter != null) {
            chatListAdapter.addPendingMessage(message);
            chatListAdapter.addImageUrl(imgPath);
        }
    }

    /**
     * Works like typing: a selected range is removed first, then chars goes in at the cursor. For
     * "abcd" with b..c selected (1 to 3), the text becomes "ad" and chars is inserted at index 1.
     */
    private void insertText(CharSequence chars) {
        int start = Selection.getSelectionStart(editText.getText());
        int end = Selection.getSelectionEnd(editText.getText());
        if (start != end) {
            editText.getText().replace(start, end, "");
        }
        int index = Selection.getSelectionEnd(editText.getText());
        editText.getText().insert(index, chars);
    }

    /**
     * Text goes out at once with kind 1, with no upload step; the local id is reused in the JSON
     * so the echo can confirm it.
     */
    private void sendText(String content) {
        doctorMsgLin.setVisibility(View.GONE);

        // replace removes every occurrence, so an emoji tag such as #[face/png/x.png]# is sent as
        // #[x.png]#.
        if (content.contains("face/png/"))
            content = content.replace("face/png/", "");

        IMMessage message = new IMMessage(1, content, getCurrentTime());
        if (chatListAdapter != null)
            chatListAdapter.addPendingMessage(message);
        String jsonToSend = MessageJsonBuilder.buildSendMessageJson(message.getId(), userType, userId, doctorId, chatType, orderId, 1, threadId, content);
        imClient.sendToService(jsonToSend);

    }

    /**
     * The tag text stays in the Editable and an ImageSpan only draws over it, so
     * getText().toString() still yields the tag that sendText and isFaceAtCursor work with.
     */
    private SpannableStringBuilder buildFaceSpan(String faceName) {
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        try {
            String key = "#[" + faceName + "]#";
            spannable.append(key);
            // Asset paths are relative to the assets root, so faceName must include its folder; if
            // opening or decoding fails, the tag text is returned without the image span.
            InputStream in = getAssets().open(faceName);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            spannable.setSpan(new ImageSpan(this, bitmap), spannable.length() - key.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannable;
    }

    /**
     * Only type 2 chats count down. Example: frequency 2, spareHourLeft 0, spareMinuteLeft 15
     * shows the minutes text; both time values at 0 call closeOrder(1), and frequency 0 or less
     * calls closeOrder(3). The type argument is only logged.
     */
    private void updateCountdown(int type) {
        Log.i("chat", type + "");
        if (chatType == 2) {
            if (frequency > 0) {
                if (spareHourLeft > 0) {
                    timeTv.setText(spareHourLeft + "小时或" + frequency + "次对话后，问题关闭");
                } else if (spareMinuteLeft > 0) {
                    timeTv.setText(spareMinuteLeft + "分钟或" + frequency + "次对话后，问题关闭");
                } else {
                    closeOrder(1);
                }
            } else {
                closeOrder(3);
            }
        }
    }

    /**
     * Page i takes faces from 39*i up to min(39*(i+1), size). With 100 faces, page 2 covers
     * indexes 78 to 99, 22 faces, and then the delete cell.
     */
    private View createFacePage(int pageIndex) {
        // 每页显示表情图标的GridView控件
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.face_gridview, null);
        GridView gView = view.findViewById(R.id.chart_face_gv);
        List<String> lst = new ArrayList<>();
        lst.addAll(faceNames.subList(pageIndex * (faceColumns * faceRows - 1), (faceColumns * faceRows - 1) * (pageIndex + 1) > faceNames.size() ? faceNames.size() : (faceColumns * faceRows - 1) * (pageIndex + 1)));
        lst.add("emotion_del_normal.png");
        FaceAdapter gridAdapter = new FaceAdapter(lst, this);
        gView.setAdapter(gridAdapter);
        gView.setNumColumns(faceColumns);
        gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Expects each grid item to be a LinearLayout whose second child is a TextView
                    // holding the face key; any cast or index failure is caught and logged.
                    LinearLayout linearLayout = (LinearLayout) view;
                    TextView tv = (TextView) linearLayout.getChildAt(1);
                    String faceKey = tv.getText().toString();
                    // The delete cell is recognised by its file name, so tapping it acts as
                    // backspace through deleteFace.
                    if (!faceKey.contains("emotion_del_normal")) {
                        SpannableStringBuilder spannable = buildFaceSpan(faceKey);
                        insertText(spannable);
                    } else {
                        deleteFace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        return gView;
    }

    /**
     * A new SimpleDateFormat for each call, in the default locale and time zone, so no formatter
     * object is shared between callers.
     */
    public static String getCurrentTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date());
    }

    /**
     * Reports whether the text just before cursor is one whole emoji tag. The sample tag is 29
     * characters long, so only the last 29 characters are tested, and only three-digit f_static
     * names match.
     */
    private boolean isFaceAtCursor(int cursor) {
        boolean isFace = false;
        String text = editText.getText().toString();
        text = text.substring(0, cursor);
        if (text.length() >= "#[face/png/f_static_000.png]#".length()) {
            String tail = text.substring(text.length() - "#[face/png/f_static_000.png]#".length(), text.length());
            String regEx = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
            Pattern p = Pattern.compile(regEx);
            Matcher matcher = p.matcher(tail);
            isFace = matcher.matches();
        }
        return isFace;
    }

    /**
     * The dot's id is set to its page index, while onPageSelected finds dots by child position;
     * both agree because dots are added in page order.
     */
    private ImageView createDotView(int pageIndex) {
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dot_image,
                null);

        ImageView dot = view.findViewById(R.id.face_dot);
        dot.setId(pageIndex);
        return dot;
    }

    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * Must run first in initView, because the service, header and adapter setup all read these
     * fields. A missing int extra becomes -1, and a non-numeric spare_hour makes parseInt throw.
     */
    private void initIntentData() {
        Intent intent = getIntent();
        webimServer = intent.getStringExtra("webim_server");
        userType = intent.getIntExtra("usertype", -1);//0:患者，1:医生
        userId = intent.getIntExtra("user_id", -1);//自己的id
        doctorId = intent.getIntExtra("doctor_id", -1);//医生id
        orderId = intent.getIntExtra("order_id", -1);//订单号
        chatType = intent.getIntExtra("chatType", -1);
        doctorDepartment = intent.getStringExtra("doctor_department");
        doctorTechnical = intent.getStringExtra("doctor_technical");//医生职称
        doctorHospital = intent.getStringExtra("doctor_hospital");//医生医院
        doctorSpeciality = intent.getStringExtra("doctor_speciality");//医生擅长
        imState = intent.getIntExtra("im_state", -1);
        userIconUrl = intent.getStringExtra("userIconUrl");//用户头像
        userName = intent.getStringExtra("userName");//用户昵称
        frequency = intent.getIntExtra("frequency", -1);//剩余可提问次数
        spareHour = intent.getStringExtra("spare_hour");//剩余时间
        backUrl = intent.getStringExtra("backurl");
        endUrl = intent.getStringExtra("endurl");
        if (spareHour != null)
            spareHourLeft = Integer.parseInt(spareHour);

        // Registering the listener here routes all server traffic into onMessage.
        imClient = IMManager.getInstance();
        imClient.setListener(this);
    }

    private String backUrl;
    private String endUrl;

    /**
     * Login and heartbeat payloads are built from the ids read in initIntentData and handed to
     * IMService as extras together with the server address.
     */
    @SuppressLint("TrulyRandom")
    private void startImService() {
        String loginJson = MessageJsonBuilder.buildLoginJson(userType, userId, doctorId, chatType, orderId);
        String heartbeatJson = MessageJsonBuilder.buildHeartbeatJson(userType, userId, doctorId, chatType, orderId);
        serviceIntent = new Intent(ChatActivity.this, IMService.class);
        serviceIntent.putExtra("address", webimServer);
        serviceIntent.putExtra("login", loginJson);
        serviceIntent.putExtra("heart", heartbeatJson);
        startService(serviceIntent);
    }

    /**
     * Header layout depends on chat type, side and state: in type 1 chats only the patient
     * (usertype 0) sees the doctor card; in other chats a waiting patient sees the reminder, an
     * answered patient sees the card, title and countdown, and the doctor sees the title and
     * countdown.
     */
    private void initChatViews() {

        if (chatType == 1) {

            if (userType == 0) {
                doctorMsgLin.setVisibility(View.VISIBLE);
                titleLin.setVisibility(View.GONE);
                remindLin.setVisibility(View.GONE);
                showDoctorInfo();
            } else {
                doctorMsgLin.setVisibility(View.GONE);
                titleLin.setVisibility(View.GONE);
                remindLin.setVisibility(View.GONE);
            }
        } else {
            if (userType == 0) {
                if (imState == 0) {
                    doctorMsgLin.setVisibility(View.GONE);
                    remindLin.setVisibility(View.VISIBLE);
                    titleLin.setVisibility(View.GONE);
                    remindText.setText("您的问题已经发送给\r" + doctorDepartment + "\r的医生，请耐心等待。");
                } else {
                    doctorMsgLin.setVisibility(View.VISIBLE);
                    remindLin.setVisibility(View.GONE);
                    showDoctorInfo();
                    titleLin.setVisibility(View.VISIBLE);
                    updateCountdown(1);
                }
            } else {
                doctorMsgLin.setVisibility(View.GONE);
                remindLin.setVisibility(View.GONE);
                titleLin.setVisibility(View.VISIBLE);
                updateCountdown(2);
            }
        }
        // Adapter and handler are built after the header, and both must exist before server
        // messages arrive, because onMessage posts to messageHandler without a null check.
        chatListAdapter = new ChatListAdapter(this, listview, userId, doctorId, orderId, threadId, userType, userIconUrl, userName);
        messageHandler = new MessageHandler(this);
        listview.setAdapter(chatListAdapter);
    }

    /**
     * Fills the doctor card, using userIconUrl and userName for the icon and name.
     */
    private void showDoctorInfo() {
        Glide.with(context).load(userIconUrl).into(doctorIcon);
        doctor_name.setText(userName);
        doctor_job.setText(doctorDepartment);
        doctor_room.setText(doctorHospital);
        doctor_ZhiC.setText(doctorTechnical);
        doctor_message.setText(doctorSpeciality);
    }

    /**
     * Built on the main thread in initChatViews, so its no-argument Handler constructor binds it
     * to the main looper and every case below runs on the UI thread.
     */
    class MessageHandler extends Handler {

        WeakReference<ChatActivity> activityRef;

        MessageHandler(ChatActivity activity) {
            activityRef = new WeakReference<ChatActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatActivity activity = activityRef.get();
            if (activity == null)
                return;
            switch (msg.what) {
                // Incoming message: acknowledges it with an update_read JSON for its message id,
                // then appends it; image messages also register their URL with the adapter.
                case 4369: {//收到新消息
                    doctorMsgLin.setVisibility(View.GONE);
                    IMMessage message = (IMMessage) msg.obj;
                    int messageId = message.getMessageId();
                    activity.imClient.sendToService(MessageJsonBuilder.buildUpdateReadJson(messageId, activity.userType));
                    if (chatListAdapter != null) {
                        chatListAdapter.addMessage(message);
                        int type = message.getType();
                        if (type == 2)
                            chatListAdapter.addImageUrl(message.getImageUrl());
                    }
                    break;
                }
                case 4368: {//消息发送成功
                    // obj is the Long boxed from the echoed msgid, the local id set when the
                    // message was created, so the adapter can mark that pending entry as sent.
                    long id = (long) msg.obj;
                    if (chatListAdapter != null)
                        chatListAdapter.onSendSuccess(id);
                    break;
                }
                case 4352: {//提问次数更新
                    // Reruns the countdown with the frequency onMessage just stored, which can
                    // close the chat when it drops to zero.
                    updateCountdown(3);
                    break;
                }
                case 1023:
                    chatListAdapter.notifyDataSetChanged();
                    activity.listview.setSelection(activity.lastPosition - 1);
                    break;

                case 1024:
                    chatListAdapter.notifyDataSetChanged();
                    activity.listview.setSelection(listview.getBottom());
                    break;

                // Posted for every list_heartbeat; fetches hours and minutes left, which arrive as
                // strings, and reruns the countdown, which closes the chat when both are zero.
                // Failures are ignored.
                case 24://获取剩余时间
                    ApiRequests.sendWebimCommand("get_spare_minuate", orderId).enqueue(new retrofit2.Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                String result = response.body().string();
                                Log.i("ImChat","剩余时间："+result);
                                JSONObject object = new JSONObject(result);
                                spareHourLeft = Integer.parseInt(object.getString("spare_hour"));
                                spareMinuteLeft = Integer.parseInt(object.getString("spare_minuate"));
                                updateCountdown(4);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {

                        }
                    });
                    break;
                // First reply from the other side in a waiting question: swaps the reminder for
                // the title bar and doctor card, and the imState change stops further 4096 posts.
                case 4096://收到回复后更新状态
                    imState = 1;
                    remindLin.setVisibility(View.GONE);
                    titleLin.setVisibility(View.VISIBLE);
                    doctorMsgLin.setVisibility(View.VISIBLE);
                    break;

            }
        }
    }

    /**
     * onClick handles the five buttons; the rest wires list, input, refresh and recording
     * behaviour.
     */
    private void bindListeners() {
        back.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        voiceBtnLin.setOnClickListener(this);
        photoBtnLin.setOnClickListener(this);
        galleryBtnLin.setOnClickListener(this);
        emojiBtnLin.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // Returning false leaves normal list scrolling intact; the touch only turns off
        // auto-scroll, collapses panels and hides the keyboard.
        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (chatListAdapter != null)
                    chatListAdapter.setAutoScroll(false);
                resetPanels();
                hideFacePanel();//点击消息列表时，隐藏FacePanel
                KeyboardUtils.hideKeyboard(getCurrentFocus());//点击消息列表时，隐藏软键盘
                return false;
            }
        });

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // showFacePanel makes the input unfocusable, so focus is restored here before the
                // keyboard is shown; the face panel is hidden 200 ms later, and showFacePanel
                // cancels that pending hide.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    KeyboardUtils.setKeyboardVisible(true);

                    if (isFacePanelShown()) {
                        panelLayout.postDelayed(hideFaceRunnable, 200);
                    }
                }
                resetPanels();
                if (chatListAdapter != null)
                    chatListAdapter.scrollToBottom();
                return false;
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Pull-to-refresh is enabled only when item 0 is first and its top sits at 0, so the
            // swipe gesture is only taken at the very top of the list.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (chatListAdapter != null)
                    chatListAdapter.setAutoScroll(false);
                boolean enable = false;
                if (listview != null && listview.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listview.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listview.getChildAt(0).getTop() == 0;

                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swiperereshlayout.setEnabled(enable);
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                doctorMsgLin.setVisibility(View.GONE);
            }
        });
        swiperereshlayout.setColorSchemeResources(android.R.color.darker_gray);
        // The spinner is stopped after a fixed 500 ms, whatever happens to loadRecords.
        swiperereshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (chatListAdapter != null)
                    chatListAdapter.loadRecords(threadId);
                Handler handler = new Handler();
                Runnable run = new Runnable() {
                    public void run() {
                        // 延迟500毫秒停止刷新
                        swiperereshlayout.setRefreshing(false);
                    }
                };
                handler.postDelayed(run, 500);
            }
        });

        // Starting a recording stops any voice playback; a finished recording is uploaded and sent
        // through sendAudio.
        audioRecordButton.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
            @Override
            public void onRecordStart() {
                if (chatListAdapter != null)
                    chatListAdapter.stopVoice();
            }

            @Override
            public void onRecordFinished(float audioTime, String filePath) {
                sendAudio(audioTime, filePath);
            }
        });
    }

    //语音消息
    protected void sendAudio(final float audioTime, String filePath) {
        doctorMsgLin.setVisibility(View.GONE);

        final File destFile = new File(filePath);
        SharedPrefs.getToken(this);
        final IMMessage message = new IMMessage(5, filePath, null, audioTime, getCurrentTime(), true);
        final Long id = message.getId();
        ApiRequests.uploadChatImage(userId, doctorId, "audio_upload", "webim_audio", destFile).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String s = response.body().string();
                    JSONObject result = new JSONObject(s);
                    Log.i("chat", result.toString());
                    String audioUrl = result.getString("thumb_name");
                    JSONObject audio = new JSONObject();
                    audio.put("audiopath", audioUrl);
                    audio.put("audiowidth", audioTime);
                    String jsonToSend = MessageJsonBuilder.buildSendMessageJson(id, userType, userId, doctorId, chatType, orderId, 3, threadId, audio.toString());
                    imClient.sendToService(jsonToSend);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(ChatActivity.this, "网络连接错误！", Toast.LENGTH_SHORT).show();
            }
        });

        if (chatListAdapter != null) {
            chatListAdapter.addPendingMessage(message);
        }
    }

    /**
     * Builds a path under image_data in FileUtils.baseDir named by the current millisecond; a
     * failure to create the directory is only logged, and two calls in the same millisecond get
     * the same name.
     */
    private String createImageFile() {
        String fileName = "";
        String imgPath = FileUtils.baseDir + "image_data/";
        try {
            FileUtils.createDir(imgPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        fileName = imgPath + System.currentTimeMillis() + ".png";
        return fileName;
    }

    private void openCamera() {
        int checkCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int checkExternalPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (checkCameraPermission == PackageManager.PERMISSION_GRANTED && checkExternalPermission == PackageManager.PERMISSION_GRANTED) {
            if (isSdCardMounted()) {
                photoUri = Uri.fromFile(photoFile);
                if (Build.VERSION.SDK_INT >= 24)
                    photoUri = FileProvider.getUriForFile(this, "com.velleto.gyy.provider", photoFile);
                ImagePickerUtils.takePhoto(this, photoUri, 161);
            } else {
                showToast("设备没有SD卡！");
            }
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                showToast("您已经拒绝过一次");
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        }
    }

    //相册
    private void openGallery() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
        } else {
            ImagePickerUtils.openAlbum(this, 160);
        }
    }

    /**
     * After focus is requested, the keyboard is shown for whatever view getCurrentFocus returns.
     */
    public void focusEditText(Activity context, EditText edittext) {
        edittext.setFocusable(true);
        edittext.setFocusableInTouchMode(true);
        edittext.requestFocus();
        KeyboardUtils.showKeyboard(getCurrentFocus());
    }

    /**
     * Classifies by substring tests on the raw string, and earlier branches win: any text
     * containing fromMsg counts as chat traffic even if it also holds a later keyword, and a login
     * string counts only without fromMsg.
     */
    @Override
    public void onMessage(String custMsg) throws JSONException {
        JSONObject customMsg = MessageJsonBuilder.parseJson(custMsg);
        if (custMsg.contains("login") && !custMsg.contains("fromMsg")) {
            String s_id = customMsg.getString("thread_id");
            threadId = Integer.parseInt(s_id);
        } else if (custMsg.contains("fromMsg")) {
            String s_usertype = customMsg.getString("usertype");
            String s_kind = customMsg.getString("kind");
            String s_messageid = customMsg.getString("messageid");
            int senderType = Integer.parseInt(s_usertype);
            int kind = Integer.parseInt(s_kind);
            int messageId = Integer.parseInt(s_messageid);
            int messageOrderId = Integer.parseInt(customMsg.getString("order_id"));
            // Messages from the other side are taken only for this order; any message from this
            // side's user type counts as the echo of a send, whatever its order id.
            if (senderType != userType && orderId == messageOrderId) {
                if (imState == 0 && chatType == 2) {
                    messageHandler.obtainMessage(4096, messageId).sendToTarget();
                }
                String addTime = customMsg.getString("add_time");
                IMMessage chatMsgEntity = null;
                // kind 1 is text, 2 an image URL, and 3 audio whose data is itself a JSON string
                // holding audiopath and audiowidth.
                switch (kind) {
                    case 1:
                        String msg = customMsg.getString("data");
                        chatMsgEntity = new IMMessage(messageId, 0, msg, addTime);
                        break;
                    case 2:
                        String url = customMsg.getString("data");
                        chatMsgEntity = new IMMessage(messageId, 2, url, null, addTime);
                        break;
                    case 3:
                        JSONObject dataObj = new JSONObject(customMsg.getString("data"));
                        String audiopath = dataObj.getString("audiopath");
                        float audiowidth = Float.parseFloat(dataObj.getString("audiowidth"));
                        chatMsgEntity = new IMMessage(messageId, userType, 4, null, audiopath, audiowidth, addTime, false);
                        break;
                }
                messageHandler.obtainMessage(4369, chatMsgEntity).sendToTarget();
            } else if (senderType == userType) {
                // msgid is the local id this client put in the sent JSON, parsed as long to match
                // IMMessage.getId.
                long msgId = Long.parseLong(customMsg.getString("msgid"));
                messageHandler.obtainMessage(4368, msgId).sendToTarget();
                Log.i("chat", "消息发送成功！");
                //第一次回复时进行消息推送
                Object firstPush = MyApplication.popCache("firstPush", true);
                if (firstPush != null) {
                    Boolean b = (Boolean) firstPush;
                    if (b) {
                        Log.i("chat", "第一次回复消息，进行消息推送");
                        if (chatType == 1 && orderId == 0) {
                            if (userType == 0)
                                ApiRequests.notifyDoctorUpdate(orderId, userId, doctorId);
                            else
                                ApiRequests.notifyDoctorUpdate(orderId, userId, doctorId);
                        }
                    }
                }
                // The doctor side keeps sending update_question after confirmed sends until a
                // reply containing "success" clears firstReply.
                if (userType == 1) {
                    if (firstReply) {
                        ApiRequests.sendWebimCommand("update_question", orderId).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                String string = null;
                                try {
                                    string = response.body().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (string != null && string.contains("success"))
                                    firstReply = false;
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {

                            }
                        });
                    }
                }
            }
        } else if (custMsg.contains("result_code")) {
            customMsg.getString("err_code_des");
        } else if (custMsg.contains("update_read")) {
        } else if (custMsg.contains("list_heartbeat")) {
            // Each heartbeat list makes the handler refresh the remaining time.
            messageHandler.obtainMessage(24).sendToTarget();
        } else if (custMsg.contains("question_frequency")) {
            // frequency is stored for any order id, but the countdown is refreshed only when the
            // id matches this chat's order.
            frequency = Integer.parseInt(customMsg.getString("frequency"));
            int id = Integer.parseInt(customMsg.getString("order_id"));
            if (id == orderId) {
                messageHandler.obtainMessage(4352).sendToTarget();
            }
        } else if (custMsg.contains("error")) {
            int errorCode = Integer.parseInt(customMsg.getString("code"));
            switch (errorCode) {
                case 104:
                    break;
            }
        }
    }

    /**
     * type 0 is a user exit (back key or back button); 1 (time used up) and 3 (questions used up)
     * come from updateCountdown. Example: backUrl "/x" and pageNumber 1 give the result extra
     * "javascript:Prompt_Jump('/x', 1)"; when no branch sets url, concatenation gives
     * "javascript:null".
     */
    protected void closeOrder(int type) {
        if (chatType == 2) {
            // Only closes that come from the countdown tell the server to update the question
            // state; the reply is ignored.
            if (type != 0) {
                ApiRequests.sendWebimCommand("update_question_state", orderId).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
            }
        }

        // Stops playback, scrolling and the IM service before finishing; onDestroy does the same
        // steps again afterwards.
        if (chatListAdapter != null) {
            chatListAdapter.stopVoice();
            chatListAdapter.cancelScrollTask();
        }
        if (serviceIntent != null)
            stopService(serviceIntent);
        String url = null;
        Log.i("chat", type + "关闭订单，销毁调用");
        if (chatType == 1) {
            // Type 1 chats jump back only when leaving a chat with a nonzero order id and a
            // non-empty backUrl.
            if (orderId != 0 && type == 0 && !backUrl.equals("")) {
                url = "Prompt_Jump('" + backUrl + "', " + pageNumber + ")";
                Log.i("chat", "调用url" + backUrl);
            }
        } else if (chatType == 2) {
            String alertUrl = "";
            if (type == 0) {//返回
                alertUrl = backUrl;
                if (!alertUrl.equals("")) {
                    url = "Prompt_Jump('" + alertUrl + "', " + pageNumber + ")";
                    Log.i("chat", "调用url" + alertUrl);
                }
            } else {
                // Any non-zero close type in a type 2 chat jumps to endUrl instead of backUrl.
                alertUrl = endUrl;
                if (!alertUrl.equals("")) {
                    url = "Prompt_Jump('" + alertUrl + "', " + pageNumber + ")";
                    Log.i("chat", "调用url" + alertUrl);
                }
            }
        }
        Intent intent = new Intent();
        intent.putExtra("url", "javascript:" + url);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * One shared instance, so showFacePanel can cancel a pending delayed hide with
     * removeCallbacks.
     */
    private Runnable hideFaceRunnable = new Runnable() {
        @Override
        public void run() {
            hideFacePanel();
        }
    };

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Clears every dot, then selects the one at the page's position; this relies on one dot
         * per page, added in order by initFacePager.
         */
        @Override
        public void onPageSelected(int pageIndex) {
            for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
                mDotsLayout.getChildAt(i).setSelected(false);
            }

            mDotsLayout.getChildAt(pageIndex).setSelected(true);
        }
    }

    /**
     * Does nothing when the panel has no layout params or the height is unchanged, which avoids a
     * needless relayout.
     */
    public void setLayoutHeight(int height) {
        ViewGroup.LayoutParams layoutParams = panelLayout.getLayoutParams();
        if (layoutParams == null || layoutParams.height == height)
            return;

        layoutParams.height = height;
        panelLayout.setLayoutParams(layoutParams);
    }

    /**
     * Restores ADJUST_RESIZE so the keyboard resizes the window again once the panel is gone.
     */
    public void hideFacePanel() {
        if (panelLayout.getVisibility() != View.GONE) {
            panelLayout.setVisibility(View.GONE);
            KeyboardUtils.setSoftInputMode(this, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * The input is made unfocusable so taps do not bring the keyboard back, a pending hide is
     * cancelled, and ADJUST_NOTHING is set before the panel appears so the window is not resized
     * while the keyboard closes.
     */
    public void showFacePanel() {
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.requestFocus();
        panelLayout.removeCallbacks(hideFaceRunnable);
        KeyboardUtils.setSoftInputMode(this, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        panelLayout.setVisibility(View.VISIBLE);
        KeyboardUtils.hideKeyboard(getCurrentFocus());

    }

    public boolean isFacePanelShown() {
        return panelLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void initData() {
    }

    @Override
    protected void loadData() {
    }

    //获取表情内容
    private void loadFaceNames() {
        try {
            faceNames = new ArrayList<>();
            String[] names = getAssets().list("face/png");
            for (int i = 0; i < names.length; i++) {
                faceNames.add(names[i]);
            }
            faceNames.remove("emotion_del_normal.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取表情页数
    private int getFacePageCount() {
        int size = faceNames.size();
        return size % (faceColumns * faceRows - 1) == 0 ? size / (faceColumns * faceRows - 1) : size / (faceColumns * faceRows - 1) + 1;
    }

    //初始化表情ViewPager
    private void initFacePager() {
        for (int i = 0; i < getFacePageCount(); i++) {
            facePages.add(createFacePage(i));
            ViewGroup.LayoutParams dotParams = new ViewGroup.LayoutParams(20, 20);
            mDotsLayout.addView(createDotView(i), dotParams);
        }
        FaceVPAdapter adapter = new FaceVPAdapter(facePages);
        viewPager.setAdapter(adapter);
        mDotsLayout.getChildAt(0).setSelected(true);
    }

    /**
     * Backspace for the emoji panel: does nothing on empty text or with the cursor at 0, deletes a
     * selected range, deletes a whole 29-character tag that ends at the cursor, and otherwise
     * deletes one character.
     */
    private void deleteFace() {
        if (editText.getText().length() == 0) {
            return;
        }
        int finish = Selection.getSelectionEnd(editText.getText());
        int start = Selection.getSelectionStart(editText.getText());
        if (finish > 0) {
            if (finish == start) {
                if (isFaceAtCursor(finish)) {
                    editText.getText().delete(finish - "#[face/png/f_static_000.png]#".length(), finish);
                } else {
                    editText.getText().delete(finish - 1, finish);
                }
            } else {
                editText.getText().delete(start, finish);
            }
        }
    }

    /**
     * Order matters: the Intent data feeds the service, pages and header; face names must exist
     * before the pager; and the adapter must exist before listeners that use it.
     */
    @Override
    protected void initView() {
        initIntentData();//解析传递过来的参数
        startImService();//开启即时通讯服务
        loadFaceNames();//加载表情
        initFacePager();//初始化表情面板
        initChatViews();//初始化聊天视图
        bindListeners();//绑定监听事件
        KeyboardUtils.observeKeyboard(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat;
    }

    /**
     * Hides only the voice and emoji sub-panels and resets their icons; the surrounding
     * panelLayout keeps its visibility.
     */
    public void resetPanels() {
        voiceLin.setVisibility(View.GONE);
        emojiLin.setVisibility(View.GONE);
        voiceBtn.setImageResource(R.drawable.voice_normal);
        emojiBtn.setImageResource(R.drawable.express_normal);
    }

    @Override
    public void onResume() {
        super.onResume();
        resetPanels();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_back:
                closeOrder(0);
                break;
            case R.id.new_sendBtn:
                // Trimmed text is sent only when non-empty; the input is cleared in both cases.
                String content = editText.getText().toString().trim();
                if (!content.isEmpty())
                    sendText(content);
                else {
                    Toast.makeText(this, "发送的内容不能为空！", Toast.LENGTH_SHORT).show();
                }
                editText.setText("");
                break;
            // Without RECORD_AUDIO the permission is requested with code 5 and the panel stays
            // closed, so the user must tap again after granting.
            case R.id.voiceLin:
                if (chatListAdapter != null)
                    chatListAdapter.scrollToBottom();
                int checkRecordPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
                if (checkRecordPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 5);
                } else {
                    Log.i("ImChat", "权限已允许！");
                    resetPanels();
                    // A second tap while the voice panel is showing switches back to the keyboard,
                    // with the panel hidden after 200 ms.
                    if (selectedPanel == 1) {
                        if (isFacePanelShown()) {
                            focusEditText(this, editText);
                            panelLayout.postDelayed(hideFaceRunnable, 200);
                            break;
                        }
                        showFacePanel();
                        voiceBtn.setImageResource(R.drawable.voice_select);
                        voiceLin.setVisibility(View.VISIBLE);

                    } else {
                        selectedPanel = 1;
                        showFacePanel();
                        voiceBtn.setImageResource(R.drawable.voice_select);
                        voiceLin.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.photoLin:
                if (chatListAdapter != null)
                    chatListAdapter.scrollToBottom();
                openCamera();
                break;
            case R.id.galleryLin:
                if (chatListAdapter != null)
                    chatListAdapter.scrollToBottom();
                openGallery();
                break;
            // Same toggle as voice for selectedPanel 3; when the panel is already open, its
            // sub-panels are reset first, so moving from voice to emoji shows only the emoji grid.
            case R.id.emojiLin:
                if (chatListAdapter != null)
                    chatListAdapter.scrollToBottom();
                if (isFacePanelShown())
                    resetPanels();
                if (selectedPanel == 3) {
                    if (isFacePanelShown()) {
                        focusEditText(this, editText);
                        panelLayout.postDelayed(hideFaceRunnable, 200);
                    } else {
                        showFacePanel();
                        emojiBtn.setImageResource(R.drawable.express_select);
                        emojiLin.setVisibility(View.VISIBLE);
                    }
                } else {
                    selectedPanel = 3;
                    showFacePanel();
                    emojiBtn.setImageResource(R.drawable.express_select);
                    emojiLin.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Both paths decode a sampled bitmap, rotate it using the source path, save it under a fresh
     * createImageFile name and send that copy; nothing is sent when a file is missing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 160://相册
                    if (isSdCardMounted()) {
                        Uri uri = data.getData();
                        String imgPath = FileUtils.getPathFromUri(getApplicationContext(), uri);
                        File img = new File(imgPath);
                        if (img.exists()) {
                            String savedPath = createImageFile();
                            Bitmap bitmap = BitmapFileUtils.decodeSampledBitmap(imgPath);
                            bitmap = BitmapFileUtils.rotateBitmap(bitmap, imgPath);
                            FileUtils.saveBitmap(bitmap, savedPath);
                            File file = new File(savedPath);
                            if (file.exists()) {
                                sendImage(file, savedPath);
                            }
                        }
                    } else {
                        showToast("设备没有SD卡！");
                    }
                    break;
                case 161://拍照
                    // photoFile is the fixed path named when the activity was created, so this
                    // branch reads whatever the camera last wrote there.
                    if (photoFile.exists()) {
                        String savedPath = createImageFile();
                        Bitmap bitmap = BitmapFileUtils.decodeSampledBitmap(photoFile.getPath());
                        bitmap = BitmapFileUtils.rotateBitmap(bitmap, photoFile.getPath());
                        FileUtils.saveBitmap(bitmap, savedPath);
                        File file = new File(savedPath);
                        if (file.exists()) {
                            sendImage(file, savedPath);
                        }
                    }
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Any cancelled request, camera or album, shows the same toast.
            Toast.makeText(this, "操作取消", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same cleanup as closeOrder, plus cancelling the timer before the base class tears down.
     */
    @Override
    public void onDestroy() {
        if (chatListAdapter != null) {
            chatListAdapter.stopVoice();
            chatListAdapter.cancelScrollTask();
        }
        if (serviceIntent != null) {
            stopService(serviceIntent);
        }
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Back goes through closeOrder(0), so the result URL is set before finishing; returning true
     * stops the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeOrder(0);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only an empty result array, as when the request is interrupted, shows a warning; a
            // grant or denial does nothing else here.
            case 5: {//录音权限
                if (grantResults.length <= 0) {
                    Log.i("ImChat", "录音权限返回222");
                    Toast.makeText(this, "请开启应用录音权限", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case 3: {//相机权限
                // Only the first result, CAMERA, is checked before the camera is launched the same
                // way as in openCamera.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isSdCardMounted()) {
                        photoUri = Uri.fromFile(photoFile);
                        if (Build.VERSION.SDK_INT >= 24) {
                            photoUri = FileProvider.getUriForFile(this, "com.velleto.gyy.provider", photoFile);
                        }
                        ImagePickerUtils.takePhoto(this, photoUri, 161);
                    } else {
                        showToast("设备没有SD卡！");
                    }
                } else {
                    showToast("请允许打开相机！！");
                }
            }
            break;
            case 4: {//存储权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImagePickerUtils.openAlbum(this, 160);
                } else {
                    showToast("请允许打操作SDCard！！");
                }
            }
        }
    }
}
