/*
 * Renders chat rows from a snapshot of the caller's message list, taken on each
 * notifyDataSetChanged, with one of six layouts chosen by message type. Callers inject the list,
 * gallery URLs, the position-to-gallery-index map, the peer's name and icon, the ListView and the
 * WebSocket client through setters before rows are bound. Rows bind a timestamp and then sender
 * info plus text with emoji, an image through Glide, or a voice clip. Voice playback is tracked by
 * one position and one view shared across all rows, so starting a clip stops the previous one. A
 * recycled row shows the playing animation only when it is at the playing position.
 */
package com.velleto.gyy.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.velleto.gyy.R;
import com.velleto.gyy.im.ImageViewActivity;
import com.velleto.gyy.utils.BitmapFileUtils;
import com.velleto.gyy.utils.DateUtils;
import com.velleto.gyy.utils.EmojiUtils;
import com.velleto.gyy.utils.FileUtils;
import com.velleto.gyy.utils.MessageJsonBuilder;
import com.velleto.gyy.view.BubbleImageView;
import com.velleto.gyy.view.CircleImageView;
import com.velleto.gyy.web_plugin.AudioPlayer;

import org.java_websocket.client.WebSocketClient;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ChatActivity2的聊天列表：ChatMessageBean的type 0/1文字、2/3图片、4/5语音，偶数为对方，奇数为自己
 */
