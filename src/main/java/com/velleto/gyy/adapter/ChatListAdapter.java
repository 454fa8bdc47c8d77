/*
 * Feeds a ListView with chat rows of six types: own or other-party text, image and voice. The
 * constructor derives voice bubble widths from screen width and starts the first history load;
 * loadRecords fetches pages, and parseHistory prepends each page to messages and rebuilds the
 * image lists the full-screen viewer uses. Messages awaiting send confirmation enter through
 * addPendingMessage, where onSendSuccess marks them sent or a 10-second timer marks them failed.
 * playingVoiceId is both a list position and the playing icon's view id, and it links the voice
 * binders with stopVoice.
 */
package com.velleto.gyy.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.bumptech.glide.Glide;
import com.velleto.gyy.R;
import com.velleto.gyy.bean.IMMessage;
import com.velleto.gyy.im.IMManager;
import com.velleto.gyy.im.ImageViewActivity;
import com.velleto.gyy.utils.BitmapFileUtils;
import com.velleto.gyy.utils.DateUtils;
import com.velleto.gyy.utils.EmojiUtils;
import com.velleto.gyy.utils.FileUtils;
import com.velleto.gyy.utils.MessageJsonBuilder;
import com.velleto.gyy.utils.api.ApiRequests;
import com.velleto.gyy.view.BubbleImageView;
import com.velleto.gyy.view.CircleImageView;
import com.velleto.gyy.view.LoadingDialog;
import com.velleto.gyy.web_plugin.AudioPlayer;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单聊使用的Adapter,消息分为6种类型
 */
