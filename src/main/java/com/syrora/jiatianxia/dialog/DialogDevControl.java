/*
 * Builds two centered popup control panels for smart-home devices and turns taps on them into
 * device commands. One panel is for a fresh-air unit, with power, three wind speeds and a
 * countdown timer. The other is for an audio player, with power, play/pause, stop, previous/next,
 * volume, source and play mode. Each builder stores the activity, device, listener and loading
 * dialog in fields and asks DeviceManageUtils.queryDeviceState for the live state. It then
 * registers this object so a single onClick switch dispatches by view id, and every command goes
 * out through DeviceManageUtils.deviceControl followed by a two-second progress dialog. The public
 * freshAirUIRefresh and audioFresh take later state objects and repaint the open panel; a builder
 * must run first, since both read the views and fields it fills.
 */
package com.syrora.jiatianxia.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.MusicEntity;
import com.syrora.jiatianxia.entity.QuickViewEntity;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.datetime.NumericWheelAdapter;
import com.syrora.jiatianxia.view.datetime.WheelView;
import com.syrora.support.PercentLinearLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

/**
 * Acts as click listener and seek-bar listener for both panels, so one instance carries the shared
 * state. Fields hold the last known device state, which each command reuses in its JSON
 * parameters; building the other panel on the same instance replaces the device, context and
 * listener that the earlier panel's clicks would use.
 */
public class DialogDevControl implements OnClickListener, OnSeekBarChangeListener {

	/**
	 * The panel currently shown by FreshAirDialog or MusicDialog. The dismiss listener sets it
	 * back to null, so it is null before any builder runs and again once the panel is closed.
	 */
	public PopupWindow mPopupWindow = null;

	// 音频控制开始===================
	private PopupWindow setTimePopupWindow;
	private TextView tvPlayState, tvPlayMode;
	private ImageButton btnClose, ivVol;
	private ImageView ivPlayPause, ivPlayMode;
	private SeekBar seekbarVol;// 音量控制

	private TextView tvOne_cycle, tvOrder_play, tvCycle_play, tvRandom_play;

	private Button btnDvd, btnMp3, btnRadio;
	private TextView tvSetTime;

	/**
	 * Audio source id as the buttons are painted: 1 selects DVD, 2 MP3, 3 radio. audioFresh shows
	 * a reported -1 as 2.
	 */
	private int musicSrcMode = 0; // 模式
	/**
	 * Kept in step with the seek bar; 0 shows the mute icon, and a -1 from a state update leaves
	 * the bar and icon unchanged.
	 */
	private int musicVolumeValue = 0; // 音量
	/**
	 * Compared with "on"; any other value shows the closed power icon. The power case flips it
	 * locally before sending, so the button repaints without waiting for the device.
	 */
	private String musicState = null;// 开关状态
	/**
	 * Holds play, pause or stop; audioFresh substitutes stop when the reported status is empty.
	 */
	private String musicPlayState = null;// 播放状态
	/**
	 * Values 1 to 4 highlight single cycle, order, cycle all and random; 0, and -1 in audioFresh,
	 * leave the highlighting as it is.
	 */
	private int musicPlayMode = 1;// 播放模式

	/**
	 * Set by each builder and read later by onClick and the refresh methods, so none of those work
	 * before a builder has run.
	 */
	private Activity context;
	private XhcGetDataBackListener dataBackListener;
	private View view;// 父视图
	private QuickViewEntity device;
	private DevicesInfoEntity devicesInfoEntity;// 需刷新的设备实体

	private DialogImpl loadingDialog;
	private DialogPopupCallBack loadingCallback;

	/**
	 * Set just before each audio command is sent. The next audioFresh for this device shows a
	 * success toast once and clears it, so state pushes that do not follow a tap stay silent.
	 */
	private boolean is_music_control = false;// 音乐手动控制标识

	private ImageButton btnOpen;
	private TextView btnSpeedLow, btnSpeedMid, btnSpeedHight;

	/**
	 * Fresh-air power value from the last parsed state. The power toggle flips against it, and the
	 * timer chooses timer_off or timer_on and its close/start wording from it.
	 */
	private String freshState;
	/**
	 * Timer split into whole hours and minutes; both zero means no timer and an empty label.
	 */
	private int freshHour, freshMin;

	// 音频控制结束===================

	DeviceManageUtils utils = null;

