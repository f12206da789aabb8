package com.syrora.jiatianxia.entity;

import java.io.Serializable;

/**
 * An offline message (community, system or update notice) as stored in the local
 * offline-message table and shown by the OffLineMsgFragment screens.
 */
public class MsgOfflineEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Message category. */
	private int type;
	private String title;
	private String content;
	/** Kind of content (text, link, ...). */
	private int contentType;
	/** Message type the screens filter on. */
	private int msgtype;
	private String fromusername;
	private String tousername;
	/** Creation time in seconds. */
	private int createtime;
	/** Creation time as text. */
	private String time;
	/** 1 read, 0 unread. */
	private int isRead;
	private String url;
	/** Version of an update notice. */
	private String version;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	public String getFromusername() {
		return fromusername;
	}

	public void setFromusername(String fromusername) {
		this.fromusername = fromusername;
	}

	public String getTousername() {
		return tousername;
	}

	public void setTousername(String tousername) {
		this.tousername = tousername;
	}

	public int getCreatetime() {
		return createtime;
	}

	public void setCreatetime(int createtime) {
		this.createtime = createtime;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
