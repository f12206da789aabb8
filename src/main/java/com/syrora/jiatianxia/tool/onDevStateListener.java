package com.syrora.jiatianxia.tool;

/**
 * 设备状态接口
 */
public interface onDevStateListener {
    /**
     * 状态点击回调
     * @param click  状态切换  0关窗 1开窗 2停止
     */
    void onStateClick(int click, Object result);

    /**
     * 返回失败回调
     * @param errormsg 失败原因
     */
    void onBackFailure(String errormsg, Object data);
}