	/**
	 * Shows the fresh-air panel centered at 90% of screen width and returns it. It returns null
	 * without showing anything when the device has no state string, because freshAirUIRefresh
	 * parses that string as JSON. Otherwise it paints from the cached state and queries the live
	 * state under a loading dialog. The caller's listener receives the reply.
	 */
	public PopupWindow FreshAirDialog(QuickViewEntity device, Activity context, View view,
			XhcGetDataBackListener dataBackListener, DialogImpl loadingDialog, DialogPopupCallBack loadingCallback) {
		this.context = context;
		utils = new DeviceManageUtils(context);
		this.device = device;
		this.dataBackListener = dataBackListener;
		this.loadingDialog = loadingDialog;
		this.loadingCallback = loadingCallback;
		this.view = view;
		// Reset so that, if the state string fails to parse in freshAirUIRefresh, the toggle and
		// timer work from empty and zero rather than values left from an earlier device.
		freshState = "";
		freshHour = 0;
		freshMin = 0;
		final LayoutInflater inflater = LayoutInflater.from(context);
		// The state query below uses this local instance, while the field set above serves the
		// later commands.
		DeviceManageUtils utils = new DeviceManageUtils(context);
		View contentView = inflater.inflate(R.layout.dialog_dev_control_xinfeng, null);

		btnOpen = (ImageButton) contentView.findViewById(R.id.ibtn_switch);

		btnSpeedHight = (TextView) contentView.findViewById(R.id.btn_fresh_air_hig);
		btnSpeedMid = (TextView) contentView.findViewById(R.id.btn_fresh_air_mid);
		btnSpeedLow = (TextView) contentView.findViewById(R.id.btn_fresh_air_low);
		tvSetTime = (TextView) contentView.findViewById(R.id.tv_fresh_set_time);

		// Checked after the views are found but before any listener or window is created, so a
		// device without state gets no panel at all.
		if (StringUtil.isEmpty(this.device.getDev_state())) // 设备状态为空
		{
			return null;
		}

		// Passing null skips the id comparison and re-reads this.device's cached state.
		freshAirUIRefresh(null);

		try {
			// The query takes an array of room_name/dev_name objects, here holding a single entry
			// for this device.
			JSONObject object = new JSONObject();
			JSONArray array = new JSONArray();
			object.put("room_name", this.device.getRoom_name());
			object.put("dev_name", this.device.getDev_name());
			array.put(object);
			utils.queryDeviceState(array, this.dataBackListener);
			// 2 * 1000l is a 2000 ms limit for the progress dialog. Fresh-air calls pass
			// loadingCallback, while the audio commands pass null.
			this.loadingDialog.showProgressDialog(this.context, null, 2 * 1000l, loadingCallback);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		btnOpen.setOnClickListener(this);
		btnSpeedHight.setOnClickListener(this);
		btnSpeedMid.setOnClickListener(this);
		btnSpeedLow.setOnClickListener(this);
		tvSetTime.setOnClickListener(this);

		// Width in pixels; the panel takes 90% of it, e.g. 1080 px gives (int) 972.0 = 972 px.
		int width = context.getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽度
		mPopupWindow = new PopupWindow(contentView, (int) (width * 0.9), LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOutsideTouchable(false);
		// Giving the window a background drawable, even an empty one, is what lets older Android
		// versions close a popup on the back key. setOutsideTouchable(false) keeps taps outside
		// from closing it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

		// 取消Popwindow 置空
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				mPopupWindow = null;
			}
		});

