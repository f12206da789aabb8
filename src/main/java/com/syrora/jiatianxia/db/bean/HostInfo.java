/*
 * Holds one host record as a serializable bean whose five fields fastjson maps to the snake_case
 * JSON keys given in each @JSONField. Every field has a plain getter and setter and no other
 * logic, so parsing and serializing go straight through these accessors.
 */
package com.syrora.jiatianxia.db.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * {"info":[{"account":"guest","displayname":"Guest
 * 0","control_dev_type":16777215,"ip":"0.0.0.0","host_work_mode":0}],"msgtype"
 * :"GET_HOST_INFO_RESP"}
 */
public class HostInfo implements Serializable {

    /**
     * Fixed at 1 so Java serialization treats instances as compatible for as long as this value is
     * left unchanged.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The fields are package-private, so other classes in this package can also read and write
     * them without the accessors.
     */
    @JSONField(name = "account")
    String account;
    
    /**
     * Primitive int fields keep Java's default of 0 when nothing assigns them, for example when a
     * parsed JSON object lacks the key.
     */
    @JSONField(name = "control_dev_type")
    int control_dev_type;
    
    @JSONField(name = "displayname")
    String displayname;

    @JSONField(name = "host_work_mode")
    int host_work_mode;

    @JSONField(name = "ip")
    String ip;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getControl_dev_type() {
        return control_dev_type;
    }

    public void setControl_dev_type(int control_dev_type) {
        this.control_dev_type = control_dev_type;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public int getHost_work_mode() {
        return host_work_mode;
    }

    public void setHost_work_mode(int host_work_mode) {
        this.host_work_mode = host_work_mode;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
