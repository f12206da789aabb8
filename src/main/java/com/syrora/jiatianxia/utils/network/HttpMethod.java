package com.syrora.jiatianxia.utils.network;

/**
 * HTTP request method for HttpUtils.send.
 */
public enum HttpMethod {
	GET, POST
}