		return mPopupWindow;
	}

	public PopupWindow getPopupWindow() {
		return mPopupWindow;
	}

	/**
	 * Repaints the fresh-air panel from its state JSON. A non-null device is accepted only when
	 * its quick-control id matches the shown one; null re-reads the stored device. power, hour,
	 * minute and wind_mode are read, each with a fallback when missing. Any parse or view error is
	 * caught and printed, so the panel may stay partly painted.
	 */
	public void freshAirUIRefresh(QuickViewEntity device) {
		try {

			if (device != null) {
				// An update for another device is dropped before the stored device is replaced.
				if (device.getQuick_control_id() != this.device.getQuick_control_id()) {
					return;
				}
				this.device = device;
			}

			JSONObject object = new JSONObject(this.device.getDev_state());

			// Missing keys fall back to empty and zero, so a partial state still paints.
			freshState = object.has("power") ? object.getString("power") : "";
			freshHour = object.has("hour") ? object.getInt("hour") : 0;
			freshMin = object.has("minute") ? object.getInt("minute") : 0;

			if ("on".equals(freshState)) // 风扇开关状态
			{
				// Only the exact value "on" shows the open icon; empty or any other value shows
				// the closed one.
				btnOpen.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.air_con_open));
			} else {
				btnOpen.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.air_con_close));
			}
			// 控制时间
			if (freshHour == 0 && freshMin == 0) {
				tvSetTime.setText("");
			} else {
				// The timer acts opposite to the current power, so the label says close while on
				// and start otherwise. E.g. power on, hour 1, minute 30 gives 1 + hours text + 30
				// + minutes text + close text.
				String openClose = freshState.equals("on") ? XHCApplication.getContext().getString(R.string.str_close)
						: XHCApplication.getContext().getString(R.string.str_start);
				String text = freshHour + XHCApplication.getContext().getString(R.string.str_hours) + freshMin
						+ XHCApplication.getContext().getString(R.string.str_minute) + openClose;
				tvSetTime.setText(text);
			}

			// Only the three known values repaint the speed buttons; a missing or unknown
			// wind_mode leaves them as they were.
			if (object.has("wind_mode")) // 档位选择
			{
				String wind_mode = object.getString("wind_mode");
				if ("wind_low".equals(wind_mode)) { // 低档
					btnStatus(btnSpeedLow, btnSpeedHight, btnSpeedMid);
				} else if ("wind_middle".equals(wind_mode)) {// 中档
					btnStatus(btnSpeedMid, btnSpeedHight, btnSpeedLow);
				} else if ("wind_height".equals(wind_mode)) { // 高档
					btnStatus(btnSpeedHight, btnSpeedMid, btnSpeedLow);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 档位选择状态
	 * 
	 * @param selectedBtn
	 * @param unselected1
	 * @param unselected2
	 */
	private void btnStatus(TextView selectedBtn, TextView unselected1, TextView unselected2) {
		selectedBtn.setBackgroundResource(R.drawable.btn_selected_blue_round_press);// 选中状态
		unselected1.setBackgroundResource(R.drawable.btn_selected_blue_round_normal);// 未选中状态
		unselected2.setBackgroundResource(R.drawable.btn_selected_blue_round_normal);// 未选中状态
	}

	/*****************
	 * 初始化音频PopupWindow开始*****************
	 */

	/*****************
	 * 设备控制状态刷新*****************
	 */

	public void audioFresh(DevicesInfoEntity devicesInfoEntity) {

		try {
			// Updates for other devices pass through without touching the panel or the pending-tap
			// flag.
			if (devicesInfoEntity.getDev_id() == this.device.getQuick_control_id()) {
				this.devicesInfoEntity = devicesInfoEntity;

				if (is_music_control) {
					ToastUtil.show(context, R.string.tip_operate_succeed);
				}

				is_music_control = false;

				// The state string is parsed to a generic fastjson object, serialised again and
				// bound to MusicEntity.
				MusicEntity audio_entity = JSON.parseObject(
						JSON.parseObject(this.devicesInfoEntity.getDev_state()).toJSONString(), MusicEntity.class);

				String playstatus = audio_entity.getPlaystatus();
				// An empty status counts as stop, which shows the play icon and play text.
				if (StringUtil.isEmpty(playstatus)) {
					playstatus = "stop";
				}
				musicVolumeValue = audio_entity.getVolume();
				musicSrcMode = audio_entity.getAudio_src_id();
				musicState = audio_entity.getPower();
				musicPlayState = playstatus;
				musicPlayMode = audio_entity.getPlay_mode();

				LogUtil.d("2musicVolumeValue: " + musicVolumeValue + ",musicSrcMode: " + musicSrcMode
						+ ", musicPlayMode: " + musicPlayMode + ", musicState: " + musicState + ", musicPlayState: "
						+ musicPlayState);

				// A reported -1 marks a value the device did not give; the matching widget keeps
				// its current look.
				if (!musicState.equals("-1")) {
					if ("on".equals(musicState)) {
						btnClose.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.air_con_open));
					} else {
						btnClose.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.air_con_close));
					}
				}

				if (!musicPlayState.equals("-1")) {
					if (musicPlayState.equals("play")) {
						// While playing, the button offers pause; for pause or stop it offers
						// play.
						ivPlayPause.setImageDrawable(context.getResources().getDrawable(R.drawable.music_pause));
						tvPlayState.setText(XHCApplication.getContext().getString(R.string.str_pause));
					} else if (musicPlayState.equals("pause")) {
						ivPlayPause.setImageDrawable(context.getResources().getDrawable(R.drawable.music_play));
						tvPlayState.setText(XHCApplication.getContext().getString(R.string.str_play));
					} else if (musicPlayState.equals("stop")) {
						ivPlayPause.setImageDrawable(context.getResources().getDrawable(R.drawable.music_play));
						tvPlayState.setText(XHCApplication.getContext().getString(R.string.str_play));
					}
				}
				// setProgress moves the bar without a drag, so it does not send a volume command;
				// only onStopTrackingTouch does.
				if (musicVolumeValue != -1) {
					seekbarVol.setProgress(musicVolumeValue);

					if (musicVolumeValue == 0) {
						ivVol.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_mute));
					} else {
						ivVol.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_vol));
					}
				}

				// A missing source is shown as MP3, e.g. -1 becomes 2 and selects the middle
				// button.
				if (musicSrcMode == -1) {
					musicSrcMode = 2;
				}
				if (musicSrcMode != -1) {
					if (musicSrcMode == 1) { // dvd
						btnDvd.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_rbtn_select));
						btnMp3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_rbtn_normal));
						btnRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_rbtn_normal));
					} else if (musicSrcMode == 2) { // mp3
						btnDvd.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_rbtn_normal));
						btnMp3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_rbtn_select));
						btnRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_rbtn_normal));
					} else if (musicSrcMode == 3) { // radio
						btnDvd.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_rbtn_normal));
						btnMp3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_rbtn_normal));
						btnRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_rbtn_select));
					}
				}

				// 0 and -1 keep the current highlighting; 1 to 4 highlight tvOne_cycle,
				// tvOrder_play, tvCycle_play and tvRandom_play in that order, with the rest
				// painted black.
				if (musicPlayMode == -1 || musicPlayMode == 0) {

				} else if (musicPlayMode == 1) {
					tvOne_cycle.setTextColor(context.getResources().getColor(R.color.audio_text_color));
					tvOrder_play.setTextColor(context.getResources().getColor(R.color.black));
					tvCycle_play.setTextColor(context.getResources().getColor(R.color.black));
					tvRandom_play.setTextColor(context.getResources().getColor(R.color.black));
				} else if (musicPlayMode == 2) {
					tvOne_cycle.setTextColor(context.getResources().getColor(R.color.black));
					tvOrder_play.setTextColor(context.getResources().getColor(R.color.audio_text_color));
					tvCycle_play.setTextColor(context.getResources().getColor(R.color.black));
					tvRandom_play.setTextColor(context.getResources().getColor(R.color.black));
				} else if (musicPlayMode == 3) {
					tvOne_cycle.setTextColor(context.getResources().getColor(R.color.black));
					tvOrder_play.setTextColor(context.getResources().getColor(R.color.black));
					tvCycle_play.setTextColor(context.getResources().getColor(R.color.audio_text_color));
					tvRandom_play.setTextColor(context.getResources().getColor(R.color.black));
				} else if (musicPlayMode == 4) {
					tvOne_cycle.setTextColor(context.getResources().getColor(R.color.black));
					tvOrder_play.setTextColor(context.getResources().getColor(R.color.black));
					tvCycle_play.setTextColor(context.getResources().getColor(R.color.black));
					tvRandom_play.setTextColor(context.getResources().getColor(R.color.audio_text_color));
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/*****************
	 * 设备控制状态刷新结束*****************
	 */

	public PopupWindow MusicDialog(QuickViewEntity device, MusicEntity audio_entity, Activity context, View view,
			XhcGetDataBackListener dataBackListener, DialogImpl loadingDialog, DialogPopupCallBack loadingCallback) {
		this.context = context;
		this.device = device;
		this.dataBackListener = dataBackListener;
		this.loadingDialog = loadingDialog;
		this.loadingCallback = loadingCallback;
		utils = new DeviceManageUtils(this.context);

		// Seeding the fields here means taps made before any state reply already carry the current
		// volume, source and mode.
		musicVolumeValue = audio_entity.getVolume();
		musicSrcMode = audio_entity.getAudio_src_id();
		musicState = audio_entity.getPower();
		musicPlayState = audio_entity.getPlaystatus();
		musicPlayMode = audio_entity.getPlay_mode();

		LogUtil.d("1musicVolumeValue: " + musicVolumeValue + ",musicSrcMode: " + musicSrcMode + ", musicPlayMode: "
				+ musicPlayMode + ", musicState: " + musicState + ", musicPlayState: " + musicPlayState);

		View contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_dev_control_audio, null);

		TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
		tvTitle.setText(device.getDev_name());

		btnClose = (ImageButton) contentView.findViewById(R.id.ibtn_switch_close);
		seekbarVol = (SeekBar) contentView.findViewById(R.id.seekbar_music_vol);
		PercentLinearLayout ivStop = (PercentLinearLayout) contentView.findViewById(R.id.iv_music_stop);
		PercentLinearLayout ivPrevious = (PercentLinearLayout) contentView.findViewById(R.id.iv_music_previous);
		PercentLinearLayout ivPause = (PercentLinearLayout) contentView.findViewById(R.id.layout_music_play_or_pause);
		PercentLinearLayout ivNext = (PercentLinearLayout) contentView.findViewById(R.id.iv_music_next);
		PercentLinearLayout ivCycle = (PercentLinearLayout) contentView.findViewById(R.id.iv_music_play_cycle);
		ivVol = (ImageButton) contentView.findViewById(R.id.iv_music_vol);
		btnDvd = (Button) contentView.findViewById(R.id.btn_music_dvd);
		btnMp3 = (Button) contentView.findViewById(R.id.btn_music_mp3);
		btnRadio = (Button) contentView.findViewById(R.id.btn_music_radio);
		PercentLinearLayout dvd_layout = (PercentLinearLayout) contentView.findViewById(R.id.layout_music_dvd);
		PercentLinearLayout mp3_layout = (PercentLinearLayout) contentView.findViewById(R.id.layout_music_mp3);
		PercentLinearLayout radio_layout = (PercentLinearLayout) contentView.findViewById(R.id.layout_music_radio);
		ivPlayPause = (ImageView) contentView.findViewById(R.id.iv_music_play_or_pause);
		ivPlayMode = (ImageView) contentView.findViewById(R.id.ibtn_play_mode);
		tvPlayMode = (TextView) contentView.findViewById(R.id.tv_music_play_mode);
		tvPlayState = (TextView) contentView.findViewById(R.id.tv_music_play_state);

		PercentLinearLayout ly_play_one_cycle = (PercentLinearLayout) contentView.findViewById(R.id.ly_play_one_cycle);
		PercentLinearLayout ly_order_play = (PercentLinearLayout) contentView.findViewById(R.id.ly_order_play);
		PercentLinearLayout ly_cycle_play = (PercentLinearLayout) contentView.findViewById(R.id.ly_cycle_play);
		PercentLinearLayout ly_random_play = (PercentLinearLayout) contentView.findViewById(R.id.ly_random_play);

		tvOne_cycle = (TextView) contentView.findViewById(R.id.tv_play_one_cycle);
		tvOrder_play = (TextView) contentView.findViewById(R.id.tv_order_play);
		tvCycle_play = (TextView) contentView.findViewById(R.id.tv_cycle_play);
		tvRandom_play = (TextView) contentView.findViewById(R.id.tv_random_play);

		// Errors building the query are caught and printed, and the panel is still shown.
		try {
			JSONObject object = new JSONObject();
			JSONArray array = new JSONArray();
			object.put("room_name", device.getRoom_name());
			object.put("dev_name", device.getDev_name());
			array.put(object);
			utils.queryDeviceState(array, dataBackListener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		ly_play_one_cycle.setOnClickListener(this);
		ly_order_play.setOnClickListener(this);
		ly_cycle_play.setOnClickListener(this);
		ly_random_play.setOnClickListener(this);

		// Initial painting follows audioFresh but has no -1 checks: any power other than "on"
		// shows the closed icon, and an empty play status leaves the play button as laid out.
		if ("on".equals(musicState)) {
			btnClose.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.air_con_open));
		} else {
			btnClose.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.air_con_close));
		}

		if (!StringUtil.isEmpty(musicPlayState))// 不为空
		{
			if (musicPlayState.equals("play")) {
				ivPlayPause.setImageDrawable(context.getResources().getDrawable(R.drawable.music_pause));
				tvPlayState.setText(XHCApplication.getContext().getString(R.string.str_pause));
			} else if (musicPlayState.equals("pause")) {
				ivPlayPause.setImageDrawable(context.getResources().getDrawable(R.drawable.music_play));
				tvPlayState.setText(XHCApplication.getContext().getString(R.string.str_play));
			} else if (musicPlayState.equals("stop")) {
				ivPlayPause.setImageDrawable(context.getResources().getDrawable(R.drawable.music_play));
				tvPlayState.setText(XHCApplication.getContext().getString(R.string.str_play));
			}
		}

		// Volume 0 shows the mute icon and any other value shows the normal one, matching
		// onStopTrackingTouch.
		seekbarVol.setProgress(musicVolumeValue);
		if (musicVolumeValue == 0) {
			ivVol.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_mute));
		} else {
			ivVol.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_vol));
		}

		if (musicSrcMode == 1) { // dvd
			btnDvd.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_rbtn_select));
			btnMp3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_rbtn_normal));
			btnRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_rbtn_normal));
		} else if (musicSrcMode == 2) { // mp3
			btnDvd.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_rbtn_normal));
			btnMp3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_rbtn_select));
			btnRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_rbtn_normal));
		} else if (musicSrcMode == 3) { // radio
			btnDvd.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_rbtn_normal));
			btnMp3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_rbtn_normal));
			btnRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_rbtn_select));
		}

		// Mode 0 leaves the four mode labels in their layout colors.
		if (musicPlayMode == 0) {

		} else if (musicPlayMode == 1) {
			tvOne_cycle.setTextColor(context.getResources().getColor(R.color.audio_text_color));
			tvOrder_play.setTextColor(context.getResources().getColor(R.color.black));
			tvCycle_play.setTextColor(context.getResources().getColor(R.color.black));
			tvRandom_play.setTextColor(context.getResources().getColor(R.color.black));
		} else if (musicPlayMode == 2) {
			tvOne_cycle.setTextColor(context.getResources().getColor(R.color.black));
			tvOrder_play.setTextColor(context.getResources().getColor(R.color.audio_text_color));
			tvCycle_play.setTextColor(context.getResources().getColor(R.color.black));
			tvRandom_play.setTextColor(context.getResources().getColor(R.color.black));
		} else if (musicPlayMode == 3) {
			tvOne_cycle.setTextColor(context.getResources().getColor(R.color.black));
			tvOrder_play.setTextColor(context.getResources().getColor(R.color.black));
			tvCycle_play.setTextColor(context.getResources().getColor(R.color.audio_text_color));
			tvRandom_play.setTextColor(context.getResources().getColor(R.color.black));
		} else if (musicPlayMode == 4) {
			tvOne_cycle.setTextColor(context.getResources().getColor(R.color.black));
			tvOrder_play.setTextColor(context.getResources().getColor(R.color.black));
			tvCycle_play.setTextColor(context.getResources().getColor(R.color.black));
			tvRandom_play.setTextColor(context.getResources().getColor(R.color.audio_text_color));
		}

		// Listeners are attached after painting, so the initial setProgress runs before this
		// object is listening to the bar.
		btnClose.setOnClickListener(this);
		seekbarVol.setOnSeekBarChangeListener(this);
		ivPause.setOnClickListener(this);
		ivStop.setOnClickListener(this);
		ivPrevious.setOnClickListener(this);
		ivNext.setOnClickListener(this);
		ivCycle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

			}
		});
		dvd_layout.setOnClickListener(this);
		mp3_layout.setOnClickListener(this);
		radio_layout.setOnClickListener(this);

		int width = context.getWindowManager().getDefaultDisplay().getWidth();
		// The thumb is scaled to a square one 9.2th of the screen width, e.g. 1080 px gives (int)
		// 117.39 = 117 px, so it keeps the same share of the bar across screens.
		int newWidth = (int) (width / 9.2);
		seekbarVol.setThumb(getNewDrawable(context, R.drawable.music_vol_round_normal, newWidth, newWidth));

		mPopupWindow = new PopupWindow(contentView, (int) (width * 0.9), LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

		// 取消Popwindow 置空
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				mPopupWindow = null;
			}
		});

		return mPopupWindow;
	}

	/*****************
	 * 初始化音频PopupWindow结束*****************
	 */

	// 动态设置bitmap的大小
	public BitmapDrawable getNewDrawable(Activity activity, int id, int newWidth, int newHeight) {
		Bitmap BitmapOrg = BitmapFactory.decodeResource(activity.getResources(), id);
		int width = newWidth;
		int height = newHeight;
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(BitmapOrg, width, height, true);
		// 把bitmap转换成drawable并返回
		BitmapDrawable bitmap = new BitmapDrawable(resizedBitmap);
		// Only a bitmap with no recorded density gets the display metrics as its target density,
		// so its drawn size then follows the screen density.
		if (bitmap.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
			bitmap.setTargetDensity(activity.getApplication().getResources().getDisplayMetrics());
		}
		return bitmap;
	}

	/*****************
	 * 初始化音频时间定时器设置开始*****************
	 */

	public void initSetTimerPopupWindow(final Activity context, int dataHour, int dataMins, View view, 
			final DialogPopupCallBack callBack) {
		int screenW = context.getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽度px
		int screeH = context.getWindowManager().getDefaultDisplay().getHeight(); // 屏幕高度px
		// Row height is one 25th of the screen height, e.g. 1920 px gives 76 px rows.
		int itemHight = screeH / 25;

		final LayoutInflater inflater = context.getLayoutInflater();
		View contentView = inflater.inflate(R.layout.dialog_timing_time_set, null);

		final WheelView hours = (WheelView) contentView.findViewById(R.id.hour);
		hours.setItemHight(itemHight);
		// Hours run 0 to 23 and minutes 0 to 59; cyclic wheels wrap past either end.
		NumericWheelAdapter hAdapter = new NumericWheelAdapter(0, 23);
		hours.setAdapter(hAdapter);
		hours.setLabel(XHCApplication.getContext().getString(R.string.hours));
		hours.setCyclic(true);

		hours.setTextSelectColor(context.getResources().getInteger(R.color.blue));// 文字选中颜色设置
		final WheelView mins = (WheelView) contentView.findViewById(R.id.mins);
		mins.setItemHight(itemHight);
		NumericWheelAdapter mAdapter = new NumericWheelAdapter(0, 59);
		mins.setAdapter(mAdapter);
		mins.setLabel(XHCApplication.getContext().getString(R.string.minute));
		mins.setCyclic(true);
		mins.setTextSelectColor(context.getResources().getColor(R.color.blue));// 文字选中颜色设置
		// The OK handler treats the current item index as the value itself, which matches because
		// both adapters start at 0.
		hours.setCurrentItem(dataHour);
		mins.setCurrentItem(dataMins);

		Button btnOK = (Button)contentView.findViewById(R.id.btn_time_set);
		Button btnCancle = (Button)contentView.findViewById(R.id.btn_time_cancel);
		final TextView textView = (TextView)contentView.findViewById(R.id.tv_temp_timer_state);

		btnOK.setOnClickListener(new OnClickListener() { 

			public void onClick(View view) {
				// Seconds are hours * 3600 + minutes * 60, e.g. 1 h 30 min gives 3600 + 1800 =
				// 5400. The int is boxed to Integer, which the fresh-air callback casts back.
				int sencods = hours.getCurrentItem() * 3600 + mins.getCurrentItem() * 60;
				callBack.onClick(setTimePopupWindow, sencods);
			}
		});

		btnCancle.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				setTimePopupWindow.dismiss();
			}
		});

		// Centered at 90% of screen width with the same background and outside-touch settings as
		// the panels.
		setTimePopupWindow = new PopupWindow(contentView, (int) (screenW * 0.9), LayoutParams.WRAP_CONTENT, true);
		setTimePopupWindow.setOutsideTouchable(false);
		setTimePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		setTimePopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

	}

	/*****************
	 * 初始化音频时间定时器设置结束*****************
	 */

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_fresh_air_hig: // 高档
			// The speed is sent as the action name itself; the buttons are not repainted here but
			// by the next freshAirUIRefresh.
			utils.deviceControl(device.getRoom_name(), device.getDev_name(), "wind_height", new JSONObject(),
					dataBackListener);
			loadingDialog.showProgressDialog(context, null, 2 * 1000l, loadingCallback);
			break;

		case R.id.btn_fresh_air_mid: // 中档
			utils.deviceControl(device.getRoom_name(), device.getDev_name(), "wind_middle", new JSONObject(),
					dataBackListener);
			loadingDialog.showProgressDialog(context, null, 2 * 1000l, loadingCallback);
			break;

		case R.id.btn_fresh_air_low: // 低档
			utils.deviceControl(device.getRoom_name(), device.getDev_name(), "wind_low", new JSONObject(),
					dataBackListener);
			loadingDialog.showProgressDialog(context, null, 2 * 1000l, loadingCallback);
			break;

		case R.id.ibtn_switch: // 开关
			// Flips against the last parsed power: "on" sends off, and anything else, including
			// empty, sends on.
			String switch_name = freshState.equals("on") ? "off" : "on";
			utils.deviceControl(device.getRoom_name(), device.getDev_name(), switch_name, new JSONObject(),
					dataBackListener);
			loadingDialog.showProgressDialog(context, null, 2 * 1000l, loadingCallback);
			break;


		case R.id.ibtn_switch_close: {// 音频开关

			// The state and icon flip before sending, and the new musicState, on or off, is itself
			// the action name.
			if ("on".equals(musicState))// 如果为开放置为关闭，反之进行开机
			{
				musicState = "off";
				btnClose.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.air_con_close));
			} else {
				musicState = "on";
				btnClose.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.air_con_open));
			}

			JSONObject object = new JSONObject();
			try {
				object.put("power", "on");
				object.put("value", 100);
				object.put("play_mode", musicPlayMode);
				object.put("audio_src_id", musicSrcMode);
				object.put("song_id", 0);

			} catch (final Exception ex) {
				ex.printStackTrace();
			}

			is_music_control = true;
			utils.deviceControl(device.getRoom_name(), device.getDev_name(), musicState, object.toString(),
					dataBackListener);
			loadingDialog.showProgressDialog(context, null, 2 * 1000l, null);
			break;
		}
		// Sends stop with the current volume as value; the play button is left alone here and
		// changes only when a state update arrives.
		case R.id.iv_music_stop: {// 停止按钮
			JSONObject object = new JSONObject();
			try {
				object.put("power", "on");
				object.put("value", musicVolumeValue);
				object.put("play_mode", musicPlayMode);
				object.put("audio_src_id", musicSrcMode);
				object.put("song_id", 0);

			} catch (final Exception ex) {
				ex.printStackTrace();
			}

			is_music_control = true;
			utils.deviceControl(device.getRoom_name(), device.getDev_name(), "stop", object.toString(),
					dataBackListener);
			loadingDialog.showProgressDialog(context, null, 2 * 1000l, null);

			break;
		}
		case R.id.iv_music_previous: {// 上一首

			// The play button takes its pause look before the command is sent, without waiting for
			// the device reply.
			ivPlayPause.setImageDrawable(context.getResources().getDrawable(R.drawable.music_pause));
			tvPlayState.setText(XHCApplication.getContext().getString(R.string.str_pause));

			JSONObject object = new JSONObject();
			try {
				object.put("power", "on");
				object.put("value", musicVolumeValue);
				object.put("play_mode", musicPlayMode);
				object.put("audio_src_id", musicSrcMode);
				object.put("song_id", 0);

			} catch (final Exception ex) {
				ex.printStackTrace();
			}
			is_music_control = true;
			utils.deviceControl(device.getRoom_name(), device.getDev_name(), "play_previous", object.toString(),
					dataBackListener);
			loadingDialog.showProgressDialog(context, null, 2 * 1000l, null);
			break;
		}
		case R.id.layout_music_play_or_pause: {// 播放或暂停
			// stop or pause becomes play, play becomes pause, and any other value, including null,
			// becomes play. The result is both the action name and what the button shows.
			if ("stop".equals(musicPlayState) || "pause".equals(musicPlayState)) {
				musicPlayState = "play";
			} else if ("play".equals(musicPlayState)) {
				musicPlayState = "pause";
			} else {
				musicPlayState = "play";
			}

			JSONObject object = new JSONObject();
			try {
				object.put("power", "on");
				object.put("value", 100);
				object.put("play_mode", musicPlayMode);
				object.put("audio_src_id", musicSrcMode);
				object.put("song_id", 0);

			} catch (final Exception ex) {
				ex.printStackTrace();
			}

			if (musicPlayState.equals("play")) {
				ivPlayPause.setImageDrawable(context.getResources().getDrawable(R.drawable.music_pause));
				tvPlayState.setText(XHCApplication.getContext().getString(R.string.str_pause));
			} else {
				ivPlayPause.setImageDrawable(context.getResources().getDrawable(R.drawable.music_play));
				tvPlayState.setText(XHCApplication.getContext().getString(R.string.str_play));
			}

			is_music_control = true;
			utils.deviceControl(device.getRoom_name(), device.getDev_name(), musicPlayState, object.toString(),
					dataBackListener);
			loadingDialog.showProgressDialog(context, null, 2 * 1000l, null);
			break;
		}
		case R.id.iv_music_next: {// 下一首
			ivPlayPause.setImageDrawable(context.getResources().getDrawable(R.drawable.music_pause));
			tvPlayState.setText(XHCApplication.getContext().getString(R.string.str_pause));

			JSONObject object = new JSONObject();
			try {
				object.put("power", "on");
				object.put("value", musicVolumeValue);
				object.put("play_mode", musicPlayMode);
				object.put("audio_src_id", musicSrcMode);
				object.put("song_id", 0);

			} catch (final Exception ex) {
				ex.printStackTrace();
			}
			is_music_control = true;
			utils.deviceControl(device.getRoom_name(), device.getDev_name(), "play_next", object.toString(),
					dataBackListener);
			loadingDialog.showProgressDialog(context, null, 2 * 1000l, null);
			break;
		}
		// Advances the mode 1 to 2 to 3 to 4 and back to 1, e.g. 4 + 1 = 5 exceeds 4 and wraps to
		// 1; a -1 is first taken as 1, so it advances to 2. The JSON is built before musicPlayMode
		// is updated, so value carries the new mode and play_mode the old one.
		case R.id.iv_music_play_cycle: {
			JSONObject object = new JSONObject();
			if (musicPlayMode == -1) {
				musicPlayMode = 1;
			}
			int playMode = -1;
			try {
				playMode = musicPlayMode + 1;
				if (musicPlayMode + 1 > 4) {
					playMode = 1;
				}

				object.put("value", playMode);
				object.put("power", "on");
				object.put("play_mode", musicPlayMode);
				object.put("audio_src_id", musicSrcMode);
				object.put("song_id", 0);

			} catch (final Exception ex) {
				ex.printStackTrace();
			}

			musicPlayMode = playMode;
			if (musicPlayMode == 0) {
				ivPlayMode.setImageDrawable(context.getResources().getDrawable(R.drawable.music_play_one));
				tvPlayMode.setText(XHCApplication.getContext().getString(R.string.str_palyone));
			} else if (musicPlayMode == 1) {
				ivPlayMode.setImageDrawable(context.getResources().getDrawable(R.drawable.music_play_one_cycle));
				tvPlayMode.setText(XHCApplication.getContext().getString(R.string.str_playcycle));
			} else if (musicPlayMode == 2) {
				ivPlayMode.setImageDrawable(context.getResources().getDrawable(R.drawable.music_order_play));
				tvPlayMode.setText(XHCApplication.getContext().getString(R.string.str_playorder));
			} else if (musicPlayMode == 3) {
				ivPlayMode.setImageDrawable(context.getResources().getDrawable(R.drawable.music_cycle_play));
				tvPlayMode.setText(XHCApplication.getContext().getString(R.string.str_cycleall));
			} else if (musicPlayMode == 4) {
				ivPlayMode.setImageDrawable(context.getResources().getDrawable(R.drawable.music_random_play));
				tvPlayMode.setText(XHCApplication.getContext().getString(R.string.str_randomplay));
			}
			is_music_control = true;
			utils.deviceControl(device.getRoom_name(), device.getDev_name(), "play_mode", object.toString(),
					dataBackListener);
			loadingDialog.showProgressDialog(context, null, 2 * 1000l, null);
			break;
		}
		// Each source case sets musicSrcMode first, so value and audio_src_id both carry the new
		// id (1 DVD, 2 MP3, 3 radio), and repaints the three buttons at once.
		case R.id.layout_music_dvd:

			// Unbraced cases use the shared jsonObject field instead of a local; each case assigns
			// a fresh object before use.
			jsonObject = new JSONObject();
			musicSrcMode = 1;
			try {

				jsonObject.put("value", 1);
				jsonObject.put("power", "on");
				jsonObject.put("play_mode", musicPlayMode);
				jsonObject.put("audio_src_id", musicSrcMode);
				jsonObject.put("song_id", 0);

			} catch (JSONException e) {

				e.printStackTrace();
			}
			btnDvd.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_rbtn_select));
			btnMp3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_rbtn_normal));
			btnRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_rbtn_normal));
			is_music_control = true;
			utils.deviceControl(device.getRoom_name(), device.getDev_name(), "audio_source_select",
					jsonObject.toString(), dataBackListener);
			loadingDialog.showProgressDialog(context, null, 2 * 1000l, null);

			break;
		case R.id.layout_music_mp3: {

			JSONObject object = new JSONObject();
			musicSrcMode = 2;
			try {
				object.put("value", 2);
				object.put("power", "on");
				object.put("play_mode", musicPlayMode);
				object.put("audio_src_id", musicSrcMode);
				object.put("song_id", 0);

			} catch (final Exception ex) {
				ex.printStackTrace();
			}
			btnDvd.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_rbtn_normal));
			btnMp3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_rbtn_select));
			btnRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_rbtn_normal));
			is_music_control = true;
			utils.deviceControl(device.getRoom_name(), device.getDev_name(), "audio_source_select",
					object.toString(), dataBackListener);
			loadingDialog.showProgressDialog(context, null, 2 * 1000l, null);

			break;
		}
		case R.id.layout_music_radio: {// 电台

			JSONObject object = new JSONObject();
			musicSrcMode = 3;
			try {
				object.put("value", 3);
				object.put("power", "on");
				object.put("play_mode", musicPlayMode);
				object.put("audio_src_id", musicSrcMode);
				object.put("song_id", 0);

			} catch (final Exception ex) {
				ex.printStackTrace();
			}

			btnDvd.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_rbtn_normal));
			btnMp3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_rbtn_normal));
			btnRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_rbtn_select));
			is_music_control = true;
			utils.deviceControl(device.getRoom_name(), device.getDev_name(), "audio_source_select",
					object.toString(), dataBackListener);
			loadingDialog.showProgressDialog(context, null, 2 * 1000l, null);

			break;
		}

		// Choosing a mode directly sets musicPlayMode before building the JSON, so value and
		// play_mode agree. Here the repaint and send sit inside the try, so an error building the
		// JSON also skips them.
		case R.id.ly_play_one_cycle:

			jsonObject = new JSONObject();

			musicPlayMode = 1;
			try {
				jsonObject.put("value", musicPlayMode);
				jsonObject.put("power", "on");
				jsonObject.put("play_mode", musicPlayMode);
				jsonObject.put("audio_src_id", musicSrcMode);
				jsonObject.put("song_id", 0);
				tvOne_cycle.setTextColor(context.getResources().getColor(R.color.audio_text_color));
				tvOrder_play.setTextColor(context.getResources().getColor(R.color.black));
				tvCycle_play.setTextColor(context.getResources().getColor(R.color.black));
				tvRandom_play.setTextColor(context.getResources().getColor(R.color.black));
				is_music_control = true;
				utils.deviceControl(device.getRoom_name(), device.getDev_name(), "play_mode", jsonObject.toString(),
						dataBackListener);
				loadingDialog.showProgressDialog(context, null, 2 * 1000l, null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case R.id.ly_order_play:
			jsonObject = new JSONObject();

			musicPlayMode = 2;
			try {
				jsonObject.put("value", musicPlayMode);
				jsonObject.put("power", "on");
				jsonObject.put("play_mode", musicPlayMode);
				jsonObject.put("audio_src_id", musicSrcMode);
				jsonObject.put("song_id", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			tvOne_cycle.setTextColor(context.getResources().getColor(R.color.black));
			tvOrder_play.setTextColor(context.getResources().getColor(R.color.audio_text_color));
			tvCycle_play.setTextColor(context.getResources().getColor(R.color.black));
			tvRandom_play.setTextColor(context.getResources().getColor(R.color.black));
			is_music_control = true;
			utils.deviceControl(device.getRoom_name(), device.getDev_name(), "play_mode", jsonObject.toString(),
					dataBackListener);
			loadingDialog.showProgressDialog(context, null, 2 * 1000l, null);

			break;

		case R.id.ly_cycle_play:
			jsonObject = new JSONObject();
			musicPlayMode = 3;
			try {
				jsonObject.put("value", musicPlayMode);
				jsonObject.put("power", "on");
				jsonObject.put("play_mode", musicPlayMode);
				jsonObject.put("audio_src_id", musicSrcMode);
				jsonObject.put("song_id", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			tvOne_cycle.setTextColor(context.getResources().getColor(R.color.black));
			tvOrder_play.setTextColor(context.getResources().getColor(R.color.black));
			tvCycle_play.setTextColor(context.getResources().getColor(R.color.audio_text_color));
			tvRandom_play.setTextColor(context.getResources().getColor(R.color.black));
			is_music_control = true;
			utils.deviceControl(device.getRoom_name(), device.getDev_name(), "play_mode", jsonObject.toString(),
					dataBackListener);
			loadingDialog.showProgressDialog(context, null, 2 * 1000l, null);

			break;
		case R.id.ly_random_play: {
			JSONObject object = new JSONObject();

			musicPlayMode = 4;

			try {
				object.put("value", musicPlayMode);
				object.put("power", "on");
				object.put("play_mode", musicPlayMode);
				object.put("audio_src_id", musicSrcMode);
				object.put("song_id", 0);

			} catch (Exception e) {
				e.printStackTrace();
			}
			tvOne_cycle.setTextColor(context.getResources().getColor(R.color.black));
			tvOrder_play.setTextColor(context.getResources().getColor(R.color.black));
			tvCycle_play.setTextColor(context.getResources().getColor(R.color.black));
			tvRandom_play.setTextColor(context.getResources().getColor(R.color.audio_text_color));
			is_music_control = true;
			utils.deviceControl(device.getRoom_name(), device.getDev_name(), "play_mode", object.toString(),
					dataBackListener);
			loadingDialog.showProgressDialog(context, null, 2 * 1000l, null);

			break;
		}

		// Opens the picker at the current timer. On OK the callback splits the seconds into hours
		// and minutes, repaints the label and sends timer_off when power is on or timer_on
		// otherwise, with the seconds as value. It then closes the picker.
		case R.id.tv_fresh_set_time:

			DialogPopupCallBack timerSetCallback = new DialogPopupCallBack() {

				@Override
				public void onClick(PopupWindow view, Object data) {
					// A null result does nothing, and the picker stays open.
					if (data != null) {
						
						int timerValue = (Integer)data;
						
						// E.g. 5400 s gives 5400 / 3600 = 1 hour and (5400 / 60) % 60 = 90 % 60 =
						// 30 minutes.
						freshHour = timerValue / 3600;
						freshMin = (timerValue / 60) % 60;

						String openClose = freshState.equals("on")
								? XHCApplication.getContext().getString(R.string.str_close)
								: XHCApplication.getContext().getString(R.string.str_start);

						String text = freshHour + XHCApplication.getContext().getString(R.string.str_hours) + freshMin
								+ XHCApplication.getContext().getString(R.string.str_minute) + openClose;
						tvSetTime.setText(text);

						String switch_name = freshState.equals("on") ? "timer_off" : "timer_on";
						
						try {
							JSONObject valueObject = new JSONObject();
							valueObject.put("value", timerValue);
							
							utils.deviceControl(device.getRoom_name(), device.getDev_name(), switch_name, valueObject.toString(), dataBackListener);
							loadingDialog.showProgressDialog(context, null, 2 * 1000l, loadingCallback);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The picker is closed only after the command has been sent and only while
						// it is still showing.
						if (view != null && view.isShowing()) {
							view.dismiss();
						}

					}
				}

			};

			// The view field stored by FreshAirDialog serves as the anchor for the picker.
			initSetTimerPopupWindow(context, freshHour, freshMin, view, timerSetCallback);

			break;

			
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Volume is sent only when a drag ends, so progress changes during the drag send nothing.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int arg1, boolean arg2) {

	}

	/**
	 * Sends the final bar position as the volume value and stores it so later commands carry it.
	 * The icon switches to mute at 0 and to the normal one otherwise.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		JSONObject object = new JSONObject();
		try {
			object.put("value", progress);
			object.put("power", "on");
			object.put("play_mode", musicPlayMode);
			object.put("audio_src_id", musicSrcMode);
			object.put("song_id", 0);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		musicVolumeValue = progress;

		if (musicVolumeValue == 0) {
			ivVol.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_mute));
		} else {
			ivVol.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_vol));
		}

		is_music_control = true;
		utils.deviceControl(device.getRoom_name(), device.getDev_name(), "volume", object.toString(),
				dataBackListener);
		loadingDialog.showProgressDialog(context, null, 2 * 1000l, null);
	}

	/**
	 * Scratch object reassigned by the unbraced cases in onClick; each of them replaces it before
	 * use, so no values carry over between taps.
	 */
	JSONObject jsonObject = new JSONObject();

}
