/*
 * Carries one alarm sensor's settings: its address, name and type, the owning unit's id, name and
 * class type, the alarm sound, delay and type, a camera address and a security mode. It only
 * stores and returns these values. The setters do no checking, so any string, including null, and
 * any int are kept as given.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

/**
 * description:报警设备实体类
 */
public class AlarmDeviceInfoEntity implements Serializable{

    /**
     * Explicit serialization version. Keeping it unchanged lets instances serialized earlier still
     * be read back.
     */
    private static final long serialVersionUID = 6833885964100620618L;
    /**
     * Primitive int, so this never reads as null; an unset id reads as 0.
     */
    private int riu_id;
    private String sensor_addr;
    private String sensor_name;
    private String alarm_sound;
    /**
     * Plain int with no range check, so zero or negative delays are kept as given.
     */
    private int alarm_delay;
    private String camera_addr;
    /**
     * An integer code that is not interpreted here; it reads 0 until set.
     */
    private int security_mode;
    private String alarm_type;
    private String riu_class_type;
    private String riu_name;
    private String sensor_type;
    public String getSensor_name() {
        return sensor_name;
    }

    public void setSensor_name(String sensor_name) {
        this.sensor_name = sensor_name;
    }

    public String getSensor_type() {
        return sensor_type;
    }

    public void setSensor_type(String sensor_type) {
        this.sensor_type = sensor_type;
    }

    public int getRiu_id() {
        return riu_id;
    }

    public void setRiu_id(int riu_id) {
        this.riu_id = riu_id;
    }

    public String getSensor_addr() {
        return sensor_addr;
    }

    public void setSensor_addr(String sensor_addr) {
        this.sensor_addr = sensor_addr;
    }

    public String getAlarm_sound() {
        return alarm_sound;
    }

    public void setAlarm_sound(String alarm_sound) {
        this.alarm_sound = alarm_sound;
    }

    public int getAlarm_delay() {
        return alarm_delay;
    }

    public void setAlarm_delay(int alarm_delay) {
        this.alarm_delay = alarm_delay;
    }

    public String getCamera_addr() {
        return camera_addr;
    }

    public void setCamera_addr(String camera_addr) {
        this.camera_addr = camera_addr;
    }

    public int getSecurity_mode() {
        return security_mode;
    }

    public void setSecurity_mode(int security_mode) {
        this.security_mode = security_mode;
    }

    public String getAlarm_type() {
        return alarm_type;
    }

    public void setAlarm_type(String alarm_type) {
        this.alarm_type = alarm_type;
    }

    public String getRiu_class_type() {
        return riu_class_type;
    }

    public void setRiu_class_type(String riu_class_type) {
        this.riu_class_type = riu_class_type;
    }

    public String getRiu_name() {
        return riu_name;
    }

    public void setRiu_name(String riu_name) {
        this.riu_name = riu_name;
    }
}
