/*
 * Sends a request to the server's service endpoint and unwraps the reply for a caller-supplied
 * HttpCallback. A call first checks connectivity through the nested ConnectionDetector, and may
 * show a blocking progress dialog. It then sends the request asynchronously through the shared
 * HttpUtils, extracts the "return" element's text with XmlParser, and reads that text as a JSON
 * envelope whose "status" decides between onSuccess and onFailure. One instance normally serves
 * the whole app, so its dialog, toast and context fields are shared and always refer to the most
 * recent call.
 */
package com.meltavel.ic.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.meltavel.ic.models.Status_Model;

public class HttpManager {

	/** 服务器地址：系统属性 ic.server，默认为正式服务器 */
	public static String server() {
		// Read on every call, so setting the ic.server system property changes the target of all
		// later requests; the full URL is this value plus "/zhsq-ws/services/" plus methodName.
		return System.getProperty("ic.server", "http://203.0.113.10:8080");
	}

	/**
	 * Created lazily by getInstance; the constructor stays public, and any other instance keeps
	 * its own dialog and toast.
	 */
	private static HttpManager instance;
	private ProgressDialog progressDialog;
	private HttpUtils httpUtils;
	/**
	 * Overwritten by each send or sends call, and read later by the asynchronous callbacks, so a
	 * newer call changes the context an older request's toasts use.
	 */
	private Context context;
	/**
	 * Only the latest toast is kept, so the code can cancel it before showing another and messages
	 * do not pile up.
	 */
	private Toast toast;

	public HttpManager() {
		httpUtils = new HttpUtils();
	}

