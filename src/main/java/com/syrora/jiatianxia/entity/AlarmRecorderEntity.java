/*
 * Holds one security log entry: a log id, a source string, unit and sensor names, a state code,
 * and start and stop times. It has no logic of its own. No explicit serialVersionUID is declared,
 * so Java derives one from the class shape.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

/**
 * description:安防日志
 */
public class AlarmRecorderEntity implements Serializable{

    private int log_id;
    private String alarm_rm_from;
    private String riu_name;
    /**
     * State code kept as an int and not interpreted here; an unset value reads as 0.
     */
    private int logs_state;
    private String sensor_name;
    /**
     * Boxed Long rather than long, so both times stay null until set. Unboxing a null result into
     * a long throws NullPointerException.
     */
    private Long alarm_start_time;
    private Long alarm_stop_time;
    public int getLog_id() {
        return log_id;
    }

    public void setLog_id(int log_id) {
        this.log_id = log_id;
    }

    public String getAlarm_rm_from() {
        return alarm_rm_from;
    }

    public void setAlarm_rm_from(String alarm_rm_from) {
        this.alarm_rm_from = alarm_rm_from;
    }

    public String getRiu_name() {
        return riu_name;
    }

    public void setRiu_name(String riu_name) {
        this.riu_name = riu_name;
    }

    public int getLogs_state() {
        return logs_state;
    }

    public void setLogs_state(int logs_state) {
        this.logs_state = logs_state;
    }

    public String getSensor_name() {
        return sensor_name;
    }

    public void setSensor_name(String sensor_name) {
        this.sensor_name = sensor_name;
    }

    public Long getAlarm_start_time() {
        return alarm_start_time;
    }

    public void setAlarm_start_time(Long alarm_start_time) {
        this.alarm_start_time = alarm_start_time;
    }

    public Long getAlarm_stop_time() {
        return alarm_stop_time;
    }

    public void setAlarm_stop_time(Long alarm_stop_time) {
        this.alarm_stop_time = alarm_stop_time;
    }
}
