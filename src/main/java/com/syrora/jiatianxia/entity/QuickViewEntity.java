package com.syrora.jiatianxia.entity;

import java.io.Serializable;

/**
 * One tile of the home quick panel (a device, scene or linkage shortcut), as kept by the host's
 * quick_control_manager ("quicks" array) and as built locally for the scene and linkage panels.
 * The field names are the JSON keys of the host's quick entries.
 */
public class QuickViewEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Id of the shortcut target: dev_id, scene_value, comb_control_id, ... */
	private int quick_control_id;
	/** Text shown on the tile. */
	private String quick_control_name;
	/** "single" (device), "scene", "comb" (group linkage), ... */
	private String quick_control_type;
	private String dev_class_type;
	private String dev_name;
	private String room_name;
	/** Device state as JSON text. */
	private String dev_state;
	/** Device additional data as JSON text. */
	private String quick_additional;
	/** Drawable name of the tile icon. */
	private String icon_name;
	/** Tile size, 1 = a 1*1 tile. */
	private int icon_size;
	/** Position of the tile on the panel. */
	private int icon_index;
	private String brand_logo;
	/**
	 * Local extra data of the tile (an Integer on/off state of a linkage, a ScenePanelEntity, ...).
	 * It must be Serializable when the tile is cached.
	 */
	private Object other;

	public QuickViewEntity() {
	}

	/**
	 * Builds a local tile of the scene and linkage panels.
	 *
	 * @param quick_control_name text of the tile
	 * @param quick_control_id   id of the scene or linkage
	 * @param quick_control_type type of the target ("" for local panels)
	 * @param dev_name           name of the target
	 * @param icon_name          drawable name of the icon ("_on" is appended for a running linkage)
	 * @param icon_size          1 = 1*1 tile
	 * @param dev_class_type     class type of the target
	 * @param dev_state          state as text
	 * @param icon_index         position on the panel, -1 when not placed yet
	 * @param other              local extra data, e.g. the Integer on/off state
	 */
	public static QuickViewEntity inputQuickView(String quick_control_name, int quick_control_id,
			String quick_control_type, String dev_name, String icon_name, int icon_size,
			String dev_class_type, String dev_state, int icon_index, Object other) {
		QuickViewEntity entity = new QuickViewEntity();
		entity.setQuick_control_name(quick_control_name);
		entity.setQuick_control_id(quick_control_id);
		entity.setQuick_control_type(quick_control_type);
		entity.setDev_name(dev_name);
		entity.setIcon_name(icon_name);
		entity.setIcon_size(icon_size);
		entity.setDev_class_type(dev_class_type);
		entity.setDev_state(dev_state);
		entity.setIcon_index(icon_index);
		entity.setOther(other);
		return entity;
	}

	/**
	 * Builds a tile of the home quick panel the way the host stores it.
	 *
	 * @param icon_index         position on the panel
	 * @param other              local extra value
	 * @param quick_control_name text of the tile
	 * @param quick_control_id   dev_id, scene_value or comb_control_id
	 * @param quick_control_type "single", "scene" or "comb"
	 * @param dev_name           device (or scene/linkage) name
	 * @param dev_class_type     device class type
	 * @param icon_name          drawable name of the icon
	 * @param icon_size          1 = 1*1 tile
	 * @param room_name          room of the device
	 * @param dev_state          device state as JSON text
	 * @param quick_additional   device additional data as JSON text
	 */
	public static QuickViewEntity inputQuickView(int icon_index, int other,
			String quick_control_name, int quick_control_id, String quick_control_type,
			String dev_name, String dev_class_type, String icon_name, int icon_size,
			String room_name, String dev_state, String quick_additional) {
		QuickViewEntity entity = new QuickViewEntity();
		entity.setIcon_index(icon_index);
		entity.setOther(other);
		entity.setQuick_control_name(quick_control_name);
		entity.setQuick_control_id(quick_control_id);
		entity.setQuick_control_type(quick_control_type);
		entity.setDev_name(dev_name);
		entity.setDev_class_type(dev_class_type);
		entity.setIcon_name(icon_name);
		entity.setIcon_size(icon_size);
		entity.setRoom_name(room_name);
		entity.setDev_state(dev_state);
		entity.setQuick_additional(quick_additional);
		return entity;
	}

	public int getQuick_control_id() {
		return quick_control_id;
	}

	public void setQuick_control_id(int quick_control_id) {
		this.quick_control_id = quick_control_id;
	}

	public String getQuick_control_name() {
		return quick_control_name;
	}

	public void setQuick_control_name(String quick_control_name) {
		this.quick_control_name = quick_control_name;
	}

	public String getQuick_control_type() {
		return quick_control_type;
	}

	public void setQuick_control_type(String quick_control_type) {
		this.quick_control_type = quick_control_type;
	}

	public String getDev_class_type() {
		return dev_class_type;
	}

	public void setDev_class_type(String dev_class_type) {
		this.dev_class_type = dev_class_type;
	}

	public String getDev_name() {
		return dev_name;
	}

	public void setDev_name(String dev_name) {
		this.dev_name = dev_name;
	}

	public String getRoom_name() {
		return room_name;
	}

	public void setRoom_name(String room_name) {
		this.room_name = room_name;
	}

	public String getDev_state() {
		return dev_state;
	}

	public void setDev_state(String dev_state) {
		this.dev_state = dev_state;
	}

	public String getQuick_additional() {
		return quick_additional;
	}

	public void setQuick_additional(String quick_additional) {
		this.quick_additional = quick_additional;
	}

	public String getIcon_name() {
		return icon_name;
	}

	public void setIcon_name(String icon_name) {
		this.icon_name = icon_name;
	}

	public int getIcon_size() {
		return icon_size;
	}

	public void setIcon_size(int icon_size) {
		this.icon_size = icon_size;
	}

	public int getIcon_index() {
		return icon_index;
	}

	public void setIcon_index(int icon_index) {
		this.icon_index = icon_index;
	}

	public String getBrand_logo() {
		return brand_logo;
	}

	public void setBrand_logo(String brand_logo) {
		this.brand_logo = brand_logo;
	}

	public Object getOther() {
		return other;
	}

	public void setOther(Object other) {
		this.other = other;
	}
}