	public static HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}

	/**
	 * The showing dialog is dismissed first because its reference is lost once the field is
	 * replaced; the new dialog cannot be cancelled by the user.
	 */
	public void initProgressDialog(Context mContext) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	/**
	 * 
	 * @param mContext
	 *            上下文
	 * @param methodName
	 *            方法名称
	 * @param dialogMessage
	 *            对话框提示文字 空 ：不显示对话框
	 * @param isToastShow
	 *            是否用吐司显示错误信息（如果不用吐司显示就在后台日志中显示，同时回调）
	 * @param params
	 *            请求参数
	 * @param httpManagerCallback
	 *            回调方法
	 */
	public void send(Context mContext, final String methodName,
			String dialogMessage, final Boolean isToastShow, String params,
			final HttpCallback httpManagerCallback) {

		LogUtils.i("url：" + server() + "/zhsq-ws/services/"
				+ methodName);
		LogUtils.i("网络请求数据：" + params);

		this.context = mContext;
		initProgressDialog(context);
		ConnectionDetector connectionDetector = new ConnectionDetector(context);
		// Offline: no request is made, and onFailure runs synchronously before send returns.
		if (!connectionDetector.isConnectingToInternet()) { // 检测网络

			if (isToastShow) {
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(context, "无网络连接！", Toast.LENGTH_SHORT);
				toast.show();
			} else {
				LogUtils.e("无网络连接！");
			}
			httpManagerCallback.onFailure();

		} else {

			// dialogMessage must not be null; an empty string means the request runs without a
			// dialog.
			if (!dialogMessage.equals("")) {
				progressDialog.setMessage(dialogMessage);
				progressDialog.show();
			}

			RequestParams requestParams = new RequestParams();

			// The whole request payload travels as one form field named "json".
			requestParams.addBodyParameter("json", params);

			// The send returns at once; the callbacks below run when the request completes.
			httpUtils.send(HttpRequest.HttpMethod.POST, server() + "/zhsq-ws/services/"
					+ methodName, requestParams,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String message) {

							// Transport failure: the dialog is closed, the exception is shown only
							// when isToastShow is true, and it is always logged.
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							if (isToastShow) {
								if (toast != null) {
									toast.cancel();
								}
								toast = Toast.makeText(context,
										exception.toString(),
										Toast.LENGTH_SHORT);
								toast.show();
							}
							LogUtils.e("网络请求失败 :" + exception.toString() + "::"
									+ message);
							httpManagerCallback.onFailure();
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {

							if (progressDialog != null
									&& progressDialog.isShowing()) {
								// For "person/login" the dialog stays up after a reply, including
								// failed replies; getProgressDialog gives access to it.
								if (!methodName.equals("person/login")){
									progressDialog.dismiss();
								}
							}

							// The body is XML, and only the text of its "return" element is kept.
							// XmlParser yields "" when there is no such element and null on a
							// parse error.
							String result = new XmlParser()
									.parseReturnText(responseInfo.result);
							LogUtils.i("网络响应值：" + result);

							JSONObject json = JSON.parseObject(result);
							// A reply that parses to no JSON object, such as one with an empty
							// return text, is treated as a failure.
							if (json == null) {
								httpManagerCallback.onFailure();
								return;
							}

							JSONObject statusJson = json.getJSONObject("status");

							// Status_Model is filled from the "status" object; succeed == 1 is the
							// only success value.
							Status_Model status = JSON.toJavaObject(statusJson,
									Status_Model.class);

							if (status.getSucceed() == 1) {
								// The "data" member is passed on as raw JSON text; the caller
								// parses it, and it is null when the member is absent.
								String data = json.getString("data");
								httpManagerCallback.onSuccess(data);
							} else {
								// One exact error description gets a re-login suffix in its toast
								// and a different log line. Every non-success path ends in
								// onFailure without passing the description on.
								if ((status.getErrorDesc()).equals("用户令牌失败")) {
									if (isToastShow) {
										if (toast != null) {
											toast.cancel();
										}
										toast = Toast.makeText(
												context,
												status.getErrorDesc()+",请重新登录",
												Toast.LENGTH_SHORT);
										toast.show();
									}
									LogUtils.e("重复登录");
								}else{
									if (isToastShow) {
										if (toast != null) {
											toast.cancel();
										}
										toast = Toast.makeText(
												context,
												status.getErrorDesc(),
												Toast.LENGTH_SHORT);
										toast.show();
									}
									LogUtils.e(status.getErrorDesc());
								}
								
								httpManagerCallback.onFailure();
							}

						}
					});
		}

	}
	
	/**
	 * 与 send 相同，但以 GET 方式发送请求
	 */
	public void sends(Context mContext, final String methodName,
			String dialogMessage, final Boolean isToastShow, String params,
			final HttpCallback httpManagerCallback) {

		// Same flow as send, differing only in the HTTP method, so changes to one usually belong
		// in both.
		LogUtils.i("url：" + server() + "/zhsq-ws/services/"
				+ methodName);
		LogUtils.i("网络请求数据：" + params);

		this.context = mContext;
		initProgressDialog(context);
		ConnectionDetector connectionDetector = new ConnectionDetector(context);
		if (!connectionDetector.isConnectingToInternet()) { // 检测网络

			if (isToastShow) {
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(context, "无网络连接！", Toast.LENGTH_SHORT);
				toast.show();
			} else {
				LogUtils.e("无网络连接！");
			}
			httpManagerCallback.onFailure();

		} else {

			if (!dialogMessage.equals("")) {
				progressDialog.setMessage(dialogMessage);
				progressDialog.show();
			}

			RequestParams requestParams = new RequestParams();

			requestParams.addBodyParameter("json", params);

			// The payload is still added as the "json" body parameter, as in send.
			httpUtils.send(HttpRequest.HttpMethod.GET, server() + "/zhsq-ws/services/"
					+ methodName, requestParams,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String message) {

							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							if (isToastShow) {
								if (toast != null) {
									toast.cancel();
								}
								toast = Toast.makeText(context,
										exception.toString(),
										Toast.LENGTH_SHORT);
								toast.show();
							}
							LogUtils.e("网络请求失败 :" + exception.toString() + "::"
									+ message);
							httpManagerCallback.onFailure();
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {

							if (progressDialog != null
									&& progressDialog.isShowing()) {
								if (!methodName.equals("person/login")){
									progressDialog.dismiss();
								}
							}

							String result = new XmlParser()
									.parseReturnText(responseInfo.result);
							LogUtils.i("网络响应值：" + result);

							JSONObject json = JSON.parseObject(result);
							if (json == null) {
								httpManagerCallback.onFailure();
								return;
							}

							JSONObject statusJson = json.getJSONObject("status");

							Status_Model status = JSON.toJavaObject(statusJson,
									Status_Model.class);

							if (status.getSucceed() == 1) {
								String data = json.getString("data");
								httpManagerCallback.onSuccess(data);
							} else {
								if ((status.getErrorDesc()).equals("用户令牌失败")) {
									if (isToastShow) {
										if (toast != null) {
											toast.cancel();
										}
										toast = Toast.makeText(
												context,
												status.getErrorDesc()+",请重新登录",
												Toast.LENGTH_SHORT);
										toast.show();
									}
									LogUtils.e("重复登录");
								}else{
									if (isToastShow) {
										if (toast != null) {
											toast.cancel();
										}
										toast = Toast.makeText(
												context,
												status.getErrorDesc(),
												Toast.LENGTH_SHORT);
										toast.show();
									}
									LogUtils.e(status.getErrorDesc());
								}
								
								httpManagerCallback.onFailure();
							}

						}
					});
		}

	}

	/**
	 * 网络请求回调接口
	 * 
	 */
	public interface HttpCallback {

		/**
		 * Receives the "data" member's text from a successful envelope.
		 */
		void onSuccess(String result);

		/**
		 * Called for offline, transport failure, an unparseable reply, or a non-success status; no
		 * reason is passed.
		 */
		void onFailure();
	}

	/**
	 * 网络连接检查类
	 * 
	 */
	public class ConnectionDetector {

		private Context context;

		public ConnectionDetector(Context context) {
			this.context = context;
		}

		/**
		 * 检查网络是否可用
		 */
		@SuppressWarnings("deprecation")
		public boolean isConnectingToInternet() {

			/* 获得网络状态管理器 */
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Without a connectivity service the device counts as offline.
			if (connectivity != null) {
				/* 建立网络数组 */
				NetworkInfo[] net_info = connectivity.getAllNetworkInfo();

				if (net_info != null) {
					// A single network in CONNECTED state is enough; with no networks, or none
					// connected, the result is false.
					for (int i = 0; i < net_info.length; i++) {
						/* 判断获得的网络状态是否是处于连接状态 */
						if (net_info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
			return false;
		}

	}

}
