package com.evrovan.feedads.data.fetch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evrovan.feedads.data.fetch.net.FileResponse;
import com.evrovan.feedads.data.fetch.net.ImageLoadCallbacks.ErrorListener;
import com.evrovan.feedads.data.fetch.net.ImageLoadCallbacks.SuccessCallback;
import com.evrovan.feedads.data.fetch.net.ImageLoadException;
import com.evrovan.feedads.data.fetch.net.Request;
import com.evrovan.feedads.data.fetch.net.RequestQueue;
import com.evrovan.feedads.data.fetch.net.impl.FileRequest;
import com.evrovan.feedads.data.fetch.net.impl.ImageRequest;
import com.evrovan.feedads.data.fetch.net.impl.JsonRequest;
import com.evrovan.feedads.data.fetch.net.impl.RequestQueues;
import com.evrovan.feedads.data.fetch.net.impl.StringRequest;
import com.evrovan.feedads.util.SdkLogger;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import org.json.JSONObject;

public class RequestHelper {
	private static RequestQueue requestQueue = RequestQueues.newQueue();

	private static RequestQueue getQueue() {
		return requestQueue;
	}

	public static void fetchData(String url, SuccessCallback<FileResponse> successCallback,
			ErrorListener errorListener , Object tag) {
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			File file = new File(url);
			// The buffer is sized from File.length, cast to int. A missing file reports length 0
			// and then fails in the FileInputStream constructor, which leads to the error
			// listener.
			byte[] bytes = new byte[(int) file.length()];
			try {
				FileInputStream inputStream = new FileInputStream(file);
				// 读满缓冲区为止，空文件不进入循环
				int offset = 0;
				int count;
				// A single read may return fewer bytes than asked for, so the loop continues until
				// the buffer is full or EOF. Example: for a 10-byte file where the first read
				// returns 6, the next read asks for 4 at offset 6. If EOF comes early, the
				// remaining bytes stay zero.
				while (offset < bytes.length
						&& (count = inputStream.read(bytes, offset, bytes.length - offset)) != -1) {
					offset += count;
				}
				inputStream.close();
				FileResponse fileResponse = new FileResponse(bytes);
				if (successCallback != null)
					successCallback.onSuccess(fileResponse);
			} catch (Exception e) {
				// The caller only ever sees a plain ImageLoadException; the original exception is
				// printed and sent to SdkLogger.reportThrowable.
				e.printStackTrace();
				if (errorListener != null)
					errorListener.onError(new ImageLoadException());
				SdkLogger.reportThrowable(e);
			}
		} else {
			// The tag is set before the request is queued, so cancel(tag) can reach it.
			Request<FileResponse> fileRequest = new FileRequest(url, successCallback, errorListener);
			//下载请求tag控制
			if(tag != null) fileRequest.setTag(tag);
			getQueue().add(fileRequest);
		}
	}

	public static void postForString(String url, final Map params,
			final ResponseCallback callback) {
		// getParams is overridden to supply the caller's map as the request parameters. The
		// callback is used without a null check, so callers must pass one.
		Request<String> stringRequest = new StringRequest(1, url,
				new SuccessCallback<String>() {

					@Override
					public void onSuccess(String response) {
						callback.onSuccess(response);
					}
				}, new ErrorListener() {

					@Override
					public void onError(ImageLoadException error) {
						error.printStackTrace();
						callback.onError(error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			};
		};
		getQueue().add(stringRequest);
	}

	public static void postSimple(String url, final Map params) {
		//post请求，默认结果回调为null
		Request<String> stringRequest = new StringRequest(1, url, null, null) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			};
		};
		getQueue().add(stringRequest);
	}

	/**
	 * 发送post请求
	 */
	public static Request postJson(String url, JSONObject params, final ResponseCallback callback) {
		// Converts the JSON response back to a string for the ResponseCallback, and passes errors
		// straight through; callback must be non-null. The queued request is returned so that the
		// caller can tag it.
		SuccessCallback successListener = new SuccessCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				callback.onSuccess(response.toString());
			}

		};
		ErrorListener errorListener = new ErrorListener() {

			@Override
			public void onError(ImageLoadException error) {
				callback.onError(error);
			}
		};
		String requestInfo = "url-->" + url + "param-->" + params;
		JsonRequest request = new JsonRequest(url, params, successListener, errorListener);
		getQueue().add(request);
		return request;
	}

	/**
	 * Post请求，给定tag，tag用于取消指定请求
	 */
	public static void postJsonTagged(String url, JSONObject params, final ResponseCallback  callback, Object tag) {
		// The tag is set on the returned request after postJson has already added it to the queue.
		postJson(url,params,callback).setTag(tag);
	}

	public static void getString(String url) {
		// Fire-and-forget GET: the response body is ignored and errors are only printed.
		Request<String> stringRequest = new StringRequest(url, new SuccessCallback<String>() {

			@Override
			public void onSuccess(String response) {
			}
		}, new ErrorListener() {

			@Override
			public void onError(ImageLoadException error) {
				error.printStackTrace();
			}
		});
		getQueue().add(stringRequest);
	}

	public static void loadBitmap(String url, SuccessCallback<Bitmap> successCallback, ErrorListener errorListener , Object tag) {
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			try {
				// decodeFile returns null for a missing or undecodable file, which is reported to
				// the error listener like an exception.
				Bitmap bitmap = BitmapFactory.decodeFile(url);
				if (bitmap == null) {
					if (errorListener != null)
						errorListener.onError(new ImageLoadException());
				} else if (successCallback != null)
					successCallback.onSuccess(bitmap);
			} catch (Exception e) {
				if (errorListener != null)
					errorListener.onError(new ImageLoadException());
				SdkLogger.reportThrowable(e);
			}
		} else {
			// RGB_565 stores two bytes per pixel and has no alpha channel.
			Request<Bitmap> request = new ImageRequest(url, successCallback, 0, 0, Bitmap.Config.RGB_565, errorListener);
			//给定tag
			if(tag != null) request.setTag(tag);
			getQueue().add(request);
		}
	}

	/**
	 * 取消网络请求
	 */
	public static void cancel(Object tag){
		// A null tag is only logged, and nothing is cancelled.
		if(tag == null) SdkLogger.printInfo("cancel tag is null");
		else getQueue().cancel(tag);
	}
}
