/*
 * Holds what one on-screen control needs as a serializable record: ids and types, text, size, icon
 * names including a left and right pair, the key state, and one untyped extra value. Every member
 * is a plain field behind a getter and setter.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

public class ViewBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 显示状态Id
	 */
	private int show_id;
	/**
	 * 红外类型
	 */
	private int viewType;
	/**
	 * 文本
	 */
	private String textContent;
	/**
	 * 标签Id
	 */
	private String viewSign;
	/**
	 * 设备类型
	 */
	private int deviceType;
	/*
	 * view宽
	 */
	private int viewWidth;
	/*
	 * 高
	 */
	private int viewHeight;
	/**
	 * 多按键时按钮的名称
	 */
	private String iconName;
	/*
	 * 窗帘暂停时不同的按键名称
	 */
	private String left_iconName;
	
	private String right_iconName;

	/**
	 * 按键的状态
	 */
	private String devState;
	/**
	 * 多按键控制类型，区分是否是房间类型
	 */
	private Object other;

	public int getViewWidth() {
		return viewWidth;
	}


	/**
	 * Width and height are plain ints with no unit or minimum enforced; both start at 0.
	 */
	public void setViewWidth(int viewWidth) {
		this.viewWidth = viewWidth;
	}


	public int getViewHeight() {
		return viewHeight;
	}


	public void setViewHeight(int viewHeight) {
		this.viewHeight = viewHeight;
	}


	public String getIconName() {
		return iconName;
	}


	public void setIconName(String iconName) {
		this.iconName = iconName;
	}


	public String getDevState() {
		return devState;
	}


	public void setDevState(String devState) {
		this.devState = devState;
	}


	public int getShow_id() {
		return show_id;
	}

	public void setShow_id(int show_id) {
		this.show_id = show_id;
	}

	public int getViewType() {
		return viewType;
	}

	/**
	 * viewType and deviceType are separate ints; setting one does not change the other.
	 */
	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public String getViewSign() {
		return viewSign;
	}

	public void setViewSign(String viewSign) {
		this.viewSign = viewSign;
	}


	public int getDeviceType() {
		return deviceType;
	}


	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}


	public String getLeft_iconName() {
		return left_iconName;
	}


	/**
	 * Left and right icon names are set separately; neither falls back to iconName when null.
	 */
	public void setLeft_iconName(String left_iconName) {
		this.left_iconName = left_iconName;
	}


	public String getRight_iconName() {
		return right_iconName;
	}


	public void setRight_iconName(String right_iconName) {
		this.right_iconName = right_iconName;
	}


	public Object getOther() {
		return other;
	}


	/**
	 * Typed as Object, so any value fits; serializing this bean throws NotSerializableException if
	 * the held value is not serializable, and readers must cast it back.
	 */
	public void setOther(Object other) {
		this.other = other;
	}
}