@SuppressLint("UseSparseArrays")
public class ChatListAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, load images and start the image viewer, and in stopVoice to find the
     * playing voice icon by id.
     */
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Scrolled through setSelection after history loads and new messages.
     */
    private ListView listView;
    /**
     * Its widthPixels drives the voice bubble range and the maximum widths of text bubbles.
     */
    private DisplayMetrics displayMetrics;// 屏幕密度对象
    private WindowManager windowManager;

    /**
     * Rows in display order, oldest first; a list position is an index here. History pages are
     * inserted at the front, so every earlier position shifts by the page size.
     */
    private List<IMMessage> messages; // 消息集合
    private Handler handler; // 延迟滚动使用
    /**
     * Sent with doctorId and orderId in the first history request only.
     */
    private int userId;
    /**
     * True after the first load and after addMessage, false after an older page is prepended.
     * While it is false, a finished image load scrolls to the bottom only for the last row.
     */
    private boolean autoScroll = true; // 是否自动滚动到底部

    /**
     * One entry per image row, in list order, using the local path when the message has one;
     * passed whole to ImageViewActivity.
     */
    private ArrayList<String> imageUrls = new ArrayList<>(); // 图片地址数组
    /**
     * Maps a list position to that image's index in imageUrls; for rows [text, image, text, image]
     * it holds {1=0, 3=1}.
     */
    private HashMap<Integer, Integer> imageIndexes = new HashMap<>(); // 图片索引
    /**
     * The messageid of the last element of the latest history array; loadRecords sends it as the
     * cursor for the next older page.
     */
    private String lastMessageId; // 上一条消息ID
    /**
     * Row count of the latest parsed page. Rows below this index are marked acknowledged, and the
     * list is reselected at this index.
     */
    private int messageCount; // 本次加载的消息数
    private int orderId;
    /**
     * Kept as a string so parseHistory can compare it with each record's usertype text; the value
     * "0" also chooses which read flag applies.
     */
    private String userType;
    private String headIconUrl;
    private String doctorName;

    /**
     * Messages awaiting confirmation, keyed by IMMessage.getId(). onSendSuccess removes an entry,
     * but a timeout does not.
     */
    private Map<Long, IMMessage> pendingMessages = new HashMap<>(); // 发送消息队列
    /**
     * Holds only the latest timer; each addPendingMessage replaces it, while earlier timers keep
     * running to their finish.
     */
    private CountDownTimer sendTimeout; // 有个发送消息超时的时间
    private int maxBubbleWidth, minBubbleWidth; // 语音气泡
    /**
     * List position of the row whose voice is playing, or -1 when none is. The same number is set
     * as the icon's view id so stopVoice can find it.
     */
    private int playingVoiceId = -1; // 正在执行语音动画的View的id号
    /**
     * The animation restarted when the playing row is bound again.
     */
    AnimationDrawable voiceAnimation;

    private boolean listEnded = true;
    /**
     * While true, loadRecords uses the initial history request and parseHistory scrolls to the
     * bottom. parseHistory sets it false only after a non-empty page.
     */
    private boolean firstLoad = true; // 初次加载

    /**
     * new Handler() attaches to the constructing thread's Looper, so the delayed scrolls run on
     * that thread. The first history request is queued before the constructor returns.
     */
    public ChatListAdapter(Activity activity, ListView listView, int userId, int doctorId, int orderId, int threadId, int userType, String headIconUrl, String doctorName) {
        this.activity = activity;
        this.listView = listView;
        this.userId = userId;
        this.doctorId = doctorId;
        this.orderId = orderId;
        this.threadId = threadId;
        this.userType = String.valueOf(userType);
        this.headIconUrl = headIconUrl;
        this.doctorName = doctorName;
        messages = new ArrayList<>();
        handler = new Handler();
        inflater = LayoutInflater.from(activity);

        windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Voice bubbles start at 15% and scale with 50% of screen width; a 720-pixel screen gives
        // max 360 and min 108.
        maxBubbleWidth = (int) (displayMetrics.widthPixels * 0.5f);// 最长气泡的宽度
        minBubbleWidth = (int) (displayMetrics.widthPixels * 0.15f);// 最短气泡的宽度

        // The argument is ignored here: firstLoad is still true, so loadRecords uses the initial
        // request, which takes no thread id.
        loadRecords(-1);
    }

    /**
     * Views of another party's text row; ButterKnife.bind fills the annotated fields through the
     * matching _ViewBinding class.
     */
    public class FromUserMsgViewHolder {
        @BindView(R.id.fromMsg_doctorName)
        TextView doctor_name;
        @BindView(R.id.tb_other_user_icon)
        CircleImageView headicon;
        @BindView(R.id.chat_time)
        TextView chat_time;
        @BindView(R.id.content)
        TextView content;

        public FromUserMsgViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Fills another party's text row with the avatar from headIconUrl, the doctorName text, the
     * time label, and then the message text with emoji spans.
     */
    private void bindFromMessage(final FromUserMsgViewHolder holder, IMMessage entity, final int position) {
        //绑定头像
        Glide.with(activity).load(headIconUrl).into(holder.headicon);
        // 绑定医生名字
        holder.doctor_name.setText(doctorName);
        // 绑定时间
        bindTime(holder.chat_time, entity, position);
        // 绑定内容
        String content = entity.getUserContent();
        // Inserts face/png/ after every "#[", e.g. "ok #[a]" becomes "ok #[face/png/a]", before
        // EmojiUtils turns the tokens into spans.
        if (content.contains("#[")) {
            content = content.replace("#[", "#[face/png/");
        }
        SpannableStringBuilder spanText = EmojiUtils.buildEmojiText(activity, holder.content, content);
        // The other party's text is capped at 60% of screen width; own text is capped at 70%.
        holder.content.setMaxWidth((int) (displayMetrics.widthPixels * 0.6f));
        holder.content.setText(spanText);
    }

    public class ToUserMsgViewHolder {

        @BindView(R.id.mychat_time)
        TextView chat_time;
        @BindView(R.id.mycontent)
        TextView content;
        @BindView(R.id.send_progress)
        ProgressBar sending;
        @BindView(R.id.send_fail)
        ImageView send_fail;

        public ToUserMsgViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Uses the same text handling as the other party's rows, plus the send status icons.
     */
    private void bindToMessage(final ToUserMsgViewHolder holder, IMMessage entity, final int position) {
        bindTime(holder.chat_time, entity, position);
        String content = entity.getUserContent();
        // isresponse is checked before isfail, so a message that timed out and was confirmed later
        // shows as sent.
        if (entity.isIsresponse()) {//发送成功：
            holder.sending.setVisibility(View.GONE);
            holder.send_fail.setVisibility(View.GONE);
        } else if (entity.isIsfail()) {//发送失败，隐藏转圈条，显示失败标签
            holder.sending.setVisibility(View.GONE);
            holder.send_fail.setVisibility(View.VISIBLE);
        } else {//发送中
            holder.sending.setVisibility(View.VISIBLE);
            holder.send_fail.setVisibility(View.GONE);
        }
        if (content.contains("#[")) {
            content = content.replace("#[", "#[face/png/");
        }
        SpannableStringBuilder spanText = EmojiUtils.buildEmojiText(activity, holder.content, content);
        holder.content.setMaxWidth((int) (displayMetrics.widthPixels * 0.7f));
        holder.content.setText(spanText);
    }

    /**
     * target keeps a strong reference to the Picasso Target, which Picasso holds only weakly, so
     * the callback stays alive until it fires.
     */
    public class FromUserImageViewHolder {
        @BindView(R.id.tb_other_user_icon)
        CircleImageView headicon;
        @BindView(R.id.chat_time)
        TextView chat_time;
        @BindView(R.id.fromImage_doctorName)
        TextView doctor_name;
        @BindView(R.id.content)
        BubbleImageView image_Msg;
        Target target;

        public FromUserImageViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Shows another party's image as a thumbnail and opens the full image list on click.
     */
    private void bindFromImage(final FromUserImageViewHolder holder, IMMessage entity, final int position) {
        //绑定头像
        Glide.with(activity).load(headIconUrl).into(holder.headicon);
        // 绑定医生名字
        holder.doctor_name.setText(doctorName);
        // 绑定时间
        bindTime(holder.chat_time, entity, position);
        //绑定图片
        String imgUrl = entity.getImageUrl() == null ? "" : entity.getImageUrl();//网络地址
        String thumbUrl = null;
        if (!imgUrl.equals("")) {
            // Builds the thumbnail URL by inserting "_sm" before any dot in the last six
            // characters, so "img/p123.jpg" becomes "img/p123_sm.jpg". A URL shorter than six
            // characters makes substring throw; an empty URL leaves thumbUrl null.
            thumbUrl = imgUrl.substring(0, (imgUrl.length() - 6)) + imgUrl.substring((imgUrl.length() - 6)).replace(".", "_sm.");
        }
        // The tag records which position this recycled ImageView shows now; the load callback
        // compares it to drop a bitmap meant for an earlier binding.
        holder.image_Msg.setTag(position);
        if (position == (Integer) holder.image_Msg.getTag()) {
            Log.i("xlyh", "接收到的图片缩略图地址：" + thumbUrl);
            // With a Target, Picasso hands the placeholder to onPrepareLoad, which ignores it. The
            // view therefore changes only in onBitmapLoaded, and a failed load leaves it as it
            // was.
            Picasso.with(activity).load(thumbUrl).placeholder(R.drawable.photo_net_left).into(holder.target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (position != (Integer) holder.image_Msg.getTag()) return;
                    holder.image_Msg.setBubbleImage(bitmap, R.drawable.left_bubble);
                    // Scrolls when autoScroll is on, and also for the last row, so late images at
                    // the bottom stay in view; when both hold, two scrolls are queued.
                    if (autoScroll) {
                        scrollToBottom();
                    }
                    if (position == messages.size() - 1) {
                        scrollToBottom();
                    }
                }

                @Override
                public void onBitmapFailed(Drawable drawable) {
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {
                }
            });
        }
        // Stops any playing voice, then opens the viewer with every image URL and this row's index
        // in that list, taken from imageIndexes.
        holder.image_Msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVoice();
                Intent intent = new Intent(activity, ImageViewActivity.class);
                intent.putStringArrayListExtra("images", imageUrls);
                intent.putExtra("clickedIndex", imageIndexes.get(position));
                activity.startActivity(intent);
            }
        });
    }

    public class ToUserImgViewHolder {
        @BindView(R.id.mychat_time)
        TextView chat_time;
        @BindView(R.id.mycontent)
        BubbleImageView image_Msg;
        Target target;
        @BindView(R.id.send_progress)
        ProgressBar sending;
        @BindView(R.id.send_fail)
        ImageView send_fail;

        public ToUserImgViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Own image rows show the local file when the message has one and the remote thumbnail
     * otherwise; send status works as in bindToMessage.
     */
    private void bindToImage(final ToUserImgViewHolder holder, IMMessage entity, final int position) {
        bindTime(holder.chat_time, entity, position);
        if (entity.isIsresponse()) {//发送成功：
            holder.sending.setVisibility(View.GONE);
            holder.send_fail.setVisibility(View.GONE);
        } else if (entity.isIsfail()) {//发送失败，隐藏转圈条，显示失败标签
            holder.sending.setVisibility(View.GONE);
            holder.send_fail.setVisibility(View.VISIBLE);
        } else {//发送中
            holder.sending.setVisibility(View.VISIBLE);
            holder.send_fail.setVisibility(View.GONE);
        }
        //绑定图片
        final String imgPath = entity.getImageLocal();//本地地址
        final String imgUrl = entity.getImageUrl();//网络地址
        String thumbUrl = null;
        // With neither a local path nor a URL, thumbUrl stays null. The thumbnail suffix rule is
        // the same as for the other party's images.
        if (imgUrl != null) {
            thumbUrl = imgUrl.substring(0, (imgUrl.length() - 6)) + imgUrl.substring((imgUrl.length() - 6)).replace(".", "_sm.");
        }
        holder.image_Msg.setTag(position);
        if (position == (Integer) holder.image_Msg.getTag()) {
            if (imgPath != null) {
                // The local file is decoded on each bind, on the calling thread.
                holder.image_Msg.setBubbleImage(BitmapFileUtils.decodeSampledBitmap(imgPath), R.drawable.right_bubble);
            } else {
                Picasso.with(activity).load(thumbUrl).placeholder(R.drawable.photo_net_right).into(holder.target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        if (position != (Integer) holder.image_Msg.getTag()) return;
                        holder.image_Msg.setBubbleImage(bitmap, R.drawable.right_bubble);
                        if (autoScroll) {
                            scrollToBottom();
                        }
                        if (position == messages.size() - 1) {
                            scrollToBottom();
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable drawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable drawable) {
                    }
                });
            }
        }
        holder.image_Msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVoice();
                Intent intent = new Intent(activity, ImageViewActivity.class);
                intent.putStringArrayListExtra("images", imageUrls);
                intent.putExtra("clickedIndex", imageIndexes.get(position));
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Views of another party's voice row, including the unread marker.
     */
    public class FromUserVoiceViewHolder {
        @BindView(R.id.tb_other_user_icon)
        CircleImageView headicon;
        @BindView(R.id.chat_time)
        TextView chat_time;
        @BindView(R.id.fromVoice_doctorName)
        TextView doctor_name;
        @BindView(R.id.voice_receiver_image)
        LinearLayout voice_group;
        @BindView(R.id.id_receiver_recorder_anim)
        ImageView voice_anim;
        @BindView(R.id.receiver_voice_unread)
        ImageView receiver_voice_unread;

        public FromUserVoiceViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Sizes the bubble by voice time, shows the unread marker, and restores the animation if this
     * row is the one playing. On click it sends a read receipt and plays the voice.
     */
    private void bindFromVoice(final FromUserVoiceViewHolder holder, final IMMessage entity, final int position) {
        //绑定头像
        Glide.with(activity).load(headIconUrl).into(holder.headicon);

        // 绑定医生名字
        holder.doctor_name.setText(doctorName);

        // 绑定时间
        bindTime(holder.chat_time, entity, position);
        // 绑定音频长度(改变宽度)
        ViewGroup.LayoutParams layoutParams = holder.voice_group.getLayoutParams();
        // Width grows by maxBubbleWidth/60 per unit of voice time; with max 540 and min 162, a
        // time of 10 gives 162 + 9 × 10 = 252 pixels.
        int width = (int) (minBubbleWidth + (maxBubbleWidth / 60f) * entity.getUserVoiceTime());
        layoutParams.width = width;
        holder.voice_group.setLayoutParams(layoutParams);
        // 绑定声音图标
        boolean flag = entity.isIsread();
        Log.i("xlyh", "接收到语音消息已读标记：" + flag);
        if (flag) {
            holder.receiver_voice_unread.setVisibility(View.GONE);
        } else {
            holder.receiver_voice_unread.setVisibility(View.VISIBLE);
        }
        //播放动画
        holder.voice_anim.setId(position);
        if (position == playingVoiceId) {
            holder.voice_anim.setBackgroundResource(R.drawable.voice_static_left);
            holder.voice_anim.setBackgroundResource(R.drawable.voice_receive);
            voiceAnimation = (AnimationDrawable) holder.voice_anim.getBackground();
            voiceAnimation.start();
        } else {
            holder.voice_anim.setBackgroundResource(R.drawable.voice_static_left);
        }
        holder.voice_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local read flag and the receipt carrying messageId and userType go out
                // before playback, even when no audio can be found.
                entity.setIsread(true);
                //向服务端回执，已读该语音消息
                String playStatusJson = MessageJsonBuilder.buildPlayStatusJson(String.valueOf(entity.getMessageId()), String.valueOf(entity.getUserType()));
                IMManager.getInstance().sendToService(playStatusJson);

                holder.receiver_voice_unread.setVisibility(View.GONE);

                holder.voice_anim.setBackgroundResource(R.drawable.voice_static_left);
                // stopVoice has to run before playingVoiceId is set; otherwise it would reset this
                // row instead of the previous one.
                stopVoice();
                playingVoiceId = holder.voice_anim.getId();
                holder.voice_anim.setBackgroundResource(R.drawable.voice_receive);
                AnimationDrawable voiceAnimation = (AnimationDrawable) holder.voice_anim.getBackground();
                voiceAnimation.start();

                // Prefers the local file when its path is set and the file exists, and otherwise
                // the remote URL; if both are missing the path is an empty string.
                String voicePath = entity.getUserVoicePath() == null ? "" : entity.getUserVoicePath();
                File file = new File(voicePath);
                if (voicePath.equals("") || !FileUtils.exists(file)) {
                    voicePath = entity.getUserVoiceUrl() == null ? "" : entity.getUserVoiceUrl();
                }

                if (voicePath != null && !voicePath.isEmpty()) {
                    // On completion, the playing id is cleared and the static icon is restored.
                    AudioPlayer.play(activity, voicePath, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            playingVoiceId = -1;
                            holder.voice_anim.setBackgroundResource(R.drawable.voice_static_left);
                        }
                    });
                } else {
                    Toast.makeText(activity, "文件丢失！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Views of an own voice row; voice_anim is the playing icon.
     */
    public class ToUserVoiceViewHolder {
        @BindView(R.id.mychat_time)
        TextView chat_time;
        @BindView(R.id.voice_group)
        LinearLayout voice_group;
        @BindView(R.id.mycontent)
        ImageView voice_anim;
        @BindView(R.id.send_progress)
        ProgressBar sending;
        @BindView(R.id.send_fail)
        ImageView send_fail;

        public ToUserVoiceViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Works like bindFromVoice, without avatar, name or read handling but with send status. The
     * animation starts only when an audio path is found.
     */
    private void bindToVoice(final ToUserVoiceViewHolder holder, final IMMessage entity, final int position) {
        bindTime(holder.chat_time, entity, position);
        if (entity.isIsresponse()) {//发送成功：
            holder.sending.setVisibility(View.GONE);
            holder.send_fail.setVisibility(View.GONE);
        } else if (entity.isIsfail()) {//发送失败，隐藏转圈条，显示失败标签
            holder.sending.setVisibility(View.GONE);
            holder.send_fail.setVisibility(View.VISIBLE);
        } else {//发送中
            holder.sending.setVisibility(View.VISIBLE);
            holder.send_fail.setVisibility(View.GONE);
        }
        // 绑定音频长度(改变宽度)
        ViewGroup.LayoutParams layoutParams = holder.voice_group.getLayoutParams();
        // Uses the same width rule as bindFromVoice.
        int width = (int) (minBubbleWidth + (maxBubbleWidth / 60f) * entity.getUserVoiceTime());
        layoutParams.width = width;
        holder.voice_group.setLayoutParams(layoutParams);
        //播放声音
        holder.voice_anim.setId(position);
        if (position == playingVoiceId) {
            holder.voice_anim.setBackgroundResource(R.drawable.voice_static_right);
            holder.voice_anim.setBackgroundResource(R.drawable.voice_send);
            voiceAnimation = (AnimationDrawable) holder.voice_anim.getBackground();
            voiceAnimation.start();
        } else {
            holder.voice_anim.setBackgroundResource(R.drawable.voice_static_right);
        }
        holder.voice_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The audio source is chosen before any animation, so a missing file only shows
                // the toast.
                String voicePath = entity.getUserVoicePath() == null ? "" : entity.getUserVoicePath();
                File file = new File(voicePath);
                if (voicePath.equals("") || !FileUtils.exists(file)) {
                    voicePath = entity.getUserVoiceUrl() == null ? "" : entity.getUserVoiceUrl();
                }
                if (voicePath != null && !voicePath.isEmpty()) {
                    holder.voice_anim.setBackgroundResource(R.drawable.voice_static_right);
                    stopVoice();
                    playingVoiceId = holder.voice_anim.getId();
                    holder.voice_anim.setBackgroundResource(R.drawable.voice_send);
                    AnimationDrawable voiceAnimation = (AnimationDrawable) holder.voice_anim.getBackground();
                    voiceAnimation.start();
                    AudioPlayer.play(activity, voicePath, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            playingVoiceId = -1;
                            holder.voice_anim.setBackgroundResource(R.drawable.voice_static_right);
                        }
                    });
                } else {
                    Toast.makeText(activity, "文件丢失！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 解析历史记录信息
    private void parseHistory(JSONArray array) throws JSONException {
        //将转换结果封装进集合
        ArrayList<IMMessage> temp = new ArrayList<>();
        // Turns one history page into rows, prepends them to messages, and rebuilds the image
        // maps. An empty array returns at once, leaving firstLoad and lastMessageId unchanged, so
        // the next loadRecords uses the initial request again.
        if (array.length() == 0) return;
        else {
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemJson = array.getJSONObject(i);
                // A record with the adapter's own usertype becomes an own row (types 1, 3, 5); any
                // other usertype becomes another party's row (types 0, 2, 4).
                String userType = itemJson.getString("usertype");
                String kind = itemJson.getString("kind");
                // kind 1 is text, 2 is an image URL and 3 is voice; other kinds add no row. A
                // non-numeric kind throws NumberFormatException, which the callers in loadRecords
                // catch.
                int kindValue = Integer.parseInt(kind);
                String addTime = itemJson.getString("add_time");

                if (this.userType.equals(userType)) {
                    switch (kindValue) {
                        case 1:
                            String messageContent = itemJson.getString("message");
                            temp.add(new IMMessage(1, messageContent, addTime));
                            break;
                        case 2:
                            String urlStr = itemJson.getString("message");
                            temp.add(new IMMessage(3, urlStr, null, addTime));
                            break;
                        case 3:
                            // For voice, the message field is itself a JSON string holding
                            // audiowidth, parsed as a float, and audiopath, the remote URL.
                            // parseHistory builds own voice rows as read.
                            JSONObject messageJson = new JSONObject(itemJson.getString("message"));
                            float time = Float.parseFloat(messageJson.getString("audiowidth"));
                            String voiceUrl = messageJson.getString("audiopath");
                            temp.add(new IMMessage(5, null, voiceUrl, time, addTime, true));
                            break;
                    }
                } else {
                    switch (kindValue) {
                        case 1:
                            String messageContent = itemJson.getString("message");
                            temp.add(new IMMessage(0, messageContent, addTime));
                            break;
                        case 2:
                            String urlStr = itemJson.getString("message");
                            temp.add(new IMMessage(2, urlStr, null, addTime));
                            break;
                        case 3:
                            JSONObject messageJson = new JSONObject(itemJson.getString("message"));
                            float time = Float.parseFloat(messageJson.getString("audiowidth"));
                            String voiceUrl = messageJson.getString("audiopath");
                            if (this.userType.equals("0")) { // 按自身类型选择已读字段
                                int read_user = Integer.parseInt(itemJson.getString("read_user")); // 0未读；1已读
                                Log.i("xlyh", "read_user:" + read_user);
                                // Only 0 counts as unread; any other number gives a read row.
                                if (read_user == 0) {
                                    temp.add(new IMMessage(4, null, voiceUrl, time, addTime, false));
                                } else {
                                    temp.add(new IMMessage(4, null, voiceUrl, time, addTime, true));
                                }
                            } else {
                                int read_doctor = Integer.parseInt(itemJson.getString("read_doctor")); // 0未读；1已读
                                Log.i("xlyh", "read_doctor:" + read_doctor);
                                if (read_doctor == 0) {
                                    temp.add(new IMMessage(4, null, voiceUrl, time, addTime, false));
                                } else {
                                    temp.add(new IMMessage(4, null, voiceUrl, time, addTime, true));
                                }
                            }
                            // Only the other party's voice rows get messageId and userType, which
                            // bindFromVoice sends in the read receipt.
                            temp.get(temp.size() - 1).setMessageId(Integer.parseInt(itemJson.getString("messageid")));
                            temp.get(temp.size() - 1).setUserType(Integer.parseInt(this.userType));
                            break;
                    }
                }
            }
        }
        // 记录最后一条消息ID
        JSONObject latestObject = array.getJSONObject(array.length() - 1);
        // Read from the array's last element, which the reversal below places at the top of the
        // list.
        lastMessageId = latestObject.getString("messageid");

        // 顺序反转
        Collections.reverse(temp);
        // 记录本次加载的消息数
        messageCount = temp.size();
        // temp can be empty even for a non-empty array when no record had a known kind; then
        // messageCount is 0 and messages is untouched.
        if (temp.size() != 0) { // 有新消息时才合并到原集合前面
            //------------缓存原集合--------------
            temp.addAll(messages);

            //------------重置集合---------------
            messages.clear();
            //------------添加总集合-------------
            messages.addAll(temp);
            if (imageUrls != null) {
                imageUrls.clear();
            }
            if (imageIndexes != null) {
                imageIndexes.clear();
            }
            // 重新添加图片URL和Index关系,重新记录图片消息的索引
            int i = 0;
            int imageIndex = 0;
            // Every position has shifted by the page size, so both maps are rebuilt from scratch.
            // For example, [image, text, image] yields imageUrls [first, third] and imageIndexes
            // {0=0, 2=1}.
            for (IMMessage entity : messages) {
                // Only the rows of this page are marked acknowledged; rows sent here keep their state.
                if (i < messageCount) entity.setIsresponse(true);
                if (entity.getType() == 2 || entity.getType() == 3) {
                    // 添加图片集合
                    // 先取本地地址，如果不存在将远程地址添加进图片集合，如果存在，本地地址添加进图片集合
                    if (entity.getImageLocal() == null) {
                        imageUrls.add(entity.getImageUrl());
                    } else {
                        imageUrls.add(entity.getImageLocal());
                    }
                    // 存入键值对，真实索引：图片索引
                    imageIndexes.put(i, imageIndex);
                    imageIndex++;
                }
                i++;
            }
        }
        notifyDataSetChanged();
        // The first page turns on autoScroll and scrolls to the bottom after 300 ms.
        if (firstLoad) {
            autoScroll = true;
            //---------------滚动到底部----------------
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(listView.getBottom());
                }
            }, 300);
        } else {
            autoScroll = false;
            // Selecting index messageCount puts the row that was on top before the prepend back at
            // the top; with a 10-row page that is index 10.
            listView.setSelection(messageCount);
        }
        // Cleared after any non-empty page, so all later loads use the paged request.
        firstLoad = false;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device time zone into epoch milliseconds. Text that does
     * not parse gives 0 after the stack trace is printed.
     */
    private long parseTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long millis = 0;
        try {
            millis = sdf.parse(time).getTime();//毫秒
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }

    /**
     * Resets the playing row's icon if it is on screen, pauses AudioPlayer and clears
     * playingVoiceId; it does nothing while no voice is playing.
     */
    public void stopVoice() {
        if (playingVoiceId != -1) {
            // v is null when no view in the activity carries that id, e.g. after the row scrolled
            // away and its icon took another position's id. That icon is reset on its next bind.
            View v = activity.findViewById(playingVoiceId);
            if (v != null) {
                // 恢复静态语音图标
                if (getItemViewType(playingVoiceId) == 4) {//FromUserVoice
                    v.setBackgroundResource(R.drawable.voice_static_left);
                } else {//ToUserVoice
                    v.setBackgroundResource(R.drawable.voice_static_right);
                }
            }
            AudioPlayer.pause();
            playingVoiceId = -1;
        }
    }

    /**
     * 加载聊天记录
     */
    public void loadRecords(int threadId) {
        // The first call shows a loading dialog and requests history by doctorId, userId and
        // orderId. Later calls page backwards from lastMessageId with the threadId argument, not
        // the field.
        if (firstLoad) {//首次，拿历史记录功能
            LoadingDialog.show(activity, "正在加载聊天记录...", true);
            Call<ResponseBody> call = ApiRequests.getOneChatHistory(doctorId, userId, orderId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Retrofit on Android runs these callbacks on the main thread, so parseHistory
                    // may update the list directly.
                    LoadingDialog.dismiss();
                    try {
                        JSONArray history = new JSONArray(response.body().string());
                        Log.i("xlyh", "消息记录：" + history.toString());
                        parseHistory(history);
                    } catch (Exception e) {
                        // Any error, including a null body on an error status, is only printed.
                        // parseHistory reads every record before merging, so a bad page leaves
                        // messages unchanged.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    LoadingDialog.dismiss();
                }
            });
        } else {
            Call<ResponseBody> call = ApiRequests.getChatHistory(orderId, threadId, lastMessageId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        JSONArray history = new JSONArray(response.body().string());
                        Log.i("xlyh", "消息记录：" + history.toString());
                        parseHistory(history);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }
    }

    /**
     * 服务器返回请求确认
     */
    public void onSendSuccess(long msgId) {
        // Unknown ids are ignored. A message that already timed out is still marked acknowledged
        // here, and because isresponse outranks isfail when rows bind, it then shows as sent.
        Log.i("xlyh", "发送返回，更新Ui");
        IMMessage message = pendingMessages.get(msgId);
        if (message != null) {
            message.setIsresponse(true);
            notifyDataSetChanged();
            scrollToBottom();
            pendingMessages.remove(msgId);// 删除集合中的消息
        }
    }

    /**
     * 绑定时间:相邻时间相差5min以内则隐藏
     */
    public void bindTime(TextView time_tv, IMMessage message, int position) {
        // Shows the label for position 0, or when this row is at least 5 minutes (300000 ms) after
        // the previous one. For example, 10:00:00 followed by 10:04:59 hides it, while 10:05:00
        // shows it; a row older than its predecessor gives a negative gap and is hidden.
        String curTime;
        String preTime;
        long timeCurrent;
        long timePre;
        if (position != 0) { // 第2~n条消息
            curTime = message.getTime();
            preTime = messages.get(position - 1).getTime();
            timeCurrent = parseTime(curTime);
            timePre = parseTime(preTime);
            long diff = timeCurrent - timePre;
            if (diff < 1000 * 60 * 5) {//相邻时间相差5min隐藏
                time_tv.setVisibility(View.GONE);
            } else {// 相差时间显示
                // DateUtils.formatTime receives the parsed millis, so an unparseable time arrives
                // as 0.
                String temp = DateUtils.formatTime(timeCurrent, false);
                time_tv.setVisibility(View.VISIBLE);
                time_tv.setText(temp);
            }
        } else { //第1条消息显示
            curTime = message.getTime();
            timeCurrent = parseTime(curTime);
            String temp = DateUtils.formatTime(timeCurrent, false);
            time_tv.setVisibility(View.VISIBLE);
            time_tv.setText(temp);
        }
    }

    /**
     * 添加消息并滚动到底部
     */
    public void addMessage(IMMessage msg) {
        // Appends at the end without touching imageUrls; for an image row, addImageUrl must
        // follow.
        messages.add(msg);
        notifyDataSetChanged();
        scrollToBottom();
        // 新消息自动滚动
        autoScroll = true;
    }

    /**
     * 记录图片地址及其对应的消息位置
     */
    public void addImageUrl(String url) {
        // Must run after the image message is in messages, since it maps the last position; with
        // 12 rows and 3 earlier URLs it stores 11 → 3.
        imageUrls.add(url); // 图片集合放存入地址

        imageIndexes.put(messages.size() - 1, imageUrls.size() - 1);
    }

    /**
     * 设置是否自动滚动
     */
    public void setAutoScroll(boolean use) {
        autoScroll = use;
    }

    public void cancelScrollTask() {
        // Removes every pending post on the handler, which in this class carries only the delayed
        // scrolls, including the first-load one.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 添加待确认的发送消息，10秒内未确认则标记为失败
     */
    public void addPendingMessage(final IMMessage message) {
        // Registers the message under its id for onSendSuccess, shows it at the bottom, and starts
        // a 10-second timer.
        pendingMessages.put(message.getId(), message);
        messages.add(message);
        notifyDataSetChanged();
        scrollToBottom();
        // 启动匿名类，发送消息倒计时
        sendTimeout = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                cancel();
                // At the end, the message is marked failed only if no confirmation arrived. It
                // stays in pendingMessages, so a late onSendSuccess can still mark it sent.
                if (!message.isIsresponse()) {//发送超时，设为失败
                    message.setIsfail(true);
                    notifyDataSetChanged();
                    scrollToBottom();
                }
            }
        };
        sendTimeout.start();
    }

    /**
     * 延迟滚动到最后一条消息
     */
    public void scrollToBottom() {
        // Posts rather than scrolling at once; each call queues its own run after 300 ms, and
        // cancelScrollTask drops them all.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(listView.getBottom());
            }
        }, 300);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when a history page is prepended.
        return position;
    }

    /**
     * Used in the first history request.
     */
    private int doctorId;
    private int threadId;

    @Override
    public int getViewTypeCount() {
        // ListView requires every value from getItemViewType to be below this count, and the row
        // types here run from 0 to 5.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // The message's type picks the layout and binder in getView: 0, 2 and 4 are the other
        // party's text, image and voice, and 1, 3 and 5 are own.
        return messages.get(position).getType();
    }

    @SuppressLint("CutPasteId")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IMMessage message = messages.get(position);
        int type = getItemViewType(position);
        // ListView hands back only a convertView made for the same view type, so its tag holds the
        // holder class this case created.
        switch (type) {
            case 0: {
                FromUserMsgViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.layout_message_from_list_item, parent, false);
                    holder = new FromUserMsgViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (FromUserMsgViewHolder) convertView.getTag();
                }
                bindFromMessage(holder, message, position);
                break;
            }
            case 1: {
                ToUserMsgViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.layout_message_to_list_item, parent, false);
                    holder = new ToUserMsgViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ToUserMsgViewHolder) convertView.getTag();
                }
                bindToMessage(holder, message, position);
                break;
            }
            case 2: {
                FromUserImageViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.layout_image_from_list_item, parent, false);
                    holder = new FromUserImageViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (FromUserImageViewHolder) convertView.getTag();
                }
                bindFromImage(holder, message, position);
                break;
            }
            case 3: {
                ToUserImgViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.layout_image_to_list_item, parent, false);
                    holder = new ToUserImgViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ToUserImgViewHolder) convertView.getTag();
                }
                bindToImage(holder, message, position);
                break;
            }
            case 4: {
                FromUserVoiceViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.layout_voice_from_list_item, parent, false);
                    holder = new FromUserVoiceViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (FromUserVoiceViewHolder) convertView.getTag();
                }
                bindFromVoice(holder, message, position);
                break;
            }
            case 5: {
                ToUserVoiceViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.layout_voice_to_list_item, parent, false);
                    holder = new ToUserVoiceViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ToUserVoiceViewHolder) convertView.getTag();
                }
                bindToVoice(holder, message, position);
                break;
            }
        }
        return convertView;
    }
}
