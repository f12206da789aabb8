/*
 * Holds a music player's state: power, play status, volume, play mode and audio source ID.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

/**
 * 音乐实体类
 * @ClassName: MusicEntity 
 *
 */
public class MusicEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	private String power;//当前状态 开关
	private String playstatus;/*播放 暂停*/
	private int volume;    /*当前音量*/
	private int play_mode;	/*播放模式*/
	private int audio_src_id;  /*音源ID*/
	/**
	 * Every field starts at -1 or "-1", so a value never updated reads -1 instead of 0 or null,
	 * which keeps it apart from a real volume of 0.
	 */
	public MusicEntity(){
		power="-1";
		audio_src_id=-1;
		playstatus="-1";
		volume=-1;
		play_mode=-1;
	}
	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getPlaystatus() {
		return playstatus;
	}
	public void setPlaystatus(String playstatus) {
		this.playstatus = playstatus;
	}
	public int getVolume() {
		return volume;
	}
	/**
	 * No range check, so -1 can be set again.
	 */
	public void setVolume(int volume) {
		this.volume = volume;
	}
	public int getPlay_mode() {
		return play_mode;
	}
	public void setPlay_mode(int play_mode) {
		this.play_mode = play_mode;
	}
	public int getAudio_src_id() {
		return audio_src_id;
	}
	public void setAudio_src_id(int audio_src_id) {
		this.audio_src_id = audio_src_id;
	}
	
	
}
