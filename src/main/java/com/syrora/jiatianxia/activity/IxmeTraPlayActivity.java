/*
 * Shows a live camera stream for the device whose uid comes from the IxmeTraEntity passed in the
 * intent. The bridge's PlayInterface callbacks deliver frames, and each frame goes to the
 * main-thread handler mHandler through a single slot made of bDisplayFinished, videodata and
 * videoDataLen, so frames that arrive while one is pending are dropped. Flings on the
 * GLSurfaceView start a ControlDeviceTask that sends a pair of PPPPPTZControl codes. Snapshots are
 * taken from the next frame after isTakepic is set. Recording toggles NativeCaller.RecordLocal
 * while a once-per-second handler message updates the elapsed time.
 */
package com.syrora.jiatianxia.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.ixmetra.BridgeService;
import com.ixmetra.MyRender;
import com.ixmetra.IxmeTraManager;
import com.ixmetra.entity.IxmeTraEntity;
import com.ixmetra.utils.CustomVideoRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import vstc2.nativecaller.NativeCaller;

/**
 * One object handles button clicks, raw touches on the surface, gesture callbacks (fed from
 * onTouch through gt) and the bridge's stream and status callbacks.
 */
public class IxmeTraPlayActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener,
		GestureDetector.OnGestureListener, BridgeService.PlayInterface {
	private MyRender myRender;
	private IxmeTraEntity ixmeTraDev;
	private DevicesInfoEntity device;
	private PopupWindow controlWindow;
	private TextView control_item;
	private Button video_record2, take_pic2, full_screen_seletor;
	private TextView size, speed;
	private RelativeLayout top;
	private LinearLayout bottom;
	private ImageView video_record1;
	private LinearLayout ll_take_pic, ll_video_record;
	private GLSurfaceView surfaceView;
	/**
	 * Callers fill the arguments differently: callBackH264Data passes (type, buffer, size, 0,
	 * span) and callBackVideoData passes (2, buffer, width, height, span), so the third to fifth
	 * values mean different things depending on the caller.
	 */
	public static interface VideoRecorder {
		public void VideoRecordData(int h264Data, byte[] videobuf, int type,
				int size, int offset);
	}
	public VideoRecorder videoRecorder;
	/**
	 * Set to true when the first frame of each kind arrives; nothing here sets either one back to
	 * false.
	 */
	public boolean isH264 = false;
	public boolean isJpeg = false;
	/**
	 * Time in milliseconds of the last frame handed to the recorder; each recorded frame carries
	 * the gap since the previous one.
	 */
	private long videotime = 0;
	/**
	 * Allows only one snapshot save thread at a time; savePicToSDcard clears it in its finally
	 * block.
	 */
	private boolean isPictSave = false;
	/**
	 * Set by the snapshot buttons and consumed by the next frame, either in callBackVideoData
	 * (YUV) or in mHandler (JPEG).
	 */
	private boolean isTakepic = false;
	private boolean isDown = false;
	private boolean isSecondDown = false;
	/**
	 * x1/y1 hold where the current gesture started and x2/y2 hold its latest move position; all
	 * four are reset to 0 on ACTION_UP.
	 */
	private float x1 = 0, x2 = 0, y1 = 0, y2 = 0;
	private int mode = NONE;
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	float originalScale;
	protected Matrix mBaseMatrix = new Matrix();
	/**
	 * getScale reads the X scale of mSuppMatrix, and getImageViewMatrix concatenates it after
	 * mBaseMatrix.
	 */
	protected Matrix mSuppMatrix = new Matrix();
	private Matrix mDisplayMatrix = new Matrix();
	/**
	 * Scratch array reused by getValue, so the values it holds are only valid until the next call.
	 */
	private final float[] mMatrixValues = new float[9];
	private GestureDetector gt = new GestureDetector(this);
	/**
	 * Minimum travel in pixels along the dominant axis before a fling becomes a pan/tilt command.
	 */
	private final int MINLEN = 80;
	/**
	 * True while a ControlDeviceTask's background work runs; onFling starts no new task while it
	 * is set.
	 */
	private boolean isControlDevice = false;
	private Bitmap mBmp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ixmetra_play_ui);
		Intent intent = getIntent();
		Serializable camera = intent.getSerializableExtra("camera_param");
		// ixmeTraDev and device are only set when camera_param holds a IxmeTraEntity, yet
		// initViews and the recorder below use both, so callers must pass both extras.
		if (null != camera && camera instanceof IxmeTraEntity) {
			ixmeTraDev = (IxmeTraEntity) camera;
			device = (DevicesInfoEntity) intent.getSerializableExtra("device");
		}
		// initViews reads device.getDev_name() and finds surfaceView, so it must run before the
		// renderer below is attached.
		initViews();
		LogUtil.v("ixmetra", "IxmeTraPlayActivity oncreate");
		myvideoRecorder = new CustomVideoRecord(this, ixmeTraDev.getUid());
		IxmeTraManager.getInstance().switchIxmetraPlayUI(this);
		myRender = new MyRender(surfaceView);
		surfaceView.setRenderer(myRender);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.v("ixmetra", "IxmeTraPlayActivity onresume");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.v("ixmetra", "IxmeTraPlayActivity onstop");
	}

	@Override
	protected void onDestroy() {
		// Stops native recording and the timer messages before the activity is torn down.
		stopTakevideo();
		super.onDestroy();
		LogUtil.v("ixmetra", "IxmeTraPlayActivity ondestroy");
	}

	@Override
	protected void initViews() {
		// The popup is built first so that flings always have a control_item and controlWindow to
		// show.
		initControlDailog();
		ImageView ivMenu = (ImageView) findViewById(R.id.menu);
		ivMenu.setVisibility(View.VISIBLE);
		ivMenu.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(device.getDev_name());
		((LinearLayout) findViewById(R.id.lv_left_tab))
				.setOnClickListener(this);
		video_record2 = (Button) findViewById(R.id.video_record2);
		video_record2.setOnClickListener(this);
		take_pic2 = (Button) findViewById(R.id.take_pic2);
		take_pic2.setOnClickListener(this);
		full_screen_seletor = (Button) findViewById(R.id.full_screen_seletor);
		full_screen_seletor.setOnClickListener(this);
		size = (TextView) findViewById(R.id.size);
		speed = (TextView) findViewById(R.id.speed);
		top = (RelativeLayout) findViewById(R.id.top);
		bottom = (LinearLayout) findViewById(R.id.bottom);
		surfaceView = (GLSurfaceView) findViewById(R.id.mysurfaceview);
		surfaceView.setOnTouchListener(this);
		// Because the view is long-clickable, it consumes ACTION_DOWN even though onTouch returns
		// false. Without this the later MOVE and UP events, and so flings, would not reach the
		// listener.
		surfaceView.setLongClickable(true);
		ll_take_pic = (LinearLayout) findViewById(R.id.ll_take_pic);
		ll_video_record = (LinearLayout) findViewById(R.id.ll_video_record);
		ll_take_pic.setOnClickListener(this);
		ll_video_record.setOnClickListener(this);
		video_record1 = (ImageView) findViewById(R.id.video_record1);
		recording_icon = findViewById(R.id.recording_icon);
		recording_time = (TextView) findViewById(R.id.recording_time);
		// The layout must give recording_icon an AnimationDrawable background, or this cast
		// throws.
		animDrawable = (AnimationDrawable) recording_icon.getBackground();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			// A visible take_pic2 acts as the full-screen flag. The left tab first leaves
			// landscape full screen, and only in portrait does it finish the activity, and then
			// only when no recording is running.
			if (take_pic2.getVisibility() == View.VISIBLE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				video_record2.setVisibility(View.GONE);
				take_pic2.setVisibility(View.GONE);
				full_screen_seletor
						.setBackgroundResource(R.drawable.to_full_screen);
				top.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.VISIBLE);
			} else {
				if (isTakeVideo) {
					ToastUtil.show(this, R.string.eixt_show_toast);
				} else {
					showSureDialogPlay();
				}
			}
			break;
		case R.id.full_screen_seletor:
			if (take_pic2.getVisibility() == View.GONE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				video_record2.setVisibility(View.VISIBLE);
				take_pic2.setVisibility(View.VISIBLE);
				full_screen_seletor
						.setBackgroundResource(R.drawable.close_full_screen);
				top.setVisibility(View.GONE);
				bottom.setVisibility(View.GONE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				video_record2.setVisibility(View.GONE);
				take_pic2.setVisibility(View.GONE);
				full_screen_seletor
						.setBackgroundResource(R.drawable.to_full_screen);
				top.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ll_video_record:
		case R.id.video_record2:
			goTakeVideo();
			break;
		case R.id.ll_take_pic:
		case R.id.take_pic2:
			// Only raises the flag; the picture is taken from whichever frame arrives next.
			isTakepic = true;
			break;
		case R.id.menu:
			Intent intent = new Intent(this, StarCAMPWDActivity.class);
			intent.putExtra("device", device);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// Same rule as the left tab: leave full screen first, refuse to exit while recording,
		// otherwise finish.
		if (take_pic2.getVisibility() == View.VISIBLE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			video_record2.setVisibility(View.GONE);
			take_pic2.setVisibility(View.GONE);
			full_screen_seletor.setBackgroundResource(R.drawable.to_full_screen);
			top.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.VISIBLE);
		} else {
			if (isTakeVideo) {
				ToastUtil.show(this, R.string.eixt_show_toast);
			} else {
				showSureDialogPlay();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 记录触摸起点
		if (!isDown) {
			// The first event of each gesture records its start point; isDown stops later events
			// from moving it until ACTION_UP.
			x1 = event.getX();
			y1 = event.getY();
			isDown = true;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// *****设置拖拉模式
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			originalScale = getScale();
			break;
		// 多点触控
		case MotionEvent.ACTION_POINTER_DOWN:
			isSecondDown = true;
			break;
		// 移动事件
		case MotionEvent.ACTION_MOVE:
			x2 = event.getX();
			y2 = event.getY();
			switch (mode) {
			case NONE:
				break;
			case DRAG:
				break;
			}
			break;
		// 手指离开屏幕
		case MotionEvent.ACTION_UP:
			// An up within 25 px of the start on both axes counts as a tap and clears the
			// multi-touch flag. For example, down at (100,100) and up at (110,90) qualifies.
			if (Math.abs(x1 - x2) < 25 && Math.abs(y1 - y2) < 25) {
				if (isSecondDown) {
					isSecondDown = false;
				}
			}
			x1 = 0;
			x2 = 0;
			y1 = 0;
			y2 = 0;
			isDown = false;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		}
		// Every event is also passed to the GestureDetector, which reports flings to onFling.
		return gt.onTouchEvent(event);
	}

	protected Matrix getImageViewMatrix() {
		// Returns the shared mDisplayMatrix, which the next call overwrites.
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	protected float getScale(Matrix matrix) {
		return getValue(matrix, Matrix.MSCALE_X);
	}

	protected float getScale() {
		return getScale(mSuppMatrix);
	}

	protected float getValue(Matrix matrix, int whichValue) {
		matrix.getValues(mMatrixValues);
		return mMatrixValues[whichValue];
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		/*	 MotionEvent e1  是滑动的起点的位置， MotionEvent e2  是滑动的终点的位置*/
		float x1 = e1.getX();
		float x2 = e2.getX();
		float y1 = e1.getY();
		float y2 = e2.getY();
		float lenX;
		float lenY;
		// lenX and lenY are the absolute distances the fling covered on each axis.
		if (x1 > x2) {
			lenX = x1 - x2;
		} else {
			lenX = x2 - x1;
		}
		if (y1 > y2) {
			lenY = y1 - y2;
		} else {
			lenY = y2 - y1;
		}
		// The axis with the larger travel decides the command. For example, (300,200) to (150,230)
		// gives lenX 150 and lenY 30; since x1 > x2 and 150 > 80, type 6 is sent and the
		// camera_to_right icon is shown.
		if (lenX > lenY) {
			if (x1 > x2 && lenX > MINLEN) {
				if (!isControlDevice)
					new ControlDeviceTask(6).execute();
			} else if (x1 < x2 && lenX > MINLEN) {
				if (!isControlDevice)
					new ControlDeviceTask(4).execute();
			}
		} else {
			if (y1 > y2 && lenY > MINLEN) {
				if (!isControlDevice)
					new ControlDeviceTask(2).execute();
			} else if (y1 < y2 && lenY > MINLEN) {
				if (!isControlDevice)
					new ControlDeviceTask(0).execute();
			}
		}
		return false;
	}

	/**
	 * One task per fling. onPreExecute shows the direction popup on the main thread,
	 * doInBackground sends the command code, waits one second and sends the paired code, and
	 * onPostExecute clears isControlDevice and hides the popup.
	 */
	private class ControlDeviceTask extends AsyncTask<Void, Void, Integer> {

		private int type;

		public ControlDeviceTask(int type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (type == 6) {
				control_item.setBackgroundResource(R.drawable.camera_to_right);
			} else if (type == 4) {
				control_item.setBackgroundResource(R.drawable.camera_to_left);
			} else if (type == 0) {
				control_item.setBackgroundResource(R.drawable.camera_to_up);
			} else if (type == 2) {
				control_item.setBackgroundResource(R.drawable.camera_to_down);
			}
			// Any showing popup is dismissed first so that the new size takes effect when it is
			// shown again.
			if (controlWindow != null && controlWindow.isShowing()) {
				controlWindow.dismiss();
			}
			if (controlWindow != null && !controlWindow.isShowing()) {
				controlWindow.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				int height = getWindowManager().getDefaultDisplay()
						.getHeight();
				// In full screen (video_record2 visible) the popup covers the whole display
				// height; otherwise it covers 3/5 of it, for example 1920 * 3 / 5 = 1152.
				// Multiplying before dividing keeps integer precision.
				if (video_record2.getVisibility() == View.VISIBLE) {
					controlWindow.setHeight(height);
				} else {
					controlWindow.setHeight(height * 3 / 5);
				}
				controlWindow.showAtLocation(surfaceView, Gravity.TOP, 0, 0);
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Set on the background thread and cleared in onPostExecute on the main thread.
			isControlDevice = true;
			if (type == 6) {
				// Each direction sends its code, sleeps one second, then sends the next code up (6
				// then 7, 4 then 5, 0 then 1, 2 then 3).
				NativeCaller.PPPPPTZControl(ixmeTraDev.getUid(), 6);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				NativeCaller.PPPPPTZControl(ixmeTraDev.getUid(), 7);
			} else if (type == 4) {
				NativeCaller.PPPPPTZControl(ixmeTraDev.getUid(), 4);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				NativeCaller.PPPPPTZControl(ixmeTraDev.getUid(), 5);
			} else if (type == 0) {
				NativeCaller.PPPPPTZControl(ixmeTraDev.getUid(), 0);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				NativeCaller.PPPPPTZControl(ixmeTraDev.getUid(), 1);
			} else if (type == 2) {
				NativeCaller.PPPPPTZControl(ixmeTraDev.getUid(), 2);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				NativeCaller.PPPPPTZControl(ixmeTraDev.getUid(), 3);
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			isControlDevice = false;
			if (controlWindow != null && controlWindow.isShowing()) {
				controlWindow.dismiss();
			}
		}
	}

	private void initControlDailog() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.control_device_view, null);
		control_item = (TextView) contentView.findViewById(R.id.textView1_play);
		// The WRAP_CONTENT size is only the initial size; ControlDeviceTask sets the width and
		// height before each show.
		controlWindow = new PopupWindow(contentView,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// 需要设置一下此参数，点击外边可消失
		controlWindow.setBackgroundDrawable(new ColorDrawable(0));
		controlWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// 是PopupWindow的OnDismissListener,这里是PopupWindow完全消失的监听
				controlWindow.dismiss();
			}
		});
		// 设置触摸此PopupWindow其他区域消失
		controlWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch outside the popup closes it; returning false lets the event carry on.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					controlWindow.dismiss();
				}
				return false;
			}
		});
	}

	@Override
	public void callBackCameraParamNotify(String did, int resolution,
			int brightness, int contrast, int mode, int flip, int framerate,
			int version) {
		// Only logs the camera parameters; none of them is stored or applied.
		Log.e("ixmetra",
				"callBackCameraParamNotify " + resolution + "," + brightness
						+ "," + contrast + "," + mode + "," + flip + ","
						+ framerate + "," + version);
	}

	@Override
	public void callBackVideoData(byte[] videobuf, int h264Data, int len,
			int width, int height) {
		Log.d("ixmetra", "callBackVideoData videobuf:" + videobuf
				+ "--h264Data" + h264Data + "len" + len + "width" + width
				+ "height" + height);
		// If the previous frame has not been handled by mHandler yet, this frame is dropped
		// entirely, including for recording.
		if (bDisplayFinished) {
			bDisplayFinished = false;
			// Only the buffer reference is kept; mHandler reads it later on the main thread.
			videodata = videobuf;
			videoDataLen = len;
			Message msg = new Message();
			if (h264Data == 1) {
				nVideoWidths = width;
				nVideoHeights = height;
				if (isTakepic) {
					isTakepic = false;
					// RGB565 takes 2 bytes per pixel, so a 640x480 frame needs 614400 bytes.
					byte[] rgb = new byte[width * height * 2];
					NativeCaller.YUV4202RGB565(videobuf, rgb, width, height);
					ByteBuffer buffer = ByteBuffer.wrap(rgb);
					mBmp = Bitmap.createBitmap(width, height,
							Bitmap.Config.RGB_565);
					mBmp.copyPixelsFromBuffer(buffer);
					// For YUV frames the snapshot is converted here on the callback's thread; JPEG
					// snapshots are taken later in mHandler.
					takePicture(mBmp);
				}
				isH264 = true;
				msg.what = 1;
			} else {
				isJpeg = true;
				msg.what = 2;
			}
			mHandler.sendMessage(msg);
			if (isTakeVideo) {
				long currenttime = new Date().getTime();
				// The span is the milliseconds since the previous recorded frame; for example,
				// times 1000 and 1040 give 40.
				int tspan = (int) (currenttime - videotime);
				videotime = currenttime;
				// Frames are forwarded here only after a JPEG frame has been seen; H.264 recording
				// data goes through callBackH264Data instead.
				if (videoRecorder != null && isJpeg) {
					videoRecorder.VideoRecordData(2, videobuf, width, height,
							tspan);
				}
			}
		}
	}

	@Override
	public void callBackMessageNotify(String did, int msgType, int param) {
		Log.d("ixmetra", "callBackMessageNotify did: " + did + " msgType: "
				+ msgType + " param: " + param);
		// Messages for other devices are ignored.
		if (!did.equals(ixmeTraDev.getUid()))
			return;
		// Only msgType 0 reaches the disconnect path; type 2 and every other non-zero type return
		// early.
		if (msgType == 2) {
			return;
		}
		if (msgType != 0) {
			return;
		}
		// Posted so that the toast and finish() run on the handler's thread rather than the
		// callback's thread.
		Message msg = new Message();
		msg.what = 1;
		msgHandler.sendMessage(msg);
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the activity.
	 */
	private Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				ToastUtil.show(IxmeTraPlayActivity.this,
						R.string.pppp_status_disconnect);
				finish();
			}
		}
	};

	private void takePicture(final Bitmap bmp) {
		// A snapshot requested while another save is running is dropped, not queued. The save runs
		// on its own thread.
		if (!isPictSave) {
			isPictSave = true;
			new Thread() {
				@Override
				public void run() {
					savePicToSDcard(bmp);
				}
			}.start();
		}
	}

	private synchronized void savePicToSDcard(Bitmap bmp) {
		FileOutputStream fos = null;
		// The file name is the second-resolution timestamp plus the uid, under DCIM/takepic on
		// external storage.
		String name = getStrDate();
		try {
			File sampleDir = new File(Environment.getExternalStorageDirectory(),
					"DCIM/takepic");
			if (!sampleDir.exists()) {
				sampleDir.mkdirs();
			}
			File sampleFile = new File(sampleDir, name + "_"
					+ ixmeTraDev.getUid() + ".jpg");
			fos = new FileOutputStream(sampleFile);
			boolean success = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			// A success toast appears only when compress reports true; a false result produces no
			// toast at all.
			if (success) {
				fos.flush();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.show(IxmeTraPlayActivity.this,
								R.string.ptz_takepic_ok);
					}
				});
			}
		} catch (Exception e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.show(IxmeTraPlayActivity.this,
							R.string.ptz_takepic_fail);
				}
			});
			e.printStackTrace();
		} finally {
			// Cleared in finally so that a failed save does not block later snapshots.
			isPictSave = false;
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private String getStrDate() {
		Date date = new Date();
		// The same format names both picture and video files.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
		return sdf.format(date);
	}

	@Override
	public void callBackAudioData(byte[] pcm, int len) {
		Log.d("ixmetra", "callBackAudioData AudioData: len :+ " + len);
	}

	@Override
	public void callBackH264Data(byte[] h264Data, int type, int size) {
		Log.d("ixmetra", "CallBack_H264Data type:" + type + " size:" + size);
		// Each H.264 chunk is forwarded only while recording. The span for the first chunk is
		// measured from the videotime set in goTakeVideo.
		if (isTakeVideo) {
			long currenttime = new Date().getTime();
			int tspan = (int) (currenttime - videotime);
			Log.d("tag", "play  tspan:" + tspan);
			videotime = currenttime;
			if (videoRecorder != null) {
				videoRecorder.VideoRecordData(type, h264Data, size, 0, tspan);
			}
		}
	}

	public void setVideoRecord(VideoRecorder recorder) {
		this.videoRecorder = recorder;
	}

	private CustomVideoRecord myvideoRecorder;
	private boolean isTakeVideo = false;
	private AnimationDrawable animDrawable;
	private View recording_icon;
	private TextView recording_time;
	private int recording_duration = 0;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Case 1 draws the YUV frame and case 2 decodes the JPEG; both set bDisplayFinished
			// back to true so the callback accepts the next frame.
			switch (msg.what) {
			case 1:
				myRender.writeSample(videodata, nVideoWidths, nVideoHeights);
				bDisplayFinished = true;
				break;
			case 2:
				mBmp = BitmapFactory.decodeByteArray(videodata, 0, videoDataLen);
				// An undecodable JPEG still frees the slot; otherwise every later frame would be
				// dropped.
				if(mBmp == null) {
					bDisplayFinished = true;
					return;
				}
				if (isTakepic) {
					takePicture(mBmp);
					isTakepic = false;
				}
				nVideoWidths = mBmp.getWidth();
				nVideoHeights = mBmp.getHeight();
				bDisplayFinished = true;
				break;
			case 3:
				// Removing pending ticks first keeps only one queued tick, so the counter advances
				// once per second.
				removeMessages(3);
				recording_duration++;
				setRecordingTime(recording_duration);
				sendEmptyMessageDelayed(3, 1000);
				break;
			}
		}
	};
	private void goTakeVideo() {
		// Toggles recording. Stopping passes an empty path with 0 to RecordLocal, resets the icons
		// and cancels the tick; starting passes a new .mp4 path with 1.
		if (isTakeVideo) {
			ToastUtil.show(IxmeTraPlayActivity.this,
					R.string.ptz_takevideo_end);
			NativeCaller.RecordLocal(ixmeTraDev.getUid(), "", 0);
			isTakeVideo = false;
			myvideoRecorder.stopRecordVideo();
			video_record2.setBackgroundResource(R.drawable.video_record_bg);
			video_record1.setBackgroundResource(R.drawable.video_record_icon);
			animDrawable.stop();
			recording_icon.setVisibility(View.GONE);
			recording_time.setVisibility(View.GONE);
			mHandler.removeMessages(3);
		} else {
			isTakeVideo = true;
			ToastUtil.show(IxmeTraPlayActivity.this,
					R.string.ptz_takevideo_begin);
			// Resets the frame-gap clock so that the first recorded span is measured from the
			// start of recording.
			videotime = new Date().getTime();
			File videoDir = new File(Environment.getExternalStorageDirectory(),
					"DCIM/Video");
			if (!videoDir.exists()) {
				videoDir.mkdirs();
			}
			File videoFile = new File(videoDir, getStrDate() + "_"
					+ ixmeTraDev.getUid() + ".mp4");
			NativeCaller.RecordLocal(ixmeTraDev.getUid(),
					videoFile.getAbsolutePath(), 1);
			video_record2.setBackgroundResource(R.drawable.video_recording_bg);
			video_record1
					.setBackgroundResource(R.drawable.video_recording_icon);
			animDrawable.start();
			recording_icon.setVisibility(View.VISIBLE);
			recording_time.setVisibility(View.VISIBLE);
			recording_time.setText("00:00:00");
			// The counter restarts at 0 and the first tick, one second later, shows 00:00:01.
			recording_duration = 0;
			mHandler.sendEmptyMessageDelayed(3, 1000);
		}
	}

	private void stopTakevideo() {
		// Same stop steps as goTakeVideo but without touching the views, since it runs from
		// onDestroy.
		if (isTakeVideo) {
			ToastUtil.show(IxmeTraPlayActivity.this,
					R.string.ptz_takevideo_end);
			NativeCaller.RecordLocal(ixmeTraDev.getUid(), "", 0);
			isTakeVideo = false;
			myvideoRecorder.stopRecordVideo();
			mHandler.removeMessages(3);
		}
	}

	/**
	 * Returning false here does not stop GestureDetector from reporting flings on ACTION_UP.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	protected void registerListeners() {

	}

	/**
	 * Finishes directly; no confirmation dialog is shown.
	 */
	public void showSureDialogPlay() {
		finish();
	}
	/**
	 * True when the single frame slot is free; callBackVideoData sets it to false and mHandler
	 * sets it back to true.
	 */
	private boolean bDisplayFinished = true;
    private byte[] videodata = null;
    private int videoDataLen = 0;
	public int nVideoWidths = 0;
	public int nVideoHeights = 0;
	/**
	 * Splits the seconds into h:m:s with zero padding. For example, 3725 gives 1 hour, 2 minutes
	 * and 5 seconds, shown as "01:02:05". Hours of 100 or more print with three digits.
	 */
	private void setRecordingTime(int secs) {
		int hrs = secs / 3600;
		int ds = secs % 3600;
		int min = ds / 60;
		ds = ds % 60;
		StringBuilder builder = new StringBuilder();
		if (hrs < 10) {
			builder.append("0" + hrs + ":");
		} else {
			builder.append(hrs + ":");
		}
		if (min < 10) {
			builder.append("0" + min + ":");
		} else {
			builder.append(min + ":");
		}
		if (ds < 10) {
			builder.append("0" + ds);
		} else {
			builder.append(ds);
		}
		recording_time.setText(builder.toString());
	}
}
