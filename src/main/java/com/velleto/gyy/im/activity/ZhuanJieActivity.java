/*
 * Shows the hosts and their doctors for the current chat thread as a two-level list, lets the user
 * pick a doctor, asks for patient text in a dialog, then requests a transfer and hands the new
 * thread back to the calling screen. onCreate reads the threadId, userId and doctorId extras and
 * asks UploadUtils for the doctor data. showListView fills the parallel group and child lists from
 * that JSON and then attaches the adapter and click listeners. A child click records the
 * selection, redraws the list and opens the dialog. Confirming the dialog sends the transfer; its
 * response sets the result and closes the screen.
 */
package com.velleto.gyy.im.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleto.gyy.R;
import com.velleto.gyy.im.bean.DoctorBean;
import com.velleto.gyy.im.tools.StatusbarColorUtils;
import com.velleto.gyy.im.tools.UploadUtils;
import com.velleto.gyy.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转接选择科室界面
 * 
 */
public class ZhuanJieActivity extends Activity {

	private ExpandableListView expandableListView = null;
	/**
	 * Host names, one per group; the entry at index i belongs with child.get(i), and the adapter
	 * relies on both lists having the same length.
	 */
	private List<String> group = new ArrayList<String>();
	private List<List<DoctorBean>> child = new ArrayList<List<DoctorBean>>();
	/**
	 * Click counter per group, indexed by group position and sized to the groups once they are
	 * listed; only its parity matters for the arrow icon.
	 */
	private int[] group_checked = new int[24];
	/**
	 * Group and child position of the last clicked doctor, -1 until a click; getChildView paints
	 * only that row green.
	 */
	private int child_groupId = -1;
	private int child_childId = -1;
	private ImageView back;
	private AlertDialog alert;
	/**
	 * Dialog body inflated once in onCreate and reused by the single dialog, so its EditText keeps
	 * earlier input between openings.
	 */
	private View view;
	/**
	 * Trimmed dialog text from the last confirm, sent with the transfer and returned to the caller
	 * as the "message" extra.
	 */
	private String message;
	private int userId, doctorId, threadId;
	/**
	 * Id of the doctor from the last child click; the dialog's confirm handler reads it when
	 * pressed, not when the dialog is built.
	 */
	private int doctorIdNew;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = LayoutInflater.from(this).inflate(R.layout.zhuanjie_list, null);
		setContentView(v);
		StatusbarColorUtils.setStatusbarColor(this);
		view = LayoutInflater.from(this).inflate(R.layout.view_massage_zhuanjie, null);
		Intent intent = getIntent();
		// Missing extras default to -1 and are passed unchanged to getDoctorInfo and transfer.
		threadId = intent.getIntExtra("threadId", -1);
		userId = intent.getIntExtra("userId", -1);
		doctorId = intent.getIntExtra("doctorId", -1);
		expandableListView = findViewById(R.id.elistview);
		back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});


        // The list stays empty until this callback runs showListView with the response.
        UploadUtils.getDoctorInfo(threadId, userId, doctorId, new UploadUtils.LoadSuccess() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                showListView(jsonObject);
            }
        });
	}

	/**
	 * Walks host_info: each entry adds its host_name as a group and a list of DoctorBeans built
	 * from doctor_info, each bean also carrying the host name. On a JSONException the trace is
	 * printed and parsing stops where it failed.
	 */
	protected void showListView(JSONObject jsonObject) {
		try {
			JSONArray array = jsonObject.getJSONArray("host_info");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject2 = array.getJSONObject(i);
				String host_name = jsonObject2.getString("host_name");
				group.add(host_name);
				JSONArray array2 = jsonObject2.getJSONArray("doctor_info");
				List<DoctorBean> datas = new ArrayList<>();
				for (int j = 0; j < array2.length(); j++) {
					JSONObject jsonObject3 = array2.getJSONObject(j);
					DoctorBean doctorBean = new DoctorBean();
					doctorBean.setId(jsonObject3.getString("doctor_id"));
					doctorBean.setHost_name(host_name);
					doctorBean.setRoomName(jsonObject3.getString("department_name"));
					doctorBean.setName(jsonObject3.getString("doctor_name"));
					datas.add(doctorBean);
				}
				child.add(datas);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Resizes the click counters to the real group count so each group position has one slot;
		// every slot starts at 0, which shows the down arrow.
		group_checked = new int[group.size()];
		// 不需要用户系统指定的图标,将其设为null;设置一个自定义的图标,这样就可以根据不同的组来放置不同的图标.
		expandableListView.setGroupIndicator(null);
		expandableListView.setAdapter(adapter);
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			// group 被点击时,执行这个方法
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// One more click flips the parity: after one click the count is 1 (up arrow),
				// after two it is 2 (down arrow). Returning false lets the list expand or collapse
				// the group itself.
				group_checked[groupPosition] += 1;
				((BaseExpandableListAdapter) adapter).notifyDataSetChanged();
				return false;
			}
		});

		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				child_groupId = groupPosition;
				child_childId = childPosition;

				((BaseExpandableListAdapter) adapter).notifyDataSetChanged();

				// The bean's id string must parse as an int; a non-numeric doctor_id throws
				// NumberFormatException here.
				doctorIdNew = Integer.parseInt(child.get(groupPosition).get(childPosition).getId());
				// The dialog is built on the first child click and then reused by every later
				// click; it sends to the doctor clicked last.
				if (alert == null) {
					alert = new AlertDialog.Builder(ZhuanJieActivity.this).setTitle("输入患者信息：").setView(view)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The field et inside the dialog body holds the patient text.
									EditText eText = view.findViewById(R.id.et);
									String string = eText.getText().toString().trim();
									if (string != null || !string.equals("")) {
										message = string;
									}
									// Hides the soft keyboard opened for the EditText before the
									// request goes out.
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(eText.getWindowToken(), 0);
									// Sends the original userId, doctorId and threadId together
									// with the chosen doctor and the text; the fixed first
									// argument is passed as is.
									UploadUtils.transfer(13, userId, doctorId, threadId, doctorIdNew, message, new UploadUtils.LoadSuccess() {
										@Override
										public void onSuccess(JSONObject jsonObject) {
											try {
												// The response's thread_id becomes the "threadId"
												// extra; with result code 0 the caller also gets
												// "message" and "doctorId". If thread_id is missing,
												// the trace is printed and the screen stays open.
												int threadIdNew = jsonObject.getInt("thread_id");
												Intent data = new Intent();
												data.putExtra("message", message);
												data.putExtra("doctorId", doctorIdNew);
												data.putExtra("threadId", threadIdNew);
												setResult(0, data);
                                                finish();
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
								}
							}).setNegativeButton("取消", null).setCancelable(true).create();
				}
				alert.show();
				// Returning true marks the child click as handled.
				return true;
			}
		});
	}

	/**
	 * Reads group and child directly, so it only shows data once showListView has filled them;
	 * notifyDataSetChanged redraws rows from the current lists and selection.
	 */
	final ExpandableListAdapter adapter = new BaseExpandableListAdapter() {

		// 自定义两个groupState图标
		int[] group_state_array = { R.drawable.group_down, R.drawable.group_up };

		// group 的数量
		@Override
		public int getGroupCount() {
			return group.size();
		}

		// 返回指定的 group
		@Override
		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Group and child ids are their positions, which is what hasStableIds reports as
			// stable.
			return groupPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return child.get(groupPosition).size();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return child.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		// 创建并设置可视组件
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call; convertView is not reused.
			RelativeLayout relativeLayout = (RelativeLayout) RelativeLayout.inflate(getBaseContext(), R.layout.group,
					null);

			TextView group_title = relativeLayout.findViewById(R.id.group_title);
			ImageView group_state = relativeLayout.findViewById(R.id.group_state);
			group_title.setText(group.get(groupPosition));
			group_title.setTextSize(18);

			// An odd counter shows the up arrow, for example a count of 3.
			if (group_checked[groupPosition] % 2 == 1) {
				group_state.setBackgroundResource(group_state_array[1]);
			} else {
				// When this group's count is even, its own slot satisfies the check, so the down
				// arrow is set.
				for (int test : group_checked) {
					if (test == 0 || test % 2 == 0) {
						group_state.setBackgroundResource(group_state_array[0]);
					}
				}
			}

			return relativeLayout;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			RelativeLayout relativeLayout = (RelativeLayout) RelativeLayout.inflate(getBaseContext(), R.layout.child,
					null);

			TextView child_text = relativeLayout.findViewById(R.id.doctor_name);
			CircleImageView view = relativeLayout.findViewById(R.id.doctor_icon);
			TextView doctorRoom = relativeLayout.findViewById(R.id.doctor_room);
			child_text.setText(child.get(groupPosition).get(childPosition).getName());

			doctorRoom.setText(child.get(groupPosition).get(childPosition).getRoomName());

			// The row highlight follows the stored position pair, so after a redraw only the last
			// clicked doctor is green.
			if (child_groupId == groupPosition && child_childId == childPosition) {
				relativeLayout.setBackgroundColor(Color.GREEN);
			} else {
				relativeLayout.setBackgroundColor(Color.WHITE);
			}
			return relativeLayout;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children must be selectable for the list to deliver child clicks to onChildClick.
			return true;
		}
	};
}