@SuppressLint("UseSparseArrays")
public class ChatListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ListView listview;
	private WebSocketClient client;
	private List<ChatMessageBean> messageList = new ArrayList<ChatMessageBean>();
	private List<ChatMessageBean> shown = new ArrayList<ChatMessageBean>();	//上次刷新时的消息，列表只显示这些
	/**
	 * Whole gallery handed to ImageViewActivity on an image tap; imagePosition maps a row position
	 * to an index in this list.
	 */
	private ArrayList<String> imageList = new ArrayList<String>();
	private HashMap<Integer, Integer> imagePosition = new HashMap<Integer, Integer>();
	private String userName;
	private String userIcon;
	private int screenWidth;
	private int playingPosition = -1;	//正在播放的语音位置
	/**
	 * Icon currently animating; stopPlayVoice resets it, so it must be non-null whenever
	 * playingPosition isn't -1.
	 */
	private ImageView playingView;
	/**
	 * Static background restored on stop, remembered because incoming and outgoing rows use
	 * different icons.
	 */
	private int playingStaticRes;

	public ChatListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Read once; text max widths and voice bubble widths are fractions of this value.
		screenWidth = dm.widthPixels;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public void setMessageList(List<ChatMessageBean> messageList) {
		// Held by reference; the rows change only when notifyDataSetChanged copies this list into
		// shown.
		this.messageList = messageList;
	}

	public void setListview(ListView listview) {
		this.listview = listview;
	}

	public void setImageList(ArrayList<String> imageList) {
		this.imageList = imageList;
	}

	public void setImagePosition(HashMap<Integer, Integer> imagePosition) {
		this.imagePosition = imagePosition;
	}

	public void setClient(WebSocketClient client) {
		this.client = client;
	}

	/**
	 * 停止正在播放的语音
	 */
	public void stopPlayVoice() {
		if (playingPosition != -1) {
			playingView.setBackgroundResource(playingStaticRes);
			AudioPlayer.pause();
			playingPosition = -1;
			playingView = null;
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Copying at notify time keeps count and items fixed between refreshes even if the
		// caller's list grows, which ListView requires of an adapter.
		shown = new ArrayList<ChatMessageBean>(messageList);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public Object getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getType can return (0 to 5); for any other value getView's switch
		// matches no case and returns convertView unchanged, null on a fresh row.
		return 6;
	}

	@Override
	public int getItemViewType(int position) {
		// The message type is used directly as the view type, so a recycled convertView always has
		// the layout the case expects.
		return shown.get(position).getType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMessageBean bean = shown.get(position);
		switch (getItemViewType(position)) {
		case 0:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_message_from_list_item, parent, false);
				// Each incoming layout has its own ID for the name view, so the ID is passed to
				// the shared holder.
				convertView.setTag(new FromHolder(convertView, R.id.fromMsg_doctorName));
			}
			bindFromText((FromHolder) convertView.getTag(), bean, position);
			break;
		case 1:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_message_to_list_item, parent, false);
				convertView.setTag(new ToHolder(convertView));
			}
			bindToText((ToHolder) convertView.getTag(), bean, position);
			break;
		case 2:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_image_from_list_item, parent, false);
				convertView.setTag(new FromHolder(convertView, R.id.fromImage_doctorName));
			}
			bindFromImage((FromHolder) convertView.getTag(), bean, position);
			break;
		case 3:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_image_to_list_item, parent, false);
				convertView.setTag(new ToHolder(convertView));
			}
			bindToImage((ToHolder) convertView.getTag(), bean, position);
			break;
		case 4:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_voice_from_list_item, parent, false);
				convertView.setTag(new FromHolder(convertView, R.id.fromVoice_doctorName));
			}
			bindFromVoice((FromHolder) convertView.getTag(), bean, position);
			break;
		case 5:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_voice_to_list_item, parent, false);
				convertView.setTag(new ToHolder(convertView));
			}
			bindToVoice((ToHolder) convertView.getTag(), bean, position);
			break;
		}
		return convertView;
	}

	/**
	 * Shared by the three incoming layouts; views a layout lacks are null (voiceAnim in a text
	 * row, for example), and only the binder for the matching type reads them.
	 */
	class FromHolder {
		TextView time;
		CircleImageView icon;
		TextView name;
		View content;
		LinearLayout voiceGroup;
		ImageView voiceAnim;
		ImageView unread;

		FromHolder(View view, int nameId) {
			time = view.findViewById(R.id.chat_time);
			icon = view.findViewById(R.id.tb_other_user_icon);
			name = view.findViewById(nameId);
			content = view.findViewById(R.id.content);
			voiceGroup = view.findViewById(R.id.voice_receiver_image);
			voiceAnim = view.findViewById(R.id.id_receiver_recorder_anim);
			unread = view.findViewById(R.id.receiver_voice_unread);
		}
	}

	/**
	 * content is a TextView, BubbleImageView or ImageView depending on the layout, and each binder
	 * casts it to the type its layout holds.
	 */
	class ToHolder {
		TextView time;
		View content;
		ProgressBar sending;
		ImageView fail;
		LinearLayout voiceGroup;

		ToHolder(View view) {
			time = view.findViewById(R.id.mychat_time);
			content = view.findViewById(R.id.mycontent);
			sending = view.findViewById(R.id.send_progress);
			fail = view.findViewById(R.id.send_fail);
			voiceGroup = view.findViewById(R.id.voice_group);
		}
	}

	/**
	 * Every incoming row shows the same adapter-wide userIcon and userName, not per-message
	 * values.
	 */
	private void bindFrom(FromHolder holder, ChatMessageBean bean, int position) {
		Glide.with(context).load(userIcon).apply(new RequestOptions().placeholder(R.drawable.doc_default_90)).into(holder.icon);
		holder.name.setText(userName);
		bindTime(holder.time, bean, position);
	}

	private void bindTo(ToHolder holder, ChatMessageBean bean, int position) {
		bindTime(holder.time, bean, position);
		// Checked first, so a message flagged both delivered and failed shows as delivered.
		if (bean.isIsresponse()) {	//已送达
			holder.sending.setVisibility(View.GONE);
			holder.fail.setVisibility(View.GONE);
		} else if (bean.isIsfail()) {	//发送失败
			holder.sending.setVisibility(View.GONE);
			holder.fail.setVisibility(View.VISIBLE);
		} else {	//发送中
			holder.sending.setVisibility(View.VISIBLE);
			holder.fail.setVisibility(View.GONE);
		}
	}

	private void bindFromText(FromHolder holder, ChatMessageBean bean, int position) {
		bindFrom(holder, bean, position);
		setEmojiText((TextView) holder.content, bean.getUserContent(), 0.6f);
	}

	private void bindToText(ToHolder holder, ChatMessageBean bean, int position) {
		bindTo(holder, bean, position);
		setEmojiText((TextView) holder.content, bean.getUserContent(), 0.7f);
	}

	/**
	 * 发出的文字去掉了"face/png/"，显示时补回后把表情画成图片
	 */
	private void setEmojiText(TextView textView, String content, float maxWidth) {
		if (content.contains("#[")) {
			content = content.replace("#[", "#[face/png/");
		}
		// Incoming text gets 0.6 of screen width and outgoing 0.7; on a 1080 px screen that is 648
		// and 756 px.
		textView.setMaxWidth((int) (screenWidth * maxWidth));
		textView.setText(EmojiUtils.buildEmojiText(context, textView, content));
	}

	private void bindFromImage(FromHolder holder, ChatMessageBean bean, int position) {
		bindFrom(holder, bean, position);
		BubbleImageView image = (BubbleImageView) holder.content;
		loadImage(image, bean.getImageUrl(), R.drawable.photo_net_left, R.drawable.left_bubble, position);
		setImageClick(image, position);
	}

	private void bindToImage(ToHolder holder, ChatMessageBean bean, int position) {
		bindTo(holder, bean, position);
		BubbleImageView image = (BubbleImageView) holder.content;
		if (bean.getImageLocal() != null) {
			// Cancels any Glide load still bound to this recycled view, which would otherwise
			// overwrite the local bitmap when it finished.
			Glide.with(context).clear(image);
			image.setBubbleImage(BitmapFileUtils.decodeSampledBitmap(bean.getImageLocal()), R.drawable.right_bubble);
		} else {
			loadImage(image, bean.getImageUrl(), R.drawable.photo_net_right, R.drawable.right_bubble, position);
		}
		setImageClick(image, position);
	}

	private void loadImage(final BubbleImageView image, String url, int placeholder, final int bubbleRes, final int position) {
		// Blanking first keeps a recycled row from showing the previous message's picture while
		// the new one loads.
		image.setBubbleImage(null, bubbleRes);
		Glide.with(context).asBitmap().load(url).apply(new RequestOptions().placeholder(placeholder))
				.into(new BitmapImageViewTarget(image) {
					@Override
					protected void setResource(Bitmap resource) {
						image.setBubbleImage(resource, bubbleRes);
						// 图片加载后行高变化，最后一行时重新滚到底部
						if (resource != null && position == shown.size() - 1) {
							listview.setSelection(listview.getBottom());
						}
					}
				});
	}

	private void setImageClick(BubbleImageView image, final int position) {
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopPlayVoice();
				Intent intent = new Intent(context, ImageViewActivity.class);
				intent.putStringArrayListExtra("images", imageList);
				// The tapped row's position is translated to its index in imageList, so the viewer
				// opens at that picture.
				intent.putExtra("clickedIndex", imagePosition.get(position));
				context.startActivity(intent);
			}
		});
	}

	private void bindFromVoice(final FromHolder holder, final ChatMessageBean bean, final int position) {
		bindFrom(holder, bean, position);
		setVoiceWidth(holder.voiceGroup, bean);
		// The unread dot follows the message's read flag, and the click handler clears it.
		holder.unread.setVisibility(bean.isIsread() ? View.GONE : View.VISIBLE);
		showVoiceState(holder.voiceAnim, position, R.drawable.voice_static_left, R.drawable.voice_receive);
		holder.voiceGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 标记已播放并回执服务器；历史记录里的语音没有消息id
				bean.setIsread(true);
				holder.unread.setVisibility(View.GONE);
				// The local read flag is set either way; the receipt goes out only for a nonzero
				// id over an open connection.
				if (bean.getMessageId() != 0 && client.getConnection().isOpen()) {
					client.send(MessageJsonBuilder.buildPlayStatusJson(String.valueOf(bean.getMessageId()), String.valueOf(bean.getUserType())));
				}
				playVoice(holder.voiceAnim, bean, position, R.drawable.voice_static_left, R.drawable.voice_receive);
			}
		});
	}

	private void bindToVoice(final ToHolder holder, final ChatMessageBean bean, final int position) {
		bindTo(holder, bean, position);
		setVoiceWidth(holder.voiceGroup, bean);
		final ImageView anim = (ImageView) holder.content;
		showVoiceState(anim, position, R.drawable.voice_static_right, R.drawable.voice_send);
		holder.voiceGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playVoice(anim, bean, position, R.drawable.voice_static_right, R.drawable.voice_send);
			}
		});
	}

	/**
	 * 语音气泡宽度：屏幕宽的15%起，60秒时再加屏幕宽的50%
	 */
	private void setVoiceWidth(LinearLayout voiceGroup, ChatMessageBean bean) {
		ViewGroup.LayoutParams params = voiceGroup.getLayoutParams();
		// A 1080 px screen gives 162 px base plus 9 px per second; a 20 s clip is 162 + 180 = 342
		// px. The code sets no cap, so 90 s gives 972 px.
		params.width = (int) (screenWidth * 0.15f + (screenWidth * 0.5f / 60f) * bean.getUserVoiceTime());
		voiceGroup.setLayoutParams(params);
	}

	private void showVoiceState(ImageView anim, int position, int staticRes, int animRes) {
		// Rebinding the playing row points playingView at the newly bound view, so stopPlayVoice
		// resets the icon that is actually on screen.
		if (position == playingPosition) {
			playingView = anim;
			anim.setBackgroundResource(animRes);
			((AnimationDrawable) anim.getBackground()).start();
		} else {
			anim.setBackgroundResource(staticRes);
		}
	}

	/**
	 * 先放本地文件，本地没有时放网络地址
	 */
	private void playVoice(final ImageView anim, ChatMessageBean bean, final int position, final int staticRes, int animRes) {
		// A null local path or url becomes "", so a missing path, a missing file and a missing url
		// all fall through, and the toast shows only when neither source is usable.
		String path = bean.getUserVoicePath() == null ? "" : bean.getUserVoicePath();
		if (path.equals("") || !FileUtils.exists(new File(path))) {
			path = bean.getUserVoiceUrl() == null ? "" : bean.getUserVoiceUrl();
		}
		if (path.equals("")) {
			Toast.makeText(context, "文件丢失！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The old clip is stopped before the new state is recorded, because stopPlayVoice clears
		// playingPosition and playingView.
		stopPlayVoice();
		playingPosition = position;
		playingView = anim;
		playingStaticRes = staticRes;
		anim.setBackgroundResource(animRes);
		((AnimationDrawable) anim.getBackground()).start();
		AudioPlayer.play(context, path, new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Only the clip that is still current clears state; once another row has started
				// playing, this completion leaves things alone.
				if (playingPosition == position) {
					stopPlayVoice();
				}
			}
		});
	}

	/**
	 * 与上一条相差5分钟以内不显示时间
	 */
	private void bindTime(TextView timeTv, ChatMessageBean bean, int position) {
		long time = parseTime(bean.getTime());
		// The first row always shows its time. For example, 10:00:00 followed by 10:04:59 differs
		// by 299,000 ms and hides the second time; 10:05:00 differs by exactly 300,000 and shows
		// it.
		if (position != 0 && time - parseTime(shown.get(position - 1).getTime()) < 5 * 60 * 1000) {
			timeTv.setVisibility(View.GONE);
		} else {
			timeTv.setVisibility(View.VISIBLE);
			timeTv.setText(DateUtils.formatTime(time, false));
		}
	}

	private long parseTime(String time) {
		try {
			// A new formatter per call, using the default locale and time zone. Text that fails to
			// parse gives 0, so such a row is hidden after any parseable row because the
			// difference is negative.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
