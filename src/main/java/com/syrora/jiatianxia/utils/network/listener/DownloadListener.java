/*
 * Callbacks for a download's result and progress; success and failure carry the caller's
 * requestCode.
 */
package com.syrora.jiatianxia.utils.network.listener;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public interface DownloadListener {
    void onSuccess(String dataStr, Response response, int requestCode);

    void onFailure(int errorCode, Request request, int requestCode);

    void onProgress(long total, long finished);
}
