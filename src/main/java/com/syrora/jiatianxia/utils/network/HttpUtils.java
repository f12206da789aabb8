/*
 * Sends asynchronous form GET and POST requests, multipart uploads and file downloads over one
 * OkHttp client per instance. The public methods only forward to private workers: send builds its
 * request with FormatParamsToRequest and MapToRequestBody, uploadFile builds a multipart body, and
 * downloadFile streams the reply to disk. Callbacks run on OkHttp's worker threads, not the
 * caller's. Failures carry a code: the HTTP status for a non-2xx reply, -4 for a transport error,
 * or -1 for an empty body in send. The caller's request code is set as the request tag and passed
 * back with every callback.
 */
package com.syrora.jiatianxia.utils.network;

import android.text.TextUtils;
import android.util.Log;

import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.network.listener.DownloadListener;
import com.syrora.jiatianxia.utils.network.listener.HttpListener;
import com.syrora.jiatianxia.utils.network.parser.ResultData;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 
 * @ClassName: HttpUtils
 * @Description: HTTP请求
 */
public class HttpUtils {
	private static final String KEY_CODE = "resultCode";
	private static final String KEY_RESULT = "data";
	private static final String KEY_MESSAGE = "resultMsg";
	/**
	 * 网络请求工具类
	 */
	private OkHttpClient	mOkHttpClient	= new OkHttpClient();
	private boolean isShowMsgNotice=true;//是否显示错误码                        

