package com.ixmetra.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.syrora.jiatianxia.activity.IxmeTraPlayActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Keeps a raw copy of a camera's stream while the play screen records. The play screen hands
 * every frame it gets while recording to this recorder (IxmeTraPlayActivity.VideoRecorder); the
 * frames are queued as CustomBufferData and a writer thread appends their payloads to a file
 * under DCIM/Video: an H.264 elementary stream (.h264) or, for a JPEG camera, a motion-JPEG
 * stream (.mjpg). The first frame after a stop starts a new file; stopRecordVideo ends it.
 */
public class CustomVideoRecord implements IxmeTraPlayActivity.VideoRecorder {

	private static final String TAG = "ixmetra";
	/** Frame type of a JPEG picture (H.264 frames use the library's frame types 0 and 1). */
	private static final int TYPE_JPEG = 2;
	/** At most this many frames wait for the writer; more are dropped. */
	private static final int MAX_QUEUED = 200;

	private final String uid;
	/** Frames of the current recording, waiting for its writer. */
	private volatile LinkedBlockingQueue<CustomBufferData> queue;
	private Thread writer;
	private volatile boolean recording;
	private File currentFile;

	public CustomVideoRecord(Context context, String uid) {
		this.uid = uid;
		if (context instanceof IxmeTraPlayActivity) {
			((IxmeTraPlayActivity) context).setVideoRecord(this);
		}
	}

	/**
	 * One frame from the play screen.
	 *
	 * @param type    frame type: 2 for a JPEG picture, otherwise an H.264 frame
	 * @param videobuf the frame's bytes
	 * @param size    payload length of an H.264 frame (the width for a JPEG picture, whose whole
	 *                buffer is the payload)
	 * @param offset  unused (the height for a JPEG picture)
	 * @param tspan   milliseconds since the previous frame
	 */
	@Override
	public void VideoRecordData(int type, byte[] videobuf, int size, int offset, int tspan) {
		if (videobuf == null) {
			return;
		}
		int length = type == TYPE_JPEG ? videobuf.length : Math.min(size, videobuf.length);
		if (length <= 0) {
			return;
		}
		LinkedBlockingQueue<CustomBufferData> q;
		synchronized (this) {
			if (!recording) {
				start(type);
			}
			q = queue;
		}
		if (q == null) {
			return;
		}
		CustomBufferHead head = new CustomBufferHead();
		head.startcode = type;
		head.length = length;
		CustomBufferData data = new CustomBufferData();
		data.head = head;
		data.data = new byte[length];
		System.arraycopy(videobuf, 0, data.data, 0, length);
		if (!q.offer(data)) {
			Log.w(TAG, "record queue full, frame dropped");
		}
	}

	/** Ends the current recording, if any; the file is complete when the writer has finished. */
	public synchronized void stopRecordVideo() {
		if (!recording) {
			return;
		}
		recording = false;
		Thread t = writer;
		writer = null;
		if (t != null) {
			t.interrupt();
		}
		Log.d(TAG, "recording stopped: " + currentFile);
	}

	private void start(int firstType) {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Video");
		if (!dir.exists() && !dir.mkdirs()) {
			Log.e(TAG, "cannot create " + dir);
		}
		String name = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss", Locale.US).format(new Date())
				+ "_" + uid + (firstType == TYPE_JPEG ? ".mjpg" : ".h264");
		currentFile = new File(dir, name);
		final LinkedBlockingQueue<CustomBufferData> q =
				new LinkedBlockingQueue<CustomBufferData>(MAX_QUEUED);
		queue = q;
		recording = true;
		final File file = currentFile;
		writer = new Thread("CustomVideoRecord") {
			@Override
			public void run() {
				write(file, q);
				synchronized (CustomVideoRecord.this) {
					// The writer ended without a stop: the file could not be written. Later
					// frames of this recording are dropped until stopRecordVideo.
					if (recording && queue == q) {
						queue = null;
						writer = null;
						q.clear();
						Log.d(TAG, "recording failed: " + file);
					}
				}
			}
		};
		writer.start();
	}

	private static void write(File file, LinkedBlockingQueue<CustomBufferData> queue) {
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			while (true) {
				CustomBufferData frame;
				try {
					frame = queue.take();
				} catch (InterruptedException e) {
					break;
				}
				out.write(frame.data, 0, frame.head.length);
			}
			// Write what was queued before the stop.
			CustomBufferData frame;
			while ((frame = queue.poll()) != null) {
				out.write(frame.data, 0, frame.head.length);
			}
		} catch (IOException e) {
			Log.e(TAG, "recording to " + file + " failed: " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "closing " + file + " failed: " + e);
				}
			}
		}
	}
}
