/*
 * Plays 8 kHz mono 16-bit PCM through an AudioTrack and keeps the amount of written-but-unplayed
 * audio in check. audio_start builds and starts the track, audio_play writes packets, and
 * audio_stop releases the track. A shared lock serialises these three, and audio_play does nothing
 * while no track exists. calc and calc2 amplify a PCM buffer in place.
 */
package com.syrora.jiatianxia.tool;

import android.content.ContentResolver;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RtpStreamReceiver extends Thread {
	public static float loss2;
	public static float good;
	public static float late;
	public static float loss;
	public static int timeout = 0;
	
	double smin = 200.0;  //最小的音量值
	double smoothLevel; //平滑后的音量值
	public static int nearend = 0; 

	int luser=0; 
	int lserver=0;
	int avgcnt;

	int seq;
	public static final int BUFFER_SIZE = 1024;
	public static final int SO_TIMEOUT = 1000;
    public static float lost;
	static float ogain = 0;
    static float gain;
	public static int mu;
	boolean keepon;
	int minjitter;
	int minjitteradjust;
	AudioTrack track = null;
	int luser2;
	static String codec = "";
	public static boolean bluetoothmode = false;   //蓝牙
	AudioManager audioManager;
	public static int jitter;
	int maxjitter;
	public static int speakermode = -1;
	static boolean restored = false;
	int cnt;
	static long down_time = 0;
	int user;    //已写入音频硬件的采样数
	int cnt2;
	double avgheadroom;
	double devheadroom;
	public static boolean DEBUG = true;

	boolean running;
	ContentResolver contentResolver;

	Lock lock = new ReentrantLock(); // locking object

	public boolean isRunning() {
		return running;
	}

	public void halt() {
		running = false;
	}
	/**
	 * Tracks a smoothed level of every fifth sample to adapt smin and set nearend, then multiplies
	 * every sample by 5.
	 */
	void calc(short[] lin, int off, int len)  //计算最小音量值smin
	{
		int j,k;
		double sm=30000.0;  //最小值
		// 要从原始数字数据中提取采样
        //调整音量
		for (j=0; j<len; j+=5) {   //间隔5个采样
			k = lin[off+j];
			if(k<0) k=-k;
			smoothLevel = 0.97*smoothLevel + 0.03*k;   //平滑值
			if (smoothLevel<sm) sm=smoothLevel;    
			// While the smoothed level exceeds smin, nearend is held at 1200 for mu = 1. Otherwise
			// it counts down by one per inspected sample.
			if (smoothLevel>smin)
				nearend=(6000*mu)/5;  
			else
				if(nearend>0) --nearend;
		}
		
        //放大采样
		for (j=0; j<len; ++j) 
		{
			k = lin[off+j];
			// 6550 × 5 = 32750, so the clamp keeps the gain from overflowing a short. For example,
			// 1000 becomes 5000 and 7000 becomes 32750.
			if (k>6550) //32750
					{
				lin[off+j]=32750;
					}
			else if (k<-6550)
					{
				lin[off+j]=-32750;
					}
			else   
				lin[off+j]=(short)(k*5);   //乘以5
			
		}
		
		double f = (double)len/(100000.0*mu);
		// smin moves toward the buffer's minimum only when that minimum is outside [smin/2,
		// 2·smin]. With len = 160 and mu = 1, f = 0.0016.
		if(sm>smin*2.0 || sm < smin/2.0  ) smin = smin*(1.0-f)+sm*f;  //smin：smooth min最小的音量值
	}
	/**
	 * Doubles each sample. Values beyond ±16350 are clamped to ±32700, because doubling them would
	 * overflow a short.
	 */
	void calc2(short[] lin, int off, int len)  //调整喇叭音量
	{
		int j,k;
		for (j=0; j<len; ++j) 
		{
			k = lin[off+j];
			if (k>16350) {
				lin[off+j]=32700;
			}
			else if (k<-16350) {
				lin[off+j]=-32700;
			}
			else
				lin[off+j]=(short)(k<<1);
		}
	}

	void setCodec() {   //设置播放编码
		synchronized(this){
				mu = 1;
				
				maxjitter = AudioTrack.getMinBufferSize(8000, 
                        AudioFormat.CHANNEL_CONFIGURATION_MONO, 
                        AudioFormat.ENCODING_PCM_16BIT);   //获取最小的bufferSize
			// The buffer is at least 12288 bytes. After the division by 4, maxjitter is 3072 when
			// the minimum buffer size is smaller than 12288.
			if (maxjitter<12288*mu) maxjitter = 12288*mu; 	
			track = new AudioTrack(AudioManager.STREAM_MUSIC,
					8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT,
					maxjitter,
					AudioTrack.MODE_STREAM);
			maxjitter /= 4;
			// With mu = 1, minjitter is 500 samples, jitter is 875 samples, and devheadroom is
			// 175² = 30625.
			minjitter = minjitteradjust = 500*mu;
			jitter = minjitter + 375*mu;
			devheadroom = Math.pow(jitter/5, 2);

			timeout = 1; luser=luser2=-8000*mu; lserver=0; user=0; cnt2=0; cnt=0;
		} //synchronized
	}
	
	void write(byte[] b, int i, int len) {
		synchronized (this)
			{
			int done = track.write(b, i, len);   //write(byte[] audioData, int offsetInBytes, int sizeInBytes)从哪开始播，播的量
			// track.write counts bytes, and each 16-bit sample takes two bytes, so user counts
			// samples handed to the hardware.
			user += done/2;  	
			}
	}

	//媒体播放开始
 	public void audio_start() {
		lock.lock();
		setCodec();
		if (track != null) track.play();  //使AudioTrack进入Playing状态 开始播放

		System.gc();
		lock.unlock();
	}
 	public void audio_stop() {
		lock.lock();
		if(track!=null) {
			track.stop();		//停止播放
			track.release();
			track=null;
		}
		lock.unlock();
	}
 	void newjitter(boolean up) {
		
	}
 	//播放媒体 
	public void audio_play(byte pcmf[], int pcm_len) {
		lock.lock();			//加锁
		if(track==null) {
			lock.unlock();
			return;
		}
		int server = track.getPlaybackHeadPosition();  //获取当前播放位置
		// headroom is the number of samples written but not yet played.
		int headroom = user - server;   	//已写入的采样数-音频硬件已播放的采样数
		if(headroom>jitter*2) cnt+=pcm_len;
		else cnt=0;
		
		if(lserver == server) cnt2++;   //播放位置没有变化
		else cnt2=0;
		
		avgheadroom = 0.99*avgheadroom + 0.01*headroom;   //防止读取过来的变动过大
		// The deviation estimate starts updating only after 300 calls, once avgheadroom has
		// settled.
		if(avgcnt++>300) devheadroom = 0.999*devheadroom + 0.001*Math.pow(Math.abs(headroom-avgheadroom), 2);
		
		if(headroom < 250*mu)
			{
			++late;
			newjitter(true);
			}
		// After a sustained backlog, and with playback still moving (cnt2 < 2), the first
		// headroom-jitter samples (two bytes each) are skipped. If those bytes are at least
		// pcm_len, the whole packet is dropped.
		if(cnt>500*mu  && cnt2<2)   //triger_jitter
			{ //extremelate
				// For example, with headroom 1000 and jitter 875, 250 bytes are skipped, so a
				// 320-byte packet plays its last 70 bytes.
				if((headroom-jitter)*2<pcm_len)
					write(pcmf, (headroom-jitter)*2, pcm_len-(headroom-jitter)*2);
			}
		else write(pcmf, 0, pcm_len);
		// At 8000 samples per second this branch runs about once per second of written audio.
		// Because luser2 is set only in setCodec, its inner branch fires on each such pass once
		// user reaches 152000.
		if(user >= luser+8000*mu)
			{
			luser = user;
			if(user >= luser2+160000*mu)   //20s
				newjitter(false);
			}
		lserver = server;

		lock.unlock();
	}



}