	/**
	 * Cookies are kept in an in-memory store owned by this instance and accepted only from the
	 * server that set them, so they last no longer than this HttpUtils.
	 */
	public HttpUtils() {
		mOkHttpClient.setCookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER));
	}

	public void setShowMsgNotice(boolean isShowMsgNotice){
		this.isShowMsgNotice=isShowMsgNotice;
	}

	/**
	 * Parameters are appended to the URL as a query string; the returned Call lets the caller
	 * cancel the request.
	 */
	public Call get(String url, HttpListener listener, Map<String, String> params, int type) {

		return send(HttpMethod.GET, url, listener, params, type);
	}

	public Call post(String url, HttpListener listener, Map<String, String> params, int type) {

		return send(HttpMethod.POST, url, listener, params, type);
	}

	public Call upload(String url, HttpListener listener, File[] files, String[] fileKeys, Map<String, String> params, int type) {

		return uploadFile(url, listener, files, fileKeys, params, type);
	}

	public Call download(String url, String destFileDir, DownloadListener listener, int type) {

		return downloadFile(url, destFileDir, listener, type);
	}

	/**
	 * 发送请求
	 */
	private Call send(HttpMethod method, final String url, final HttpListener listener, Map<String, String> params, final int type) {
		Request request = FormatParamsToRequest(method, params, url, type);
		final Call call = mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {

			@Override
			public void onResponse(Response response) throws IOException {

				// A non-2xx reply closes the body so the connection is released, then reports the
				// HTTP status instead of a result.
				if (!response.isSuccessful()) {
					response.body().close();
					listener.onFailure(response.code(), response.request(), type);
					return;
				}
				// string() reads and consumes the whole body, so the one string is logged, checked
				// and parsed.
				String backdata = response.body().string();
				LogUtil.d(backdata);
				if (TextUtils.isEmpty(backdata)) {
					listener.onFailure(-1, response.request(), type);
					return;
				}
				ResultData rd = new ResultData(backdata, response);

				listener.onSuccess(rd, type);
			}

			@Override
			public void onFailure(Request request, IOException exception) {

				// Transport failures such as no connection or a timeout reach the listener as -4,
				// with no HTTP status.
				listener.onFailure(-4, request, type);
			}
		});
		return call;
	}

	/**
	 * 初始化请求
	 */
	private Request FormatParamsToRequest(HttpMethod method, Map<String, String> params, String urlOrg, int type) {
		Request request;
		String url = urlOrg;
		// 使用FormEncoding方式
		RequestBody body = MapToRequestBody(params);
		Log.d("chb111","==body=>"+ body.toString());
		// The form body is built for every method, but only the POST branch sends it; the GET
		// branch passes it on and it is ignored.
		if (method == HttpMethod.POST) {
			request = buildPostRequest(url, body, type);
		} else if (method == HttpMethod.GET) {
			if (params != null && params.size() > 0) {
				Set<String> keys = params.keySet();
				int cnt = 0;
				for (String key : keys) {
					String value = encodeParam(params.get(key));
					if (cnt == 0) {
						url += "?" + key + "=" + value;
						cnt++;
					} else {
						url += "&" + key + "=" + value;
					}
				}
			}
			request = buildGetRequest(url, body, type);
		} else {
			// Only GET and POST are handled; any other method fails here before anything is sent.
			throw new IllegalArgumentException("There is no way such a request");
		}
		return request;
	}

	/**
	 * 构造Post请求
	 */
	private Request buildPostRequest(String url, RequestBody body, int type) {
		Request.Builder requestBuilder = new Request.Builder().url(url).post(body);
		requestBuilder.tag(type);
		Request request = requestBuilder.build();
		return request;
	}

	/**
	 * 构造GET请求
	 */
	private Request buildGetRequest(String url, RequestBody body, int type) {
		Request.Builder requestBuilder = new Request.Builder().url(url).get();
		requestBuilder.tag(type);
		Request request = requestBuilder.build();
		return request;
	}


	private String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private void formatCommomParams(FormEncodingBuilder fEB,Map<String, String> paramsOrg){
	}

	/**
	 * map to requestbody
	 */
	private RequestBody MapToRequestBody(Map<String, String> paramsOrg) {
		RequestBody body;
		FormEncodingBuilder fEB = new FormEncodingBuilder();
		formatCommomParams(fEB, paramsOrg);
		// A null map yields an empty form body rather than null, so callers can always attach it.
		if (paramsOrg == null) {
			body = fEB.build();
			return body;
		}
		for (Map.Entry<String, String> entry : paramsOrg.entrySet()) {
			Log.d("chb111","==entry.getKey()=>"+ entry.getKey());

			fEB.add(entry.getKey(), entry.getValue());
		}
		body = fEB.build();
		return body;
	}

	/**
	 * 下载文件
	 */
	private Call downloadFile(final String url, final String destFileDir, final DownloadListener listener, final int type) {

		Request request = new Request.Builder().url(url).tag(type).build();
		final Call call = mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {

				listener.onFailure(-4, request, type);
			}

			@Override
			public void onResponse(Response response) {

				InputStream is = null;
				byte[] buf = new byte[2048];
				int len = 0;
				FileOutputStream fos = null;
				try
				{
					// A non-2xx status closes the body and reports the status before any directory
					// or file is created.
					if (!response.isSuccessful()) {
						response.body().close();
						listener.onFailure(response.code(), response.request(), type);
						return;
					}
					is = response.body().byteStream();
					// contentLength() is -1 when the server sends no length, so progress totals
					// may be unknown.
					final long total = response.body().contentLength();
					long sum = 0;
					File dir = new File(destFileDir);
					if (!dir.exists()) dir.mkdirs();
					// The file is named from the URL's last path segment and overwrites any
					// existing file of that name in the directory.
					File file = new File(dir, getFileName(url));
					fos = new FileOutputStream(file);

					while ((len = is.read(buf)) != -1)
					{
						sum += len;
						fos.write(buf, 0, len);
						final long sum1 = sum;
						// Each 2048-byte chunk starts its own thread for the progress call, so
						// progress updates are not ordered against each other or against
						// onSuccess.
						progressCallBack(total, sum1, listener);
					}
					fos.flush();
					// 如果下载文件成功，第一个参数为文件的绝对路径
					listener.onSuccess(file.getAbsolutePath(), response, type);

				} catch (IOException e)
				{
					// A read or write error is reported with the response's HTTP status rather
					// than -4, and any partly written file stays on disk.
					listener.onFailure(response.code(), response.request(), type);
				} finally
				{
					try
					{
						// Each stream is closed in its own try so an error closing the input still
						// lets the output close.
						if (is != null) is.close();
					} catch (IOException e)
					{
					}
					try
					{
						if (fos != null) fos.close();
					} catch (IOException e)
					{
					}
				}

			}
		});
		return call;
	}

	/**
	 * 
	 * @Title: progressCallBack
	 * @Description: 进度回调接口
	 * @param total
	 *            文件总大小
	 * @param sum1
	 *            当前下载大小
	 * @param listener
	 */
	private <T> void progressCallBack(final long total, final long sum1, final DownloadListener listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 回调
				if (listener != null) {
					listener.onProgress(total, sum1);
				}

			}
		}).start();

	}

	/**
	 * 
	 * @Title: getFileName
	 * @Description: 根据文件url解析文件名称
	 * @param url
	 *            文件url
	 * @return String 文件名称
	 */
	private String getFileName(String url) {
		int queryIndex = url.indexOf("?");
		if (queryIndex >= 0) url = url.substring(0, queryIndex);
		int separatorIndex = url.lastIndexOf("/");
		return (separatorIndex < 0) ? url : url.substring(separatorIndex + 1, url.length());
	}

	/**
	 * 上传文件
	 */
	private Call uploadFile(String url, final HttpListener listener, File[] files, String[] fileKeys, Map<String, String> params, final int type) {

		// A null map is replaced by an empty one so the field loop below runs unchanged.
		params = params == null ? new HashMap<String, String>() : params;

		// 创建一个Request
		MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);

		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Each plain field becomes its own form part with no content type.
			builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + entry.getKey() + "\""), RequestBody.create(null, entry.getValue()));
		}

		// 创建RequestBody
		if (files != null) {
			RequestBody fileBody = null;
			// fileKeys is read in step with files, so it must hold at least files.length entries;
			// file i is sent under form name fileKeys[i] with its own file name.
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				String fileName = file.getName();
				fileBody = RequestBody.create(MediaType.parse(guessMimeType(fileName)), file);

				builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + fileKeys[i] + "\"; filename=\"" + fileName + "\""), fileBody);
			}
		}

		RequestBody requestBody = builder.build();
		Request request = new Request.Builder().url(url).post(requestBody).tag(type).build();
		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {

			@Override
			public void onFailure(Request arg0, IOException arg1) {

				listener.onFailure(-4, arg0, type);
			}

			@Override
			public void onResponse(Response response) throws IOException {

				if (!response.isSuccessful()) {
					response.body().close();
					listener.onFailure(response.code(), response.request(), type);
					return;
				}
				// Unlike send, an empty reply body is not treated as a failure here; it is passed
				// to ResultData as is.
				ResultData rd = new ResultData(response.body().string(), response);
				listener.onSuccess(rd, type);
			}
		});
		return call;
	}

	/**
	 * 猜测MIME类型
	 */
	private String guessMimeType(String fileName) {
		// Looks up the MIME type by the file name's extension in the platform's table; names it
		// does not know fall back to application/octet-stream.
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		String contentTypeFor = fileNameMap.getContentTypeFor(fileName);
		if (contentTypeFor == null) contentTypeFor = "application/octet-stream";
		return contentTypeFor;
	}

}
