/*
 * Records failed network-call captures as JSON lines in a daily file under the app's external
 * files directory, and later hands the newest entries to BiReporter.reportErrLog. One shared
 * instance holds the context, the enabled flag and the filtered codes. init must run first,
 * because it stores the context and deletes log files from other days, and setConfig must run
 * before recordCapture writes anything. recordCapture filters each capture, drops repeats within a
 * one-minute window, adds app, device, memory and network details, and appends the entry;
 * uploadLogs reads today's file back.
 */
package com.evveza.adreader.capturelog;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.google.gson.Gson;
import com.stealthcopter.networktools.Ping;
import com.stealthcopter.networktools.ping.PingResult;
import com.evveza.adreader.ad.report.BiReporter;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.bean.log.CaptureLogBean;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaptureLogManager {

    /**
     * Stays false until setConfig sets it; while it is false, recordCapture returns at once.
     */
    private boolean enabled;
    /**
     * While null, isFilteredCode treats every code as filtered, so any capture with a numeric
     * apiCode is dropped.
     */
    private List<Integer> filteredCodes;
    private Context context;

    /**
     * Start of the current one-minute de-duplication window; it begins at 0, so the first capture
     * always opens a new window.
     */
    private long lastClearTime;
    /**
     * Holds the keys seen in the current window; only the keys matter, and every value is an empty
     * string.
     */
    private Map<String, String> recentKeys = new HashMap<String, String>();

    @SuppressLint("StaticFieldLeak")
    private static CaptureLogManager instance;

    private CaptureLogManager() {
    }

    /**
     * Failures are printed and swallowed, so a missing file leaves the caller unaffected.
     */
    private void deleteLogFile(Context context, String path) {
        try {
            File file = getLogFile(context, path);
            if (file != null) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits path at its last slash: the part before it names a directory inside the app's
     * external files directory, and the part after it names the entry in that directory. For
     * "app/log/a.txt" this gives the directory "app/log" and the file "a.txt"; for "app/log" it
     * gives "app" and "log", which is how listLogFiles reaches the log folder itself. It returns
     * null when no directory is available, and also for a path with no slash, because substring
     * then throws inside the try.
     */
    private File getLogFile(Context context, String path) {
        File dir = null;
        try {
            dir = context.getExternalFilesDir(path.substring(0, path.lastIndexOf("/")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dir == null) {
            return null;
        }
        return new File(dir.getPath() + "/" + path.substring(path.lastIndexOf("/") + 1));
    }

    /**
     * File.list can still return null, for example when the folder does not exist yet, so callers
     * check for null as well as for an empty array.
     */
    private String[] listLogFiles(Context context) {
        File dir = getLogFile(context, "app/log");
        if (dir == null) {
            return new String[]{};
        }
        return dir.list();
    }

    /**
     * Creates the instance lazily; file operations need a context, so the instance can't do file
     * work until init has run.
     */
    public static CaptureLogManager getInstance() {
        if (instance == null) {
            synchronized (CaptureLogManager.class) {
                if (instance == null) {
                    instance = new CaptureLogManager();
                }
            }
        }
        return instance;
    }

    private void clearOldLogs() {
        String[] files = listLogFiles(context);
        if (files != null) {
            for (String file : files) {
                File log = getLogFile(context, "app/log/" + file);
                if (log == null) {
                    continue;
                }
                FileUtils.formatFileSize(FileUtils.getFileSize(log));
            }
        }
    }

    /**
     * Reads the whole file into memory, one entry per line; a missing file gives an empty list,
     * and an IOException returns whatever was read before it.
     */
    private List<String> readLogLines(File logFile) {
        List<String> logLines = new ArrayList<>();

        if (logFile == null || !logFile.exists()) {
            return logLines;
        }
        try {
            InputStream inputStream = new FileInputStream(logFile);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                logLines.add(line);
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return logLines;
    }

    /**
     * Opens the file in append mode, so each call adds one CRLF-terminated line; on an error the
     * line is lost and the error is printed, not thrown.
     */
    private void appendLine(File logFile, String line) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(logFile, true);
            writer.write(line + "\r\n");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The file name embeds today's date as yyyyMMdd, so a new file starts each day and init
     * removes the others. Empty text is never written.
     */
    private void writeToTodayLog(String log) {
        if (TextUtils.isEmpty(log)) {
            return;
        }
        File logFile = getLogFile(context, "app/log/capture_log" + AppHelper.formatCurrentTime("yyyyMMdd") + ".txt");
        appendLine(logFile, log);
    }


    /**
     * Checks run in this order: enabled flag, filtered apiCode, connectivity, then de-duplication,
     * so a dropped capture never adds a key. A non-numeric apiCode can't be parsed and falls
     * through unfiltered.
     */
    public void recordCapture(String time, String url, String params, String httpCode, String apiCode, String apiMsg) {
        if (!enabled) {
            return;
        }
        if (!TextUtils.isEmpty(apiCode)) {
            try {
                int code = Integer.parseInt(apiCode);
                if (isFilteredCode(code)) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!NetworkUtils.isConnected()) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        // Once 60000 ms have passed since the window opened, the keys are emptied. If a window
        // opens at 0 s, an identical capture at 59 s is dropped, but one at 61 s resets the window
        // and is logged.
        if (currentTime - lastClearTime >= 60000) {
            lastClearTime = currentTime;
            recentKeys.clear();
        }
        // host stays empty when url is empty, null or malformed, because a null url throws on
        // equals and a bad one throws in URL, both inside the try.
        String host = "";
        try {
            if (!url.equals("")) {
                URL parsedUrl = new URL(url);
                host = parsedUrl.getHost();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Identifies a capture by HTTP code, API code, message and host joined without separators.
        // Params and the URL path are ignored, so the same failure on different endpoints of one
        // host is logged once per window.
        String key = httpCode + apiCode + apiMsg + host;
        if (recentKeys.containsKey(key)) {
            return;
        }
        recentKeys.put(key, "");

        try {
            CaptureLogBean captureLogBean = new CaptureLogBean();
            captureLogBean.setHttpCode(httpCode);
            captureLogBean.setApiCode(apiCode);
            captureLogBean.setApiMsg(apiMsg);

            CaptureLogBean.AppBean appBean = new CaptureLogBean.AppBean();
            appBean.setChannel(AppHelper.getChannel(context));
            appBean.setVersion(AppHelper.getVersionName());
            appBean.setPkgName(AppHelper.getPackageName());
            captureLogBean.setApp(appBean);

            CaptureLogBean.DeviceBean deviceBean = new CaptureLogBean.DeviceBean();
            deviceBean.setBrand(DeviceUtils.getManufacturer());
            deviceBean.setModel(DeviceUtils.getModel());
            deviceBean.setVersion(DeviceUtils.getSDKVersionName());
            deviceBean.setAId(DeviceUtils.getAndroidID());
            deviceBean.setDId(AppHelper.getDeviceId(context));
            deviceBean.setImei(AppHelper.getImei());
            deviceBean.setOaid(AppPrefs.getOaid());
            captureLogBean.setDevice(deviceBean);

            // Sizes are divided by 1,000,000, so a total of 4,000,000,000 bytes is stored as
            // "4000".
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);

            CaptureLogBean.MemoryBean memoryBean = new CaptureLogBean.MemoryBean();
            memoryBean.setTotal("" + memoryInfo.totalMem / 1000000);
            memoryBean.setFree("" + memoryInfo.availMem / 1000000);
            memoryBean.setLow(memoryInfo.lowMemory);
            captureLogBean.setMemory(memoryBean);

            CaptureLogBean.NetBean netBean = new CaptureLogBean.NetBean();
            netBean.setOp(NetworkUtils.getNetworkOperatorName());
            netBean.setState(NetworkUtils.getNetworkType().name());
            netBean.setUip(EvveZaApplication.mUserIp);

            String[] domains = {"www.baidu.com", "www.taobao.com", "www.qq.com"};
            // Math.random() returns a value in [0,1), so pos is 0, 1 or 2 and picks one of the
            // three fixed domains as a reference ping, separate from the request host.
            int pos = (int) (Math.random() * domains.length + 0);
            // Waits for the result here: two attempts with a 1000 ms timeout each, so one capture
            // can hold the calling thread for seconds.
            PingResult pingOther = Ping.onAddress(domains[pos]).setTimeOutMillis(1000).setTimes(2).doPing();
            netBean.setPingOth(new Gson().toJson(pingOther));
            captureLogBean.setNet(netBean);

            CaptureLogBean.ReqBean reqBean = new CaptureLogBean.ReqBean();
            reqBean.setParams(params);
            reqBean.setTime(time);
            reqBean.setUrl(url);
            reqBean.setHost(host);
            reqBean.setUId(AppPrefs.getUserId());

            // Pings the request host the same way and stores the serialized result in the ip
            // field.
            PingResult pingResult = Ping.onAddress(host).setTimeOutMillis(1000).setTimes(2).doPing();
            reqBean.setIp(new Gson().toJson(pingResult));
            captureLogBean.setReq(reqBean);

            // An exception anywhere while gathering details drops the whole entry, and since the
            // key is already stored, the same failure is not tried again within the window.
            writeToTodayLog(AppHelper.toJson2(captureLogBean));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the list linearly; a null list means every code counts as filtered.
     */
    public boolean isFilteredCode(int code) {
        if (filteredCodes == null) {
            return true;
        }
        for (int filteredCode : filteredCodes) {
            if (filteredCode == code) {
                return true;
            }
        }
        return false;
    }

    /**
     * Must run before recordCapture and uploadLogs, which both use the stored context. It keeps
     * only files whose names contain today's yyyyMMdd and deletes every other entry in the log
     * folder.
     */
    public void init(Context context) {
        this.context = context;
        String[] files = listLogFiles(context);
        if (files != null) {
            clearOldLogs();
            for (String file : files) {
                if (!file.contains(AppHelper.formatCurrentTime("yyyyMMdd"))) {
                    deleteLogFile(this.context, "app/log/" + file);
                }
            }
        }
    }

    /**
     * Replaces both settings; the caller's list is kept by reference.
     */
    public void setConfig(boolean enabled, List<Integer> filteredCodes) {
        this.enabled = enabled;
        this.filteredCodes = filteredCodes;
    }

    /**
     * Walks today's file from the last line backwards, so the newest entries come first. With 250
     * lines it takes indexes 249 down to 150 and then stops, giving 100 entries. Nothing is sent
     * when the file is missing or empty, and the file is left in place.
     */
    public void uploadLogs() {
        File logFile = getLogFile(context, "app/log/capture_log" + AppHelper.formatCurrentTime("yyyyMMdd") + ".txt");
        List<CaptureLogBean> list = new ArrayList<>();
        List<String> logLines = readLogLines(logFile);
        int size = logLines.size();
        for (int i = size - 1; i >= 0; --i) {
            CaptureLogBean json = (CaptureLogBean) AppHelper.fromJson2(logLines.get(i), CaptureLogBean.class);
            list.add(json);
            if (i <= size - 100) {
                break;
            }
        }
        if (list.size() <= 0) {
            return;
        }
        BiReporter.reportErrLog(context, list);
    }
}
