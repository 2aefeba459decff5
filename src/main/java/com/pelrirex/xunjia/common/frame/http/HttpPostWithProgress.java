/*
 * Uploads one image with progress. The image is reloaded through Universal Image Loader, the
 * caller's parameters are signed into a single "sign" field, and HttpMultipartPostTask posts the
 * file together with that field. Control runs postImage → compressAndPost → onLoadingComplete →
 * postMultipart. The task's response callback sends 200 replies to dispatchResponse, which picks
 * handleSuccess or handleError from the JSON "status". mCurrentTask is the only shared state: each
 * new post cancels the previous task, and cancelRequest cancels the newest.
 */
package com.pelrirex.xunjia.common.frame.http;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.openudid.OpenUdidManager;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.ImageUtils2;
import com.pelrirex.xunjia.common.frame.utils.Md5Helper;
import com.pelrirex.xunjia.common.frame.utils.ToastHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpPostWithProgress {

	private Activity activity;
	private ViewGroup container;

	/**
	 * The most recently started upload task. postMultipart cancels it before replacing it, so only
	 * the newest task can still be cancelled from here.
	 */
	HttpMultipartPostTask mCurrentTask = null;

	public HttpPostWithProgress(Activity activity) {
		this.activity = activity;
	}

	public void setContainer(ViewGroup container) {
		this.container = container;
	}

	public void cancelRequest() {
		if (mCurrentTask != null) {
			// cancel(true) also interrupts the task's background thread if it is running.
			mCurrentTask.cancel(true);
		}
	}

	private org.apache.http.entity.mime.FormBodyPart[] buildParts(Map<String, Object> paramsMap) {
        // Builds one FormBodyPart per map entry, named by key.toString(), with val.toString() as a
        // UTF-8 body; a null key or value throws NullPointerException. If the StringBody
        // constructor throws, index has already advanced, so that slot stays null.
        org.apache.http.entity.mime.FormBodyPart[] _result = new org.apache.http.entity.mime.FormBodyPart[paramsMap.size()];
        int index = 0;

        Iterator iter = paramsMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object key = entry.getKey();
            Object val = entry.getValue();

            try {
                _result[index++] = new org.apache.http.entity.mime.FormBodyPart(key.toString(), new org.apache.http.entity.mime.content.StringBody(val.toString(), java.nio.charset.Charset.forName("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        return _result;
    }

	public void postImage(final String url, final String file_path, final Map<String, String> params, final HttpPostCallback callback, final boolean isNeedEXIF) {
		compressAndPost(url, file_path, params, callback, isNeedEXIF);
	}

    private void compressAndPost(final String url, final String file_path, final Map<String, String> params, final HttpPostCallback callback, final boolean isNeedEXIF) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the bounds are decoded first. The same options are then reset to full decoding at
        // sample size 1 and handed to the loader as its decoding options.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file_path, opts);
        opts.inSampleSize = 1;
        opts.inJustDecodeBounds = false;
        com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).decodingOptions(opts).build();
        com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // Both caches are cleared and caching is off for this load, so the loader decodes the file
        // again rather than returning a bitmap it already holds for the same URI.
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
        imageLoader.loadImage("file://" + file_path, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                CommUtil.logDebug("HttpPostWithProgress", "onLoadingCancelled");
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                CommUtil.logDebug("HttpPostWithProgress", "onLoadingStarted");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                CommUtil.logDebug("HttpPostWithProgress", "onLoadingFailed");
                if (callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                CommUtil.logDebug("HttpPostWithProgress", "onLoadingComplete url =" + imageUri);
                // strip the "file://" prefix
                String file_path_local = imageUri.substring(7, imageUri.length());
                if (!TextUtils.isEmpty(file_path_local)) {
                    // When isNeedEXIF is set, EXIF attributes are copied from file_path to the
                    // path that is uploaded.
                    if (isNeedEXIF) {
                        ImageUtils2.copyExifAttributes(file_path, file_path_local);
                    }
                    // Only the signed string is sent. The parameters and auth fields are
                    // serialized to JSON, transformed by CommUtil.fetchHttpData and placed under
                    // "sign", so no separate plain fields go out.
                    Map<String, Object> sign = new HashMap<String, Object>();
                    String before_params = CommUtil.toJsonString(appendAuthParams(params));
                    String after_params = CommUtil.fetchHttpData(before_params);
                    sign.put("sign", after_params);
                    postMultipart(url, file_path_local, sign, callback, isNeedEXIF);
                } else {
                    if (callback != null) {
                        callback.onFailed();
                    }
                    CommUtil.logDebug("HttpPostWithProgress", "faild");
                }

            }

        });
    }

    private Map<String, String> appendAuthParams(Map<String, String> params){
		// Adds time and uuid to the caller's own map, plus tuid and token for a logged-in user.
		// The map is changed in place and must not be null. time is the current time in seconds
		// minus the number in AppConfig.userId, which must parse as a long: at 5000 s with "1200"
		// it becomes "3800". token is the MD5 of the user's token, time, uuid and tuid joined in
		// that order.
		Long startTime = Long.parseLong(AppConfig.userId);
		String time = "" + (System.currentTimeMillis()/1000 - startTime);
		String uuid = OpenUdidManager.getOpenUdid();
		params.put("time", time);
		params.put("uuid", uuid);
		if(AppConfig.currentUser != null) {
			String tuid = AppConfig.currentUser.uid;
			params.put("tuid", tuid);
			String token = Md5Helper.md5(AppConfig.currentUser.token+time+uuid+tuid);
			params.put("token", token);
		}
		return params;
	}

	public void postMultipart(final String url, final String file_path, final Map<String, Object> params, final HttpPostCallback callback, final boolean isNeedEXIF) {
        CommUtil.logDebug("HttpPostWithProgress", "url = " + url
                + " file_path = " + file_path);

        // With no network, the toast and onNoNetwork are raised at once and nothing is sent.
        if (CommUtil.isNetworkAvailable(activity)) {
            if (mCurrentTask != null) {
                mCurrentTask.cancel(true);
            }

            org.apache.http.entity.mime.FormBodyPart[] list_parts = buildParts(params);

            final HttpMultipartPostTask task = new HttpMultipartPostTask(url,
                    new String[]{file_path}, activity, "UTF-8", list_parts);
            mCurrentTask = task;

            // The task is wired and started from a new thread, so HttpMultipartPostTask's
            // onPreExecute, URL check included, runs on that thread.
            Thread th = new Thread(new Runnable() {

                @Override
                public void run() {
                    task.setProgressCallback(new HttpMultipartPostTask.ProgressCallback() {

                        @Override
                        public void onProgress(Integer progress) {
                            if (callback != null) {
                                callback.onProgress(progress);
                            }
                        }
                    });
                    task.setResponseCallback(new HttpMultipartPostTask.ResponseCallback() {

                        @Override
                        public void onResponse(HttpResponse response,
                                               String url, JSONObject jsonObject) {

                            // A null response means the upload ended without a reply. The network
                            // is checked again to tell a lost connection (toast plus onNoNetwork)
                            // from other failures (onFailed).
                            if (response != null) {
                                int response_code = response.getStatusLine()
                                        .getStatusCode();

                                CommUtil.logDebug("HttpPostWithProgress",
                                        "response_code = " + response_code);

                                // Only 200 goes to dispatchResponse. jsonObject is null when the
                                // body was not JSON, and the NullPointerException this causes in
                                // dispatchResponse is reported as onParseError.
                                if (response_code == 200) {
                                    try {

                                        dispatchResponse(jsonObject, callback);

                                    } catch (Exception e) {
                                        if (callback != null) {
                                            callback.onParseError(e);
                                        }
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onServiceError(response_code);
                                    }
                                }
                            } else {

                                CommUtil.logDebug("HttpPostWithProgress",
                                        "response = " + response + " url= " + url);

                                boolean network_available = CommUtil
                                        .isNetworkAvailable(activity);
                                if (network_available) {
                                    if (callback != null) {
                                        callback.onFailed();
                                    }
                                } else {
                                    if (callback != null) {
                                        ToastHelper.showErrorToastRes(activity,
                                                R.string.error_nonetwork, container);
                                        callback.onNoNetwork();
                                    }
                                }

                            }
                        }

                    });

                    // A task cancelled before this point, for example by a newer postMultipart
                    // call, is never executed.
                    if (!task.isCancelled()) {
                        task.execute();
                    }

                }
            });

            th.start();
        } else {
            if (callback != null) {
                ToastHelper.showErrorToastRes(activity,
                        R.string.error_nonetwork, container);
                callback.onNoNetwork();
            }
        }
    }

	/**
	 * 处理成功的响应
	 * @param callback
	 * @param object
	 */
	private void handleSuccess(final ApiRequestHelper.ApiCallback callback, final JSONObject object) {
		// If msg cannot be read it stays empty and no toast is shown; onSuccess is called before
		// the toast.
		String msg = "";
		try {
			msg = object.getString("msg");
		} catch(Exception e) {

		}

		if(callback != null) {
			callback.onSuccess(object.toString());
		}
		if(!TextUtils.isEmpty(msg)) {
			ToastHelper.showNormalToast(activity, msg, container);
		}
	}

	/**
	 * 处理失败的响应
	 * @param callback
	 * @param object
	 */
	private void handleError(final ApiRequestHelper.ApiCallback callback, final JSONObject object, final int status) {
		// Has the same shape as handleSuccess, but calls onBusinessError with the status and uses
		// an error toast.
		String msg = "";
		try {
			msg = object.getString("msg");
		} catch(Exception e) {

		}

		if(callback != null) {
			callback.onBusinessError(status);
		}
		if(!TextUtils.isEmpty(msg)) {
			ToastHelper.showErrorToast(activity, msg, container);
		}
	}

	private void dispatchResponse(final JSONObject object, final ApiRequestHelper.ApiCallback callback) {
		CommUtil.logDebug("HttpPostWithProgress", "object = " + object.toString());
		// Only "status" is read here. A missing or non-integer value stays -1 and is handled as a
		// business error with status -1.
		int status = -1;

		try {
			status = object.getInt("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (status > -1) {
			handleSuccess(callback, object);
		} else {
			handleError(callback, object, status);
		}
	}

	/**
	 * Adds upload progress, as a 0–100 percent, and failure without a reply to the ApiCallback
	 * outcomes.
	 */
	public interface HttpPostCallback extends ApiRequestHelper.ApiCallback {
		public void onProgress(Integer progress);
		public void onFailed();
	}
}
