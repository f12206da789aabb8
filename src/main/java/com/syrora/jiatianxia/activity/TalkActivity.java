/*
 * Runs the screen for an incoming intercom call. It rings the default ringtone until the user
 * answers or hangs up, then counts connected seconds, and it can send an open-door request to the
 * caller. The static cb_ methods take call events: audio events feed received samples to apm and
 * the RtpStreamReceiver, video events decode H264 frames into a shared pixel buffer and draw them
 * on the remote SurfaceView, and message events post to a main-thread Handler. Microphone capture
 * runs on its own thread, started when the surface is created and stopped when it is destroyed.
 * apm setup is reference-counted between that thread and the audio events.
 */
package com.syrora.jiatianxia.activity;

import android.apm.apm;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.sip.sipapp;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.h264.H264Decoder;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.RtpStreamReceiver;
import com.syrora.jiatianxia.utils.StringUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkActivity extends BaseActivity implements
		SurfaceHolder.Callback, View.OnClickListener {

	/**
	 * Static so the static video callbacks can draw into it; each onCreate replaces it with the
	 * newest screen's view.
	 */
	private static SurfaceView svRemoteVideo;
	private static SurfaceHolder shRemoteVideo;

	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;

	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View returnView;

	@ViewInject(click = "onClick", id = R.id.talk_btn_answer)
	Button btnAnswer;
	@ViewInject(click = "onClick", id = R.id.talk_btn_hang_up)
	Button btnHangUp;
	@ViewInject(click = "onClick", id = R.id.talk_btn_unlock)
	Button btnLock;
	@ViewInject(click = "onClick", id = R.id.tv_connect_time)
	TextView tvConnectTime;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_rcv);
		mContext = this;
		svRemoteVideo = (SurfaceView) findViewById(R.id.talk_sv_remotevideo);
		shRemoteVideo = svRemoteVideo.getHolder();
		shRemoteVideo.addCallback(this);
		initViews();

		sdkConnectBroadcast = new SdkConnectBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalConstant.NATIVE_TALK_CALLBACK_STATE);
		filter.addAction(GlobalConstant.NATIVE_ALARM_UPDATA);
		registerReceiver(sdkConnectBroadcast, filter);

		startAlarm();
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Decodes only the first len bytes with the platform default charset, and only logs the
	 * result.
	 */
	static void cb_registerstate(byte[] username, int len, int state) {
		String str = new String(username, 0, len);
		Log.e("sdk", "servicename:" + str + "   state:" + state);
	}

	/**
	 * Counts the current apm users: the first apm_init calls apm.init and the last apm_exit calls
	 * apm.deinit. For example, the capture thread takes it from 0 to 1 (init), an audio init from
	 * 1 to 2, that audio's deinit back to 1 (no deinit) and the thread's exit to 0 (deinit). Each
	 * apm_init must be paired with exactly one apm_exit.
	 */
	private static int apmUsers = 0;

	private static void apm_exit() {
		// Locks on the static mContext, which is the most recently created screen, so onCreate
		// must have run first.
		synchronized (mContext) {
			apmUsers--;
			if (apmUsers == 0) {
				apm.deinit();
			}
		}
	}

	private static void apm_init() {
		synchronized (mContext) {
			if (apmUsers == 0) {
				apm.init();
			}
			apmUsers++;
		}
	}

	static void cb_audiorecv(int index, byte[] data, int len, int timestamp) {
		Log.e("sdk", "recv audio len:" + len);
		// mRtpStreamReceiver is only created in surfaceCreated, so received audio relies on the
		// surface having been created.
		apm.playback(data, len);
		mRtpStreamReceiver.audio_play(data, len);
	}

	static void cb_audioinit(int ice, int sidx, int eidx, int index) {
		apm_init();
		mRtpStreamReceiver.audio_start();
	}

	static void cb_audiodeinit(int ice, int sidx, int eidx, int index) {
		mRtpStreamReceiver.audio_stop();
		apm_exit();
	}

	static int sindex;

	/**
	 * Opens the recorder only when none exists, with twice the minimum buffer for 8000 Hz mono
	 * 16-bit PCM, so repeated calls never open a second recorder.
	 */
	private synchronized static void startRecord() {
		int minSize = AudioRecord.getMinBufferSize(SAMPLERATEINHZ,
				CHANNELCONFIG, AUDIOENCODING);
		if (mAudRec == null) {
			mAudRec = new AudioRecord(MediaRecorder.AudioSource.MIC,
					SAMPLERATEINHZ, CHANNELCONFIG, AUDIOENCODING, minSize * 2);
			try {
				if (mAudRec != null) {
					mAudRec.startRecording();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	public static void audio_send_stop() {
		// Setting the flag to 2 makes the loop condition (== 1) false. The join then waits until
		// the thread has released the recorder and dropped its apm reference.
		if (t_audio != null) {
			is_media_audio_send_start = 2;
			try {
				t_audio.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			t_audio = null;
			// The send loop may have ended on a read error and reset the flag before it was set
			// to 2 above; clear it so the next audio_send_start can run.
			is_media_audio_send_start = 0;
		}
	}

	private static void stopAudioRecord() {
		try {
			if (mAudRec != null) {
				mAudRec.stop();
				mAudRec.release();
				mAudRec = null;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The flag is 0 when idle, 1 while running and 2 while a stop is pending. A nonzero flag
	 * returns -1 without starting a second thread; otherwise the method returns 0 once the thread
	 * is started.
	 */
	public static int audio_send_start() {
		if (is_media_audio_send_start != 0) {
			return -1;
		}
		is_media_audio_send_start = 1;
		Log.d("hyw", "audio_send_start");
		t_audio = new Thread() {
			public void run() {
				apm_init();
				// 160 bytes of 16-bit mono audio is 80 samples, which is 10 ms at 8000 Hz.
				byte[] audbuf = new byte[160];
				startRecord();
				while (is_media_audio_send_start == 1) {
					int len = mAudRec.read(audbuf, 0, 160);
					// read() returns a negative error code on failure, which ends the loop
					if (len < 0) {
						break;
					}
					byte[] data = new byte[Math.max(len, 0)];
					if (len > 0) {
						// The delay passed to apm.capture is delay_capture plus delay_playback,
						// 200 + 0 = 200 with the current values.
						apm.capture(audbuf, len, data, delay_capture
								+ delay_playback);
						// The frame goes to the foreground call if there is one, otherwise to the
						// first of out indexes 0 to 3 that is non-negative; with no active index
						// the frame is dropped.
						if (sipapp.GetInForeIndex() >= 0) {
							Log.e("sdk", "send audio:160");
							sipapp.RtpAudioSend(sipapp.GetInForeIndex(), data,
									160, 2, 0);
						} else if (sipapp.GetOutIndex(0) >= 0) {
							sipapp.RtpAudioSend(sipapp.GetOutIndex(0), data,
									160, 2, 0);
						} else if (sipapp.GetOutIndex(1) >= 0) {
							sipapp.RtpAudioSend(sipapp.GetOutIndex(1), data,
									160, 2, 0);
						} else if (sipapp.GetOutIndex(2) >= 0) {
							sipapp.RtpAudioSend(sipapp.GetOutIndex(2), data,
									160, 2, 0);
						} else if (sipapp.GetOutIndex(3) >= 0) {
							sipapp.RtpAudioSend(sipapp.GetOutIndex(3), data,
									160, 2, 0);
						}
					}
				}
				// The recorder is released before the flag returns to 0, so a new start cannot
				// race this thread for mAudRec. The apm reference is dropped last.
				stopAudioRecord();
				is_media_audio_send_start = 0;
				apm_exit();
				Log.d("hyw", "audio_send_start 222222222");
			}
		};
		t_audio.start();
		return 0;
	}

	/**
	 * Output buffer for the decoder, wrapped by mbuffer. An RGB_565 frame at 416x240 needs
	 * 416*240*2 = 199,680 bytes, far below its 2,457,600.
	 */
	private static byte[] mPixel = new byte[320 * 240 * 32];
	private static long decode_handle;
	private static ByteBuffer mbuffer;
	private static int remote_width;
	private static int remote_height;

	/**
	 * Handles only 320x240 and 416x240 frames and ignores all others. When the size changes, it
	 * recreates the decoder and posts message 3 so the surface is resized on the main thread. It
	 * relies on cb_videoinit having wrapped mbuffer.
	 */
	static void cb_videorecv(int index, byte[] data, int len, int timestamp,
			int width, int height) {
		Log.e("sdk", "------------------------w----" + width);
		if ((width == 320 || width == 416) && height == 240) {
			if (remote_width != width || remote_height != height) {
				remote_width = width;
				remote_height = height;
				H264Decoder.deinit(decode_handle);
				decode_handle = H264Decoder.init(0, remote_width, remote_height);

				Message msg = new Message();
				msg.arg1 = width;
				msg.arg2 = height;
				msg.what = 3;
				mHandler.sendMessage(msg);
			}
			Log.e("media", "----------------------------" + len);
			int len1 = H264Decoder.decode(decode_handle, data, len, mPixel);
			Log.e("media", "-----===================>>decodelen:" + len1);
			Bitmap bitmap = Bitmap.createBitmap(remote_width, remote_height,
					Bitmap.Config.RGB_565);
			bitmap.copyPixelsFromBuffer(mbuffer);
			// copyPixelsFromBuffer advances the position, so without this reset the next frame's
			// copy would start past the data.
			mbuffer.position(0);
			// The canvas is null when the surface is not available, and the frame is then skipped.
			Canvas canvas = shRemoteVideo.lockCanvas(null);
			if (canvas != null) {
				synchronized (shRemoteVideo) {
					canvas.drawBitmap(bitmap, 0, 0, null);
				}

				shRemoteVideo.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Wraps mPixel, creates the decoder for the announced size and has the surface resized to
	 * match.
	 */
	static void cb_videoinit(int ice, int sidx, int width, int height) {
		remote_width = width;
		remote_height = height;
		mbuffer = ByteBuffer.wrap(mPixel);
		decode_handle = H264Decoder.init(0, remote_width, remote_height);
		Message msg = new Message();
		msg.arg1 = width;
		msg.arg2 = height;
		msg.what = 3;
		mHandler.sendMessage(msg);
	}

	static void cb_videodeinit(int ice, int sidx, int width, int height) {
		Log.d("hyw", "cb_videodeinit------------>>");
		H264Decoder.deinit(decode_handle);
	}

	/**
	 * Only logs the content; every message posts what 4, which shows the unlocked toast.
	 */
	static void cb_message(byte[] msg) {
		String aa = new String(msg, 0, msg.length);
		Log.e("sdk", "ggg:" + aa);

		Message message = new Message();
		message.obj = aa;
		message.what = 4;
		mHandler.sendMessage(message);

	}

	private static AudioRecord mAudRec;
	public static final int CHANNELCONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	public static final int AUDIOENCODING = AudioFormat.ENCODING_PCM_16BIT;
	public static final int SAMPLERATEINHZ = 8000;
	private static int is_media_audio_send_start = 0;
	static private Context mContext;
	private static RtpStreamReceiver mRtpStreamReceiver;
	private static Thread t_audio;
	private static long encodeid;

	/**
	 * Message 3 resizes the remote surface to arg1 x arg2, message 4 shows the unlocked toast, and
	 * 1 and 2 are ignored.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			case 2:
				break;
			case 3:
				shRemoteVideo.setFixedSize(msg.arg1, msg.arg2);
				break;
			case 4:
				Toast.makeText(mContext, XHCApplication.getContext()
						.getString(R.string.str_unlocked), Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	private static int delay_playback = 0, delay_capture = 200;

	/**
	 * Starts a 320x240 compressor at bitrate 192, 30 fps and format 3, then starts microphone
	 * capture and creates the receiver that the audio callbacks play into.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		int width = 320;
		int height = 240;
		int bitrate = 192;
		int framerate = 30;
		int format = 3;
		encodeid = H264Decoder.CompressBegin(width, height, bitrate, framerate,
				format);
		audio_send_start();
		mRtpStreamReceiver = new RtpStreamReceiver();

	}

	/**
	 * Stops capture first, which blocks until the send thread ends, and then ends the compressor.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		audio_send_stop();
		H264Decoder.CompressEnd(encodeid);

	}

	/**
	 * Titles the screen with the foreground call's peer name, or the default talk string when that
	 * name is empty.
	 */
	@Override
	protected void initViews() {
		String name = sipapp.GetCallPeerName(sipapp.GetInForeIndex());
		if (StringUtil.isEmpty(name)) {
			tvTitle.setText(XHCApplication.getContext().getString(
					R.string.str_talk));
		} else {
			tvTitle.setText(name);
		}
	}

	@Override
	protected void registerListeners() {

	}

	/*
	 * 点击事件监听，返回点击事件
	 */
	@Override
	public void onClick(View v) {
		// Answering works only when a foreground call exists. is_answer makes only the first
		// answer start the timer, so repeated taps never stack timer runnables.
		switch (v.getId()) {
		case R.id.lv_left_tab:
			finish(); // 返回
			break;
		case R.id.talk_btn_hang_up: // 挂断
			stopAlarm();
			sipapp.HangUpAll();
			finish();
			break;
		case R.id.talk_btn_answer:// 接听
			stopAlarm();
			if (sipapp.GetInForeIndex() >= 0) {
				sipapp.Answer(sipapp.GetInForeIndex());
				if (!is_answer) {
					is_answer = true;
					times = 0;
					timehandler.postDelayed(runnable, 1000);
				}
			}
			break;
		case R.id.talk_btn_unlock:
			Log.e("sdk1=>", "=======点击锁=====>>");
			try {
				// Gives up without feedback unless the registration state of "aaa" is 2 and a
				// foreground call exists.
				if (sipapp.GetRegisterState("aaa") != 2)
					return;

				if (sipapp.GetInForeIndex() < 0)
					return;

				context.showProgressDialog("", 1500, false);
				JSONObject json = new JSONObject();
				JSONObject json2 = new JSONObject();
				// The JSON is built only when a current user name is stored, and it is only
				// logged. The request itself is the fixed "opendoor" text sent to the foreground
				// peer, and its reply arrives through cb_message.
				if (((String) getFromSharedPreferences(
						"com.syrora.jiatianxia_userinfo", "curUserName")) != null) {
					json2.put("username", (String) getFromSharedPreferences(
							"com.syrora.jiatianxia_userinfo", "curUserName"));
					json2.put("msg", "opendoor");
					json.put("type", 67);
					json.put("values", json2);
				}
				Log.e("sdk1=>", "=====json.toString():=======>>"+json.toString());
				sipapp.DeviceMsgSend3("aaa",
						sipapp.GetCallPeerName(sipapp.GetInForeIndex()),
						"opendoor");
				Log.e("sdk1=>", "======callname:======>>"+sipapp.GetCallPeerName(sipapp.GetInForeIndex()));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
			break;
		}
	}

	private boolean is_answer;

	Handler timehandler = new Handler();
	private int times;
	/**
	 * Reschedules itself every 1000 ms, so times equals the seconds since answering. It is removed
	 * in onDestroy and when the remote side ends the call.
	 */
	Runnable runnable = new Runnable() {// 运行

		@Override
		public void run() {
			// handler自带的方法，实现定时器
			// 记录的秒加1
			times++;
			// 刷新tv界面上显示时间
			tvConnectTime.setText(XHCApplication.getContext().getString(
					R.string.str_counttime)
					+ times + "s");
			timehandler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopProgressDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timehandler.removeCallbacks(runnable);
		stopAlarm();
		sipapp.HangUpAll();
		if (sdkConnectBroadcast != null) {
			unregisterReceiver(sdkConnectBroadcast);
		}

	}

	/**
	 * talk_cb_state 0 ends the call and closes the screen; a missing extra reads as -1 and is
	 * ignored. An alarm update closes the screen without hanging up here, and onDestroy hangs up
	 * instead.
	 */
	private class SdkConnectBroadcast extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(GlobalConstant.NATIVE_TALK_CALLBACK_STATE)) {
				int talk_cb_state = intent.getIntExtra("talk_cb_state", -1);
				if (talk_cb_state == 0) {
					stopAlarm();
					sipapp.HangUpAll();
					timehandler.removeCallbacks(runnable);
					finish();
				}
			} else if (action.equals(GlobalConstant.NATIVE_ALARM_UPDATA)) {

				finish();
			}

		}
	}

	private SdkConnectBroadcast sdkConnectBroadcast;
	MediaPlayer mMediaPlayer;

	/**
	 * Releases any earlier player first, then loops the default ringtone. All failures are
	 * swallowed, so the screen still opens without sound.
	 */
	private void startAlarm() {

		try {
			stopAlarm();
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(TalkActivity.this,
					getSystemDefultRingtoneUri());

			mMediaPlayer.setLooping(true);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
	}

	int resId1;

	/**
	 * Looks up the raw resource named "xhc" plus name; getIdentifier returns 0 when there is no
	 * such resource.
	 */
	private int getRawId(String name) {
		Log.e("resId1", "name=" + name);
		resId1 = getResources().getIdentifier("xhc" + name, "raw",
				context.getPackageName());
		Log.e("resId1", "resId1=" + resId1);
		return resId1;

	}

	/**
	 * Nulling after release makes repeated calls no-ops, which lets answer, hang-up, the receiver
	 * and onDestroy all call it.
	 */
	private void stopAlarm() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/*
	 * 获取系统默认的铃声
	 */
	private Uri getSystemDefultRingtoneUri() {

		return RingtoneManager.getActualDefaultRingtoneUri(this,
				RingtoneManager.TYPE_RINGTONE);

	}
}
