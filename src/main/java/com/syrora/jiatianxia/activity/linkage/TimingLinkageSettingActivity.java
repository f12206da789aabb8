/*
 * Creates or edits a timed linkage: a name, a start time of day, an optional weekly repeat, a
 * trigger count with an interval, and an action picked through LinkagePopUtil. onCreate reads the
 * intent extras, sets the title and syncs the day boxes. When an id was passed, it also loads the
 * stored record into the form. The start time is kept in the seconds field, which LinkagePopUtil
 * reports back through deviceTypeListener, and the day flags are kept in weekSelect, which becomes
 * a bitmask on save. Saving checks the form, hands every value to LinkagePopUtil.saveTimingLink
 * and closes the screen only on success.
 */
package com.syrora.jiatianxia.activity.linkage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.activity.device.AirControlActivity2;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.TimingLinkageEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.TimingLinkageUtils;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LinkDataUtilMonitor so that LinkagePopUtil, built with this activity as its monitor,
 * can report a chosen device or a time back through deviceTypeListener.
 */
public class TimingLinkageSettingActivity extends BaseActivity implements
		View.OnClickListener ,LinkDataUtilMonitor{
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	@ViewInject(id = R.id.etv_linkage_name)
	EditText etvLinkageName;
	@ViewInject(id = R.id.etv_times)
	EditText etvTimes;
	@ViewInject(id = R.id.etv_interval_time)
	EditText etvIntervalTime;
	@ViewInject(id = R.id.tv_opt_set, click = "onClick")
	TextView tvOptSet;
	@ViewInject(id = R.id.btn_start_linkage, click = "onClick")
	Button btnStartLink;
	@ViewInject(id = R.id.btn_top_save, click = "onClick")
	Button btnSave;
	@ViewInject(id = R.id.tv_start_time, click = "onClick")
	TextView tvStartTime;
	@ViewInject(id = R.id.checkbox_sum, click = "onWeekSelect")
	CheckBox checkbox_sum;
	@ViewInject(id = R.id.checkbox_sat, click = "onWeekSelect")
	CheckBox checkbox_sat;
	@ViewInject(id = R.id.checkbox_fri, click = "onWeekSelect")
	CheckBox checkbox_fri;
	@ViewInject(id = R.id.checkbox_thurs, click = "onWeekSelect")
	CheckBox checkbox_thurs;
	@ViewInject(id = R.id.checkbox_wed, click = "onWeekSelect")
	CheckBox checkbox_wed;
	@ViewInject(id = R.id.checkbox_tues, click = "onWeekSelect")
	CheckBox checkbox_tues;
	@ViewInject(id = R.id.checkbox_mon, click = "onWeekSelect")
	CheckBox checkbox_mon;
	@ViewInject(id = R.id.layout_opt_date)
	PercentLinearLayout layout_opt_date;

	@ViewInject(id = R.id.cb_opt_cycle, click = "onCycle")
	CheckBox cbOptCycle;

	@ViewInject(id = R.id.cb_opt_nocycle, click = "onCycle")
	CheckBox cbOptNocycle;

	@ViewInject(id = R.id.cb_opt_once, click = "onOptTimes")
	CheckBox cbOptOnce;

	@ViewInject(id = R.id.cb_opt_more, click = "onOptTimes")
	CheckBox cbOptMore;
	@ViewInject(id = R.id.layout_opt_times)
	PercentLinearLayout layout_opt_times;
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View returnBack;

	private String linkageName;
	/**
	 * One flag per day, 1 when selected: index 0 is Sunday, then Saturday and so on down to Monday
	 * at index 6. On save the digits are read left to right as binary, so Sunday is the high bit
	 * (64) and Monday the low bit (1). For example, Monday plus Sunday gives "1000001", which is
	 * 65.
	 */
	private int[] weekSelect = { 0, 0, 0, 0, 0, 0, 0 };
	private String startTime;
	private String optValue;
	/**
	 * Start time in seconds since midnight; this value, not the text of tvStartTime, is what gets
	 * saved.
	 */
	private int seconds;
	private boolean is_Cycle = false;
	private PopupWindow starttimePopupWindow;

	private LinkagePopUtil linkDataUtil;
	private TimingLinkageUtils linkageUtils;
	private int action_times;
	private int timer_inter;
	/**
	 * -1 means a new linkage; any other value comes from the intent and puts the screen in edit
	 * mode, which loads and updates that record.
	 */
	private int timingLinkageId = -1;
	/**
	 * Read from the intent and passed unchanged to saveTimingLink; nothing on this screen changes
	 * it.
	 */
	private int timingLinkageState = 0;
	private List<TimingLinkageEntity> timingList = new ArrayList<TimingLinkageEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timinglinkage);
		// initData must run first, because initViews and gatData both branch on the
		// timingLinkageId it reads.
		initData();
		initViews();
		setWeek();
		gatData();

	}

	/**
	 * Pushes weekSelect onto the seven boxes, using the index order described at the field.
	 */
	private void setWeek() {

		checkbox_mon.setChecked(weekSelect[6] != 0);
		checkbox_tues.setChecked(weekSelect[5] != 0);
		checkbox_wed.setChecked(weekSelect[4] != 0);
		checkbox_thurs.setChecked(weekSelect[3] != 0);
		checkbox_fri.setChecked(weekSelect[2] != 0);
		checkbox_sat.setChecked(weekSelect[1] != 0);
		checkbox_sum.setChecked(weekSelect[0] != 0);
	}

	private void gatData() {
		if (timingLinkageId != -1) {
			TimingLinkageUtils linkageUtils = new TimingLinkageUtils(context);

			linkageUtils.queryTimerLinkage(timingLinkageId,
					new RecvierCallBack() {
						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(Object response) {
							// A successful load replaces the list with the response; an empty
							// result leaves the form as it was.
							timingList.clear();
							timingList = (List) response;
							if (timingList.size() > 0) {
								TimingLinkageEntity timingLinkageEntity = timingList
										.get(0);
								etvLinkageName.setText(timingLinkageEntity
										.getTimer_control_name());
								seconds = timingLinkageEntity
										.getTimer_time_exe();
								// Splits the seconds into hours and minutes and drops leftover
								// seconds: 27000 gives 7 and 30, shown as "07:30".
								int hour = seconds / 60 / 60;
								int minute = seconds / 60 % 60;
								String startTime = (hour < 10 && hour >= 0 ? ("0" + hour)
										: ("" + hour))
										+ ":"
										+ (minute < 10 && minute >= 0 ? ("0" + minute)
												: ("" + minute));
								tvStartTime.setText(startTime);

								// A zero week mask is how a one-off timer is stored, matching the
								// zero that save sends when the repeat box is off.
								if (timingLinkageEntity.getTimer_week() == 0) {
									// 时间值
									cbOptCycle.setChecked(false);
									cbOptNocycle.setChecked(true);
									layout_opt_date
											.setVisibility(View.GONE);
								} else {
									// 星期值
									cbOptCycle.setChecked(true);
									cbOptNocycle.setChecked(false);
									layout_opt_date
											.setVisibility(View.VISIBLE);
									String week = Integer
											.toBinaryString(timingLinkageEntity
													.getTimer_week());
									// Masks wider than seven bits are skipped and the days stay as
									// they were. A short binary string fills only the right-hand
									// slots: mask 3 is "11", which sets indexes 6 and 5, Monday
									// and Tuesday.
									if (week.length() <= weekSelect.length) {
										// fill the day flags from the right-most bit of the week mask
										for (int i = 0; i < week.length(); i++) {
											weekSelect[weekSelect.length - 1
													- i] = Integer
													.valueOf(week.substring(
															week.length() - 1
																	- i,
															week.length() - i));
										}
										// Needed because the loop changes weekSelect, not the
										// boxes.
										setWeek();

									}

								}
								// Lets the popup util restore the stored action and show it in
								// tvOptSet.
								linkDataUtil.initTimingData(timingLinkageEntity, tvOptSet);

								// A stored count above one restores several-times mode with its
								// count and interval; one or less restores once mode and clears
								// both fields.
								if (timingLinkageEntity.getAction_times() > 1) {
									// 触发多次
									cbOptOnce.setChecked(false);
									cbOptMore.setChecked(true);

									layout_opt_times
											.setVisibility(View.VISIBLE);

									etvTimes.setText(timingLinkageEntity
											.getAction_times()
											+ "");
									etvIntervalTime
											.setText(timingLinkageEntity
													.getTimer_inter()
													+ "");
								} else {
									// 触发一次
									cbOptOnce.setChecked(true);
									cbOptMore.setChecked(false);

									layout_opt_times
											.setVisibility(View.GONE);

									etvTimes.setText("");
									etvIntervalTime.setText("");

								}

							}
						}

						@Override
						public void onFailure(String message, Object error) {
							// Without the record there is nothing to edit, so the screen closes.
							ToastUtil.show(context, R.string.tip_operate_failure);
							finish();
						}
					}, true);
		}

	}

	@Override
	protected void initViews() {

		if (timingLinkageId != -1) {
			tvTitle.setText(R.string.modify_timer_linkage);
		} else {
			tvTitle.setText(R.string.add_timer_linkage);
		}

	}

	@Override
	protected void registerListeners() {

	}

	protected void initData() {
		linkDataUtil = new LinkagePopUtil(this, this);

		timingLinkageId = getIntent().getIntExtra("timingLinkage_id", -1);
		timingLinkageState = getIntent().getIntExtra("timingLinkage_state", 0);
		
		
	}

	/**
	 * Makes the repeat and no-repeat boxes act as a radio pair: the other box always takes the
	 * opposite of the clicked one, and the day row shows only while repeat is on.
	 */
	public void onCycle(View view) {

		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		switch (view.getId()) {
		case R.id.cb_opt_cycle:
			if (cbOptCycle.isChecked()) {
				cbOptNocycle.setChecked(false);
				layout_opt_date
						.setVisibility(View.VISIBLE);
			} else {
				cbOptNocycle.setChecked(true);
				layout_opt_date
						.setVisibility(View.GONE);
			}

			break;
		case R.id.cb_opt_nocycle:
			if (cbOptNocycle.isChecked()) {
				cbOptCycle.setChecked(false);
				layout_opt_date
						.setVisibility(View.GONE);
			} else {
				cbOptCycle.setChecked(true);
				layout_opt_date
						.setVisibility(View.VISIBLE);
			}

			break;

		}
	}

	/**
	 * "Once" and "several times" act as a radio pair like the cycle boxes; the times and interval
	 * fields show only for "several times".
	 */
	public void onOptTimes(View view) {

		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		switch (view.getId()) {
		case R.id.cb_opt_once:
			cbOptMore.setChecked(!cbOptOnce.isChecked());
			break;
		case R.id.cb_opt_more:
			cbOptOnce.setChecked(!cbOptMore.isChecked());
			break;
		}
		layout_opt_times.setVisibility(cbOptMore.isChecked() ? View.VISIBLE
				: View.GONE);
	}

	public void onOptSelect(View v) {
		linkDataUtil.onOptSelect(v);
	}

	/**
	 * Flips the day's flag instead of reading the box's checked state. weekSelect stays in step
	 * only because each click also flips the box, and because setWeek lines both up after a load.
	 */
	public void onWeekSelect(View view) {

		switch (view.getId()) {
		case R.id.checkbox_sum:
			if (weekSelect[0] == 0)
				weekSelect[0] = 1;
			else
				weekSelect[0] = 0;
			break;
		case R.id.checkbox_sat:
			if (weekSelect[1] == 0) {
				weekSelect[1] = 1;
			} else
				weekSelect[1] = 0;
			break;
		case R.id.checkbox_fri:
			if (weekSelect[2] == 0) {
				weekSelect[2] = 1;
			} else
				weekSelect[2] = 0;
			break;
		case R.id.checkbox_thurs:
			if (weekSelect[3] == 0) {
				weekSelect[3] = 1;
			} else
				weekSelect[3] = 0;
			break;
		case R.id.checkbox_wed:
			if (weekSelect[4] == 0) {
				weekSelect[4] = 1;
			} else
				weekSelect[4] = 0;
			break;
		case R.id.checkbox_tues:
			if (weekSelect[5] == 0) {
				weekSelect[5] = 1;
			} else
				weekSelect[5] = 0;
			break;
		case R.id.checkbox_mon:
			if (weekSelect[6] == 0) {
				weekSelect[6] = 1;
			} else
				weekSelect[6] = 0;
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {

		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.lv_left_tab:
			finish();
			break;
		case R.id.tv_opt_set:
			// The popup util needs the clicked view as its anchor before the popup is built.
			linkDataUtil.parientView = v;
			linkDataUtil.initOptPopupWindow(v);
			break;
		case R.id.btn_start_linkage:
			// Starts the linkage by its id, which is -1 on a new, unsaved one; a failure shows
			// nothing.
			linkageUtils = new TimingLinkageUtils(context);
			linkageUtils.startTimingLinkage(timingLinkageId,
					new RecvierCallBack() {

						@Override
						public void onSuccess(Object response) {
							ToastUtil
									.show(context,
											XHCApplication
													.getContext()
													.getString(
															R.string.str_toast71));
						}

						@Override
						public void onFailure(String message, Object error) {
						}
					});
			break;
		case R.id.tv_start_time:
			// Seeds the picker with the current start time, which is 00:00 for a new linkage.
			int hour = seconds / 60 / 60;
			int minute = seconds / 60 % 60;
			linkDataUtil.initStartTimePopupWindow(tvStartTime, hour, minute, v);
			break;
		case R.id.btn_top_save:
			linkageName = etvLinkageName.getText().toString().trim();
			startTime = tvStartTime.getText().toString();
			optValue = tvOptSet.getText().toString();
			// Reset on each save attempt so that values from an earlier rejected attempt are not
			// carried over.
			action_times = 0;
			timer_inter = 0;

			int temp_week = 0;

			// The start time and the action are only checked for empty text here; the values
			// actually sent come from seconds and from the popup util.
			if (StringUtil.isEmpty(linkageName) || StringUtil.isEmpty(startTime)
					|| StringUtil.isEmpty(optValue)) {
				ToastUtil.show(context, R.string.tip_same_empty);
				return;
			} else {
				is_Cycle = cbOptCycle.isChecked();
				if (is_Cycle) {
					StringBuffer week = new StringBuffer();
					for (int i = 0; i < weekSelect.length; i++) {
						week.append(weekSelect[i]);
					}

					// Parses the day digits as base 2. A result of zero means repeat is on but no
					// day is picked, so the save is rejected.
					temp_week = Integer.valueOf(week.toString(), 2);
					if (temp_week == 0) {
						ToastUtil.show(context, R.string.tip_select_cycle_time);
						return;
					}

				}

				// "Once" sends a single trigger and zero interval; "several times" the typed times
				// and interval, which must both be filled in like the name and time.
				action_times = 1;
				if (cbOptMore.isChecked()) {
					String times = etvTimes.getText().toString().trim();
					String inter = etvIntervalTime.getText().toString().trim();
					if (StringUtil.isEmpty(times) || StringUtil.isEmpty(inter)) {
						ToastUtil.show(context, R.string.tip_same_empty);
						return;
					}
					action_times = Integer.valueOf(times);
					timer_inter = Integer.valueOf(inter);
				}

				linkageUtils = new TimingLinkageUtils(context);

				// Success closes the screen, while failure only shows a toast and leaves the form
				// open for another try. Both pick their message by edit or add mode.
				RecvierCallBack recvierCallBack = new RecvierCallBack() {

					@Override
					public void onSuccess(Object response) {
						if (timingLinkageId != -1) {
							ToastUtil
									.show(context,
											XHCApplication
													.getContext()
													.getString(
															R.string.str_toast59));
						} else {
							ToastUtil.show(context,
									R.string.tip_operate_succeed);
						}

						finish();

					}

					@Override
					public void onFailure(String message, Object error) {
						if (timingLinkageId != -1) {
							ToastUtil
									.show(context,
											XHCApplication
													.getContext()
													.getString(
															R.string.str_toast60));
						} else {
							ToastUtil
									.show(context, R.string.tip_operate_failure);
						}

					}
				};

				// A non-repeating save sends week 0, and the time sent is the seconds field.
				this.linkDataUtil.saveTimingLink(linkageUtils, timingLinkageId,
						linkageName, timingLinkageState, timer_inter,
						temp_week, seconds, action_times, recvierCallBack);
			}

			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		LogUtil.e("chb11=>", "==requestCode=>" + requestCode + "=resultCode="
				+ resultCode);
		// Matches request code 100, which deviceTypeListener uses to open AirControlActivity2; the
		// result code must also be 100.
		if (requestCode == 100 && resultCode == 100) {
			if (data != null) {
				String strData = data.getStringExtra("functionValue");
				LogUtil.e("chb11=>", "==strData==>" + strData);
				try {
					// The command is set before setActionText so the returned value is applied
					// under the "ir_transport" command.
					linkDataUtil.functionCommand="ir_transport";
					linkDataUtil.setActionText(new JSONObject(strData));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	}

	@Override
	public void deviceTypeListener(DevicesInfoEntity devicesInfoEntity,JSONObject jsonObject,int type,int linkDelayTime) {
		LogUtil.e("chb11=>", "==监听设备类型是不是空调设备==>" );
		if(devicesInfoEntity!=null ){
			Intent intent2 = new Intent(context,AirControlActivity2.class);
			intent2.putExtra("devEntity", devicesInfoEntity);
			intent2.putExtra("funValue", jsonObject.toString()==null?"":jsonObject.toString());
			startActivityForResult(intent2, 100);

		}else if(linkDelayTime!=-1){
			seconds = linkDelayTime;
		}
	}


}
