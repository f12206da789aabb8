package com.syrora.jiatianxia.view.contactListView;

import java.util.List;

/**
 * One page of the IR brand list reply: result ("success" when valid), page, allpage (number of
 * pages) and the brands on this page.
 */
public class IRSelectBrandModel {
    private String result;
    private int page;
    private int allpage;
    private List<DeviceDate> brands;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getAllpage() {
        return allpage;
    }

    public void setAllpage(int allpage) {
        this.allpage = allpage;
    }

    public List<DeviceDate> getBrands() {
        return brands;
    }

    public void setBrands(List<DeviceDate> brands) {
        this.brands = brands;
    }

    /** One brand: its id, Chinese name (cn, may be empty) and pinyin (used for the index letter). */
    public static class DeviceDate {
        private long id;
        private String cn;
        private String pinyin;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getCn() {
            return cn;
        }

        public void setCn(String cn) {
            this.cn = cn;
        }

        public String getPinyin() {
            return pinyin;
        }

        public void setPinyin(String pinyin) {
            this.pinyin = pinyin;
        }
    }
}
