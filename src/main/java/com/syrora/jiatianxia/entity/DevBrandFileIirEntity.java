/*
 * Holds one device's iir file entry: device id, key file, key sequence, format string and rule,
 * file URL, code and label, plus devNa and devProduct. The accessors store and return values
 * unchanged; nothing here parses the format fields or reads the file.
 */
package com.syrora.jiatianxia.entity;

import java.io.Serializable;

/**
 * description:设备iir文件
 */
public class DevBrandFileIirEntity implements Serializable{
    /**
     * Primitive int, so a missing id reads as 0 rather than null. The class declares no explicit
     * serialVersionUID, so adding or removing fields changes its serialized form.
     */
    private int device_id;
    private String m_keyfile;
    /**
     * Int sequence with no bounds check. An unset value reads as 0, which cannot be told apart
     * from an explicit 0.
     */
    private int m_key_squen;
    private String format_string;
    private String format_rule;
    /**
     * Stored as a plain string; nothing here checks or fetches the URL.
     */
    private String file_url;
    private String m_code;
    private String m_label;
    private String devNa;
    private String devProduct;

    public String getDevNa() {
        return devNa;
    }

    public void setDevNa(String devNa) {
        this.devNa = devNa;
    }

    public String getDevProduct() {
        return devProduct;
    }

    public void setDevProduct(String devProduct) {
        this.devProduct = devProduct;
    }

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public String getM_keyfile() {
        return m_keyfile;
    }

    public void setM_keyfile(String m_keyfile) {
        this.m_keyfile = m_keyfile;
    }

    public int getM_key_squen() {
        return m_key_squen;
    }

    public void setM_key_squen(int m_key_squen) {
        this.m_key_squen = m_key_squen;
    }

    public String getFormat_string() {
        return format_string;
    }

    public void setFormat_string(String format_string) {
        this.format_string = format_string;
    }

    public String getFormat_rule() {
        return format_rule;
    }

    public void setFormat_rule(String format_rule) {
        this.format_rule = format_rule;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public String getM_code() {
        return m_code;
    }

    public void setM_code(String m_code) {
        this.m_code = m_code;
    }

    public String getM_label() {
        return m_label;
    }

    public void setM_label(String m_label) {
        this.m_label = m_label;
    }
}
