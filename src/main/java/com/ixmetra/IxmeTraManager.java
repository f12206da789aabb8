package com.ixmetra;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixmetra.entity.IxmeTraEntity;
import com.syrora.jiatianxia.activity.IxmeTraPlayActivity;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import vstc2.nativecaller.NativeCaller;

/**
 * Keeps the IxmeTra cameras' P2P connections and the live view: connects a camera through the
 * P2P library (its answers arrive through BridgeService), remembers each camera's connection
 * state, and feeds the live stream to the play screen that is showing.
 */
public class IxmeTraManager {

	private static final String TAG = "ixmetra";

	/** State of a camera that was never connected (or was disconnected). */
	public static final int STATUS_UNKNOWN = -1;

	private static final IxmeTraManager INSTANCE = new IxmeTraManager();

	/** Camera UID -> last P2P connection state reported (see BridgeService). */
	private final Map<String, Integer> states = new HashMap<String, Integer>();
	private String playingUid;
	private WeakReference<IxmeTraPlayActivity> playingUI;

	private IxmeTraManager() {
	}

	public static IxmeTraManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Opens the P2P connection to the camera with its own user and password. The states that
	 * follow (connecting, online, failed ...) are reported through BridgeService.
	 */
	public synchronized void connect(Context context, IxmeTraEntity camera) {
		if (camera == null || camera.getUid() == null) {
			return;
		}
		startBridge(context);
		states.put(camera.getUid(), BridgeService.PPPP_STATUS_CONNECTING);
		int ret = NativeCaller.StartPPPP(camera.getUid(), camera.getUser(), camera.getPwd());
		Log.d(TAG, "StartPPPP " + camera.getUid() + " -> " + ret);
	}

	/** Closes the P2P connection to the camera. */
	public synchronized void disconnect(String uid) {
		if (uid == null) {
			return;
		}
		if (uid.equals(playingUid)) {
			stopLiveStream();
		}
		NativeCaller.StopPPPP(uid);
		states.remove(uid);
	}

	/** The last connection state reported for the camera, or STATUS_UNKNOWN. */
	public synchronized int getStatus(String uid) {
		Integer state = states.get(uid);
		return state == null ? STATUS_UNKNOWN : state;
	}

	/** The camera is connected or being connected. */
	public synchronized boolean isConnected(String uid) {
		Integer state = states.get(uid);
		return state != null && !BridgeService.isLinkLost(state);
	}

	/** A connection state reported by the P2P library. */
	synchronized void onStatus(String did, int status) {
		if (did != null) {
			states.put(did, status);
		}
	}

	/**
	 * Makes this play screen the one that shows the live view of the camera in its
	 * "camera_param" extra: the stream of a previous screen is stopped, the camera is connected
	 * when it is not, and its live stream is started toward the screen. The stream stops when the
	 * screen is destroyed.
	 */
	public synchronized void switchIxmetraPlayUI(final IxmeTraPlayActivity activity) {
		stopLiveStream();
		if (activity == null || activity.getIntent() == null) {
			return;
		}
		Serializable extra = activity.getIntent().getSerializableExtra("camera_param");
		if (!(extra instanceof IxmeTraEntity)) {
			return;
		}
		IxmeTraEntity camera = (IxmeTraEntity) extra;
		BridgeService.setPlayInterface(activity);
		if (!isConnected(camera.getUid())) {
			connect(activity, camera);
		}
		int ret = NativeCaller.StartPPPPLivestream(camera.getUid(), 10, 1);
		Log.d(TAG, "StartPPPPLivestream " + camera.getUid() + " -> " + ret);
		playingUid = camera.getUid();
		playingUI = new WeakReference<IxmeTraPlayActivity>(activity);

		final Application application = activity.getApplication();
		if (application != null) {
			application.registerActivityLifecycleCallbacks(new LifecycleAdapter() {
				@Override
				public void onActivityDestroyed(Activity a) {
					if (a != activity) {
						return;
					}
					application.unregisterActivityLifecycleCallbacks(this);
					synchronized (IxmeTraManager.this) {
						if (playingUI != null && playingUI.get() == activity) {
							stopLiveStream();
						}
					}
				}
			});
		}
	}

	private void stopLiveStream() {
		if (playingUid != null) {
			NativeCaller.StopPPPPLivestream(playingUid);
		}
		IxmeTraPlayActivity ui = playingUI == null ? null : playingUI.get();
		if (ui != null && BridgeService.getPlayInterface() == ui) {
			BridgeService.setPlayInterface(null);
		}
		playingUid = null;
		playingUI = null;
	}

	/**
	 * Starts BridgeService, which registers itself with the P2P library for its answers (a start
	 * while it runs does nothing, and it may have been stopped since the last connection).
	 */
	private void startBridge(Context context) {
		if (context == null) {
			return;
		}
		try {
			Context app = context.getApplicationContext() != null
					? context.getApplicationContext() : context;
			app.startService(new Intent(app, BridgeService.class));
		} catch (RuntimeException e) {
			Log.e(TAG, "BridgeService not started: " + e);
		}
	}

	private abstract static class LifecycleAdapter implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
	}
}
