/*
 * Wraps one server reply as its raw body string and the Response it came from, with a message that
 * can be attached later. The constants are the status codes 0, -1, -2 and -4, written in hex.
 */
package com.syrora.jiatianxia.utils.network.parser;

import com.squareup.okhttp.Response;

public class ResultData {

    //0:正常
    public static final int SUCCESS = 0x0;
    //-1:未知错误
    public static final int UNKNOWN_ERROR = 0xFFFFFFFF;
    //-2:解析数据异常
    public static final int NET_DATA_PARSE_ERROR = 0xFFFFFFFE;
    //-4:网络异常
    public static final int NETWORK_ERROR = 0xFFFFFFFC;

    //服务器响应的字符串
    private final String dataStr;
    private Response response;
    /**
     * Stays null until setMsg is called, because the constructor does not set it.
     */
    private String msg;

    public ResultData(String dataStr, Response response) {
        this.dataStr = dataStr;
        this.response = response;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public String getDataStr() {
        return dataStr;
    }

    public Response getResponse() {
        return response;
    }


}
