/*
 * A plain mutable record of one message's fields: sender account and role, message type, a server
 * IP, a MAC, a gate name, a port and an integer type. Each getter and setter reads or replaces its
 * field directly with no checks, so any value is stored as given, including null for the strings.
 */
package com.syrora.jiatianxia.adapter.Info;

public class SmallHostInfo {
    private String from_role;
    private String msg_type;
    private String from_account;
    private String server_ip;
    private String mac;
    private String gatename;
    /**
     * Kept as a long, so values beyond the int range are stored whole; nothing here limits it to
     * the valid range for a port.
     */
    private long port;
    private int type;


    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public String getFrom_role() {
        return from_role;
    }

    public void setFrom_role(String from_role) {
        this.from_role = from_role;
    }

    public String getFrom_account() {
        return from_account;
    }

    public void setFrom_account(String from_account) {
        this.from_account = from_account;
    }

    public String getServer_ip() {
        return server_ip;
    }

    public void setServer_ip(String server_ip) {
        this.server_ip = server_ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getGatename() {
        return gatename;
    }

    public void setGatename(String gatename) {
        this.gatename = gatename;
    }

    public long getPort() {
        return port;
    }

    public void setPort(long port) {
        this.port = port;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
