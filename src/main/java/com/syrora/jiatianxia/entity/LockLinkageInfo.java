/*
 * Maps a lock linkage entry to and from JSON through fastjson. The entry holds a device ID, room
 * name, scene value, an enable flag, and a start and end time each split into hour and minute.
 */
package com.syrora.jiatianxia.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class LockLinkageInfo
{
	@JSONField(name = "dev_id")
	private int devcieId;
	
	@JSONField(name = "end_h")
	private int endHour;
	
	@JSONField(name = "end_m")
	private int endMin;
	
	/**
	 * An int, not a boolean, so the JSON carries it as a number.
	 */
	@JSONField(name = "is_enable")
	private int isEnable;
	
	@JSONField(name = "room_name")
	private String roomName;
	
	@JSONField(name = "linkage_scene_value")
	private int sceneValue;
	
	@JSONField(name = "start_h")
	private int startHour;
	
	@JSONField(name = "start_m")
	private int startMin;

	public int getDevcieId()
	{
		return devcieId;
	}

	public void setDevcieId(int devcieId)
	{
		this.devcieId = devcieId;
	}

	public int getStartHour()
	{
		return startHour;
	}

	public void setStartHour(int startHour)
	{
		this.startHour = startHour;
	}

	public int getStartMin()
	{
		return startMin;
	}

	public void setStartMin(int startMin)
	{
		this.startMin = startMin;
	}

	public int getEndHour()
	{
		return endHour;
	}

	public void setEndHour(int endHour)
	{
		this.endHour = endHour;
	}

	public int getEndMin()
	{
		return endMin;
	}

	public void setEndMin(int endMin)
	{
		this.endMin = endMin;
	}

	public int getIsEnable()
	{
		return isEnable;
	}

	public void setIsEnable(int isEnable)
	{
		this.isEnable = isEnable;
	}

	public int getSceneValue()
	{
		return sceneValue;
	}

	public void setSceneValue(int sceneValue)
	{
		this.sceneValue = sceneValue;
	}

	public String getRoomName()
	{
		return roomName;
	}

	public void setRoomName(String roomName)
	{
		this.roomName = roomName;
	}
	
}
