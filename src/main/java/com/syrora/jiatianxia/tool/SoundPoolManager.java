package com.syrora.jiatianxia.tool;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the short prompt sounds (res/raw) through one SoundPool. A sound is loaded on first use
 * and played as soon as its load completes (ISoundPoolLoaded); later plays start at once.
 */
public class SoundPoolManager {

	private static SoundPoolManager instance;

	private final Context context;
	private final SoundPool soundPool;
	/** raw resource id -> SoundPool sound id */
	private final SparseIntArray soundIds = new SparseIntArray();
	/** SoundPool sound id -> action waiting for its load to finish */
	private final Map<Integer, ISoundPoolLoaded> pending = new HashMap<Integer, ISoundPoolLoaded>();
	/** sound ids whose load has completed */
	private final SparseIntArray loaded = new SparseIntArray();

	public static synchronized SoundPoolManager getInstance() {
		if (instance == null) {
			instance = new SoundPoolManager(XHCApplication.getContext());
		}
		return instance;
	}

	@SuppressWarnings("deprecation")
	private SoundPoolManager(Context context) {
		this.context = context;
		if (Build.VERSION.SDK_INT >= 21) {
			AudioAttributes attributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_NOTIFICATION)
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.build();
			soundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(attributes).build();
		} else {
			soundPool = new SoundPool(4, AudioManager.STREAM_NOTIFICATION, 0);
		}
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
				ISoundPoolLoaded action;
				synchronized (SoundPoolManager.this) {
					if (status != 0) {
						LogUtil.e("SoundPoolManager", "load failed: " + sampleId);
						pending.remove(sampleId);
						return;
					}
					loaded.put(sampleId, 1);
					action = pending.remove(sampleId);
				}
				if (action != null) {
					action.onSuccess();
				}
			}
		});
	}

	/** 播放 res/raw 中的提示音 */
	public synchronized void playSound(int rawResId) {
		int soundId = soundIds.get(rawResId, 0);
		if (soundId == 0) {
			soundId = soundPool.load(context, rawResId, 1);
			if (soundId == 0) {
				LogUtil.e("SoundPoolManager", "cannot load sound " + rawResId);
				return;
			}
			soundIds.put(rawResId, soundId);
		}
		final int id = soundId;
		if (loaded.get(id, 0) == 1) {
			play(id);
		} else {
			pending.put(id, new ISoundPoolLoaded() {
				@Override
				public void onSuccess() {
					play(id);
				}
			});
		}
	}

	private void play(int soundId) {
		soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
	}
}
