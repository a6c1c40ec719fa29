/*
 * Posts an ad request as JSON to one of two hosts chosen by HostSwitch, parses the reply into an
 * AdResponse, points image entries at local cached files, and reports to a LoadCallback. Control
 * runs load, postRequest, RequestHelper.postJsonTagged, onResponse, dispatchResult, cacheImages,
 * then callback.onSuccess. A failed post is retried once. The latest request, callback and
 * response sit in instance fields shared by these steps, so one loader handles one load at a time.
 */
package com.evrovan.feedads.data.fetch;

import android.text.TextUtils;

import com.evrovan.feedads.api.opensdk.SGAdError;
import com.evrovan.feedads.error.AdErrorCode;
import com.evrovan.feedads.data.CommonParams;
import com.evrovan.feedads.data.entity.request.AdRequest;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.data.entity.response.AdResponse;
import com.evrovan.feedads.download.DownloadUtil;
import com.evrovan.feedads.util.SdkLogger;
import com.evrovan.feedads.util.UrlUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdLoader {
	private LoadCallback callback;
	private AdRequest request;
	private AdResponse response;
	/**
	 * Folder name handed to DownloadUtil for both cache lookups and downloads.
	 */
	private String cacheDir = "/cacheimg";
	/**
	 * Set by the first network error; once true, the next error goes straight to the callback
	 * instead of posting again.
	 */
	private boolean retried = false;

	/**
	 * Each image URL is first looked up with DownloadUtil.getCachedPath; a non-empty path replaces
	 * the array entry at once. Otherwise a download starts, and only its onSuccess rewrites the
	 * entry to the file's absolute path. A failed download leaves the remote URL in place.
	 */
	private void cacheImages() {
		ArrayList<AdInfo> adInfos = this.response.getAdInfoList().getAdInfos();
		if (adInfos != null && adInfos.size() > 0) {
			for (int i = 0; i < adInfos.size(); i++) {
				final AdInfo info = adInfos.get(i);
				if (info != null && info.getImglist() != null && info.getImglist().length > 0) {
					for (int j = 0; j < info.getImglist().length; j++) {
						String path = DownloadUtil.getCachedPath(CommonParams.getContext(), info.getImglist()[j],
								cacheDir);
						if(!TextUtils.isEmpty(path)){
							info.getImglist()[j] = path;
							continue;
						}
						// Copy of j, because the anonymous callback can capture only effectively
						// final locals.
						int finalJ = j;
						DownloadUtil.download(CommonParams.getContext(), info.getImglist()[j], cacheDir,
								UrlUtils.getFileName(info.getImglist()[j]), new DownloadUtil.DownloadCallback() {
									@Override
									public void onSuccess(File file) {
										info.getImglist()[finalJ] = file.getAbsolutePath();
									}

									@Override
									public void onFailure(String msg) {
									}
								});
					}
				}
			}
		}
	}

	/**
	 * Starts a load with frame -1.
	 */
	public void load(AdRequest request, LoadCallback callback , Object tag) {
		postRequest(-1, request, callback ,  tag);
	}

	public void postRequest(final int frame, final AdRequest request, final LoadCallback callback , final  Object tag) {
		try {
			this.request = request;
			this.callback = callback;
			final String postUrl;
			// Writes pid and mid into the shared CommonParams statics. A new pvid is built on
			// every call, including the retry.
			CommonParams.pid = request.getPid();
			CommonParams.mid = request.getMid();
			request.setPvid(AdRequest.buildPvid());
			if (HostSwitch.getInstance().getStatus() == 0) {
				postUrl = String.format("%s%s?dspsrc=%s", request.isUseHttps() ? "https://service.adhost.example" : "http://dsp.adhost.example",
						"/ldsbid",request.getDspsrc());
			} else {
				postUrl = String.format("%s%s?dspsrc=%s", request.isUseHttps() ? "https://service.alt-adhost.example" : "http://dsp.alt-adhost.example",
						"/ldsbid",request.getDspsrc());
			}


			// The tag is attached so that RequestHelper.cancel(tag) can drop this request.
			RequestHelper.postJsonTagged(postUrl, request.toJson(), new ResponseCallback() {
				@Override
				public void onSuccess(String result) {
					// 结果回调
					onResponse(result);
				}

				@Override
				public void onError(Exception e) {
					SdkLogger.printInfo("post showBannerFailed");
					SdkLogger.printThrowable(e);
					if (retried) {
						AdLoader.this.callback.onError(
								new SGAdError(AdErrorCode.FETCHADERROR.code, AdErrorCode.FETCHADERROR.message));
					} else {
						SdkLogger.printInfo("try post again");
						retried = true;
						// Retries with the same arguments, so the URL and host are rebuilt from
						// the current HostSwitch status.
						postRequest(frame, request, callback , tag);
					}

				}
			} , tag);

		} catch (Exception e) {
			// An exception thrown while building or queuing the request, such as from toJson, is
			// reported synchronously as FETCHADERROR.
			SdkLogger.printThrowable(e);
			this.callback.onError(new SGAdError(AdErrorCode.FETCHADERROR.code, AdErrorCode.FETCHADERROR.message));
		}
	}

	/**
	 * Unparseable JSON gives FETCHADERROR, while a parsed reply with a status other than 0 gives
	 * NOADERROR.
	 */
	public void onResponse(String result) {
		try {
			response = new AdResponse(new JSONObject(result));
		} catch (JSONException e) {
			callback.onError(new SGAdError(AdErrorCode.FETCHADERROR.code, AdErrorCode.FETCHADERROR.message));
			SdkLogger.printThrowable(e);
			return;
		}
		if (response.getStatus() == 0) {
			dispatchResult();
		} else {
			SdkLogger.printError(result);
			callback.onError(new SGAdError(AdErrorCode.NOADERROR.code, AdErrorCode.NOADERROR.message));
		}

	}

	/**
	 * A missing response or ad list gives NOADERROR. Otherwise images are resolved before
	 * onSuccess, so any cached paths are already in place when the callback runs.
	 */
	private void dispatchResult() {
		if (response == null) {
			SdkLogger.printError("loadAd showBannerFailed. AdResponse is null.");
			callback.onError(new SGAdError(AdErrorCode.NOADERROR.code, AdErrorCode.NOADERROR.message));
			return;
		}

		if (response.getAdInfoList() == null) {
			SdkLogger.printError("adinfo is null");
			callback.onError(new SGAdError(AdErrorCode.NOADERROR.code, AdErrorCode.NOADERROR.message));
			return;
		}
		cacheImages();
		callback.onSuccess(response);
	}

	/**
	 * Receives either the parsed response or an SGAdError built from an AdErrorCode.
	 */
	public interface LoadCallback {
		void onSuccess(AdResponse response);

		void onError(SGAdError error);
	}
}
