/*
 * Downloads a URL into a named file under a subfolder of the app cache directory and reports the
 * result through DownloadCallback. It can also look up a previously saved file by a name derived
 * from the URL, and cancel pending requests. download builds and creates the folder, then
 * requestDownload hands the URL to RequestHelper.fetchData with TAG. The success callback writes
 * the response bytes with writeFile, and a null result, an exception or a network error all become
 * onFailure.
 */
package com.evrovan.feedads.download;

import android.content.Context;

import com.evrovan.feedads.data.fetch.RequestHelper;
import com.evrovan.feedads.data.fetch.net.FileResponse;
import com.evrovan.feedads.data.fetch.net.ImageLoadCallbacks;
import com.evrovan.feedads.data.fetch.net.ImageLoadException;
import com.evrovan.feedads.util.SdkLogger;
import com.evrovan.feedads.util.UrlUtils;

import java.io.File;
import java.io.FileOutputStream;

public class DownloadUtil {
    private static final String TAG = "SOGOU_DOWNLOADUTIL";

    /**
     * 将字节数据文件保存起来
     *
     * @param bytes 字节数组
     * @param filePath 文件夹路径
     * @param fileName 文件名字
     * @return 文件
     */
    private static File writeFile(byte[] bytes, String filePath, String fileName) {
        // Opening a FileOutputStream on an existing file truncates it, so a repeated download
        // overwrites the old copy.
        File file = new File(filePath, fileName);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            // Returning null signals a failed write; requestDownload turns it into onFailure.
            return null;
        } finally {
            // Closing in finally releases the stream on both paths; a close failure is only
            // printed and the file is still returned.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * 检查路径并开始下载
     *
     * @param context 上下文
     * @param url 地址
     * @param path 文件路径
     * @param fileName 文件名字
     * @param callback 回调
     */
    public static void download(final Context context,
                                    final String url, String path, final String fileName, final DownloadCallback callback) {
        try {
            // path is appended directly to the cache directory's absolute path, so it needs a
            // leading separator: "/apk" gives ".../cache/apk", while "apk" gives ".../cacheapk".
            File saveFileDir = new File(context.getCacheDir().getAbsolutePath() + path);
            if (!saveFileDir.exists()) {
                // The mkdirs result is not checked; if the folder still does not exist, writeFile
                // fails and the callback gets onFailure.
                saveFileDir.mkdirs();
            }
            requestDownload(url, saveFileDir.getAbsolutePath(), fileName, callback);
        } catch (Exception exception) {
            SdkLogger.printThrowable(exception);
            SdkLogger.reportThrowable(exception);
        }

    }

    /**
     * 获取当前 url 对应的缓存文件路径
     *
     * @param context 上下文
     * @param url url
     * @param path 文件路径
     */
    public static String getCachedPath(Context context, String url, String path) {
        File saveFileDir = new File(context.getCacheDir().getAbsolutePath() + path);
        if (!saveFileDir.exists()) {
            // An empty string, not null, means nothing is cached.
            return "";
        } else {
            // The name comes from the URL, so a file is found only if download was given the same
            // name that UrlUtils.getFileName produces for that URL.
            String fileName = UrlUtils.getFileName(url);
            File file = new File(saveFileDir.getAbsolutePath(), fileName);
            if (!file.exists()) {
                return "";
            } else {
                return file.getAbsolutePath();
            }
        }
    }


    /**
     * 发送下载请求并保存结果
     *
     * @param fileUrl 文件链接
     * @param filePath 文件路径
     * @param fileName 文件名字
     * @param callback 结果回调
     */
    private static void requestDownload(String fileUrl, final String filePath,
                                        final String fileName, final DownloadCallback callback) {
        // Tagging with TAG lets cancelAll drop this request.
        RequestHelper.fetchData(fileUrl,
                new ImageLoadCallbacks.SuccessCallback<FileResponse>() {
                    @Override
                    public void onSuccess(FileResponse response) {
                        File resultFile;
                        try {
                            resultFile = writeFile(response.data, filePath,
                                    fileName);
                            if (resultFile != null) {
                                callback.onSuccess(resultFile);
                            } else {
                                callback.onFailure("下载文件异常");
                            }
                        } catch (Exception e) {
                            // callback.onSuccess runs inside the try, so an exception thrown by
                            // the caller's own onSuccess also leads to onFailure.
                            callback.onFailure("下载文件异常");
                            SdkLogger.printThrowable2(e);
                        }

                    }
                },
                new ImageLoadCallbacks.ErrorListener() {
                    @Override
                    public void onError(ImageLoadException error) {
                        // On a network error the failure is reported to the callback and logged.
                        callback.onFailure("下载文件异常");
                        SdkLogger.printThrowable2(error);
                    }
                },
                TAG);
    }

    /**
     * 取消该标签下的所有请求
     */
    public static void cancelAll() {
        // This cancels every request started through download, not just one.
        RequestHelper.cancel((Object) TAG);
    }

    /**
     * onSuccess receives the written file; onFailure receives a fixed message.
     */
    public interface DownloadCallback {
        void onSuccess(File file);

        void onFailure(String msg);
    }
}
