/*
 * Sends blocking HTTP requests with Apache HttpClient and turns the JSON reply into a MessageJson.
 * Each public method builds a fresh client with 20-second timeouts and runs a GET, a form POST or
 * a multipart POST. On status 200 it reads the body as UTF-8 and passes it to fromString. None of
 * them throws: a non-200 status, an empty body, a JSON error or any other exception comes back as
 * a MessageJson with status -1 and a short message, so callers only need to check the status.
 */
package com.lanreno.dd.asynchttp;

import com.lanreno.dd.bean.MessageJson;
import com.lanreno.dd.util.MLog;
import com.lanreno.dd.util.StringUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static methods and constants; there is no state that calls share.
 */
public class httpUtils {
	/**
	 * Both limits are 20 000 ms: one for the wait between data packets, the other for opening the
	 * connection.
	 */
	private static final int SO_TIMEOUT = 1000 * 20;
	private static final int REQUEST_TIMEOUT = 1000 * 20;// 设置请求超时20秒钟

	/**
	 * Builds a new DefaultHttpClient on every call, so no connection is reused between requests.
	 */
	private static HttpClient getHttpClient() {

		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);// 设置等待数据超时时间20秒钟

		// step1
		return new DefaultHttpClient(httpParams);
	}

	/**
	 * If httppparams or its pairs list is null, the POST goes out with no body.
	 */
	public static MessageJson postHttpTool(String url,
										   HttpNameValuePairParms httppparams) {
		MessageJson msg = new MessageJson();
		HttpClient httpClient = getHttpClient();
		// step2
		HttpPost httpost = new HttpPost(url);

		try {
			if (httppparams != null && httppparams.pairs != null) {
				// The pairs are encoded as UTF-8 form data, and the content type is set explicitly
				// so the server parses them as a form.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						httppparams.pairs, "utf-8");
				entity.setContentType("application/x-www-form-urlencoded");
				httpost.setEntity(entity);
			}
			// step3
			HttpResponse httpresponse = httpClient.execute(httpost);
			// step4
			if (httpresponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpentity = httpresponse.getEntity();
				String respone = EntityUtils.toString(httpentity, "utf-8");
				// An empty body under status 200 is treated as a failure with status -1 and is not
				// parsed.
				if (StringUtil.isEmpty(respone)) {
					msg = new MessageJson(-1, "无法返回数据，请检查网络连接", null);
				} else {
					// fromString can throw JSONException, which the first catch below handles.
					msg = fromString(respone);
				}
			} else {
				msg = new MessageJson(-1, "请检查服务器是否开启！", null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Every exception is raised before msg is reassigned, so set overwrites the default
			// instance created at the start of the method.
			msg.set(-1, "数据转换出错！", null);
		} catch (Exception e) {
			e.printStackTrace();
			msg.set(-1, "网络错误", null);
		}
		return msg;
	}

	/**
	 * The URL must already carry any query string, since no parameters are added here.
	 */
	public static MessageJson getHttpTool(String url) {
		MessageJson msg = new MessageJson();
		HttpClient httpClient = getHttpClient();
		// step2
		HttpGet httpget = new HttpGet(url);

		try {
			HttpResponse httpresponse = httpClient.execute(httpget);
			if (httpresponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpentity = httpresponse.getEntity();
				String respone = EntityUtils.toString(httpentity, "utf-8");
				if (StringUtil.isEmpty(respone)) {
					msg = new MessageJson(-1, "无法返回数据，请检查网络连接", null);
				} else {
					msg = fromString(respone);
				}
			} else {
				msg = new MessageJson(-1, "请检查服务器是否开启！", null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			msg.set(-1, "数据转换出错！", null);
		} catch (Exception e) {
			e.printStackTrace();
			msg.set(-1, "网络错误", null);
		}
		return msg;
	}

	public static MessageJson postHttpMiltipartTool(String url,
			HttpMultipartEntity httppparams) {
		MessageJson msg = new MessageJson();
		HttpClient httpClient = getHttpClient();
		// Forces HTTP/1.1 on this client's parameters before the multipart upload.
		httpClient.getParams().setParameter(HttpProtocolParams.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		// step2
		HttpPost httpost = new HttpPost(url);

		try {
			if (httppparams != null && httppparams.pairs != null) {
				// The pairs field of HttpMultipartEntity is used directly as the request entity,
				// with no encoding step here.
				httpost.setEntity(httppparams.pairs);
			}
			// step3
			HttpResponse httpresponse = httpClient.execute(httpost);
			// step4
			if (httpresponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpentity = httpresponse.getEntity();
				String respone = EntityUtils.toString(httpentity, "utf-8");
				if (StringUtil.isEmpty(respone)) {
					// set is used here instead of building a new object, but the caller sees the
					// same result, status -1.
					msg.set(-1, "无法返回数据，请检查网络连接", null);
				} else {
					msg = fromString(respone);
				}
			} else {
				msg.set(-1, "请检查服务器是否开启！", null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			msg.set(-1, "数据转换出错！", null);
		} catch (Exception e) {
			e.printStackTrace();
			msg.set(-1, "网络错误", null);
		}
		return msg;
	}

	/**
	 * Needs the keys "status" (int), "reason" (string) and "root" (any JSON value); org.json
	 * throws JSONException if one is missing or has the wrong type. For example,
	 * {"status":1,"reason":"ok","root":[]} gives status 1, reason "ok" and root as a JSONArray.
	 * root keeps its raw type, and it is written to MLog before returning.
	 */
	public static MessageJson fromString(String string) throws JSONException {
		JSONObject object = new JSONObject(string);
		MessageJson beanJson = new MessageJson();
		beanJson.status = object.getInt("status");
		beanJson.root = object.get("root");
		beanJson.reason = object.getString("reason");
		MLog.i("respone  data = " + (beanJson.getRoot()));
		return beanJson;
	}

}
