/*
 * Stores BI event lines in app/bi/bilog.txt and later uploads them through chunked retry files.
 * saveEvent turns an event into a one-element JSON array, and saveBiData appends it on a
 * low-priority task. A Timer started by the singleton's constructor calls uploadBiLogs. Each pass
 * renames bilog.txt to bilog_temp.txt, splits it into retry files of up to 1000 lines named with
 * generateId, and sends each recent one through BiReporter.reportBus, deleting it on success.
 * Retry files whose embedded time is 48 h old or more are deleted unsent, and the remaining
 * methods build params maps, trace strings and query strings.
 */
package com.evveza.adreader.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.ad.report.BiReporter;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.AppUtils;
import com.evveza.adreader.util.task.PriorityTask;
import com.evveza.adreader.util.task.TaskExecutor;
import com.evveza.adreader.util.task.TaskPriority;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class BiLogManager {

    /**
     * Created eagerly when the class loads, which also starts the upload Timer.
     */
    @SuppressLint("StaticFieldLeak")
    private static BiLogManager instance = new BiLogManager();

    private BiLogManager() {
        scheduleTasks();
    }

    /**
     * Empty hook that the timer calls before each upload pass.
     */
    public void tick() {
    }

    private void scheduleTasks() {

        // The Timer thread only submits the file work to TaskExecutor; it does no file I/O itself.
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                tick();
                uploadBiLogs();
            }
        };
        // The first pass comes 1 s after construction, then one every 90 s.
        timer.scheduleAtFixedRate(timerTask, 1 * 1000, 90 * 1000);
    }

    /**
     * True when the time read from a retry file name is under 172,800,000 ms (48 h) old.
     * parseTimestamp falls back to the current time, so a name it cannot parse counts as recent
     * and is uploaded.
     */
    private boolean isRecent(String stamp) {
        long ts = System.currentTimeMillis();
        long t = parseTimestamp(stamp);
        long age = ts - t;

        if (age < 2 * 24 * 60 * 60 * 1000)
            return true;
        return false;
    }

    /**
     * Returns every line without its line ending. On an IOException it returns the lines read so
     * far, or an empty list if the file could not be opened.
     */
    private List<String> readLines(File pathFile) {
        InputStream in = null;
        List<String> list = new ArrayList<>();
        BufferedReader br = null;
        InputStreamReader reader = null;
        try {
            in = new FileInputStream(pathFile);
            reader = new InputStreamReader(in);
            br = new BufferedReader(reader);
            String line;
            while ((line = br.readLine()) != null) {
                list.add(line);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The boolean result of renameTo is ignored, so uploadBiLogs checks whether the temp file
     * exists afterwards.
     */
    private void renameFile(File oldFile, File newFile) {
        try {
            oldFile.renameTo(newFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The random part is always six digits: nextInt(999999) gives 0..999998, modulo 900000 gives
     * 0..899999, and adding 100000 gives 100000..999999; for example 950000 becomes 150000. The id
     * is userId, then the current millis, then those digits, which is the layout parseTimestamp
     * relies on.
     */
    private String generateId() {
        int a = 100000;
        int b = 900000;
        int c = 999999;
        Random random = new Random();
        int n = (random.nextInt(c)) % b + a;
        return AppPrefs.getUserId() + System.currentTimeMillis() + n;
    }

    /**
     * Joins the lines with \r\n, drops the leading separator via substring(2), and appendLine adds
     * the final \r\n. An empty list writes nothing, and each chunk gets its own file named from
     * the id passed in.
     */
    private void writeRetryFile(Context ctx, String parameter, List<String> list) {
        File fileRetry = getBiFile(ctx, "app/bi/bilog_retry_" + parameter + ".txt");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append("\r\n").append(list.get(i));
        }
        if (list.size() > 0) {
            appendLine(fileRetry, sb.substring(2));
        }
    }

    /**
     * Appends text plus \r\n, creating the file if absent. Errors are printed, and the writer is
     * closed in finally.
     */
    private void appendLine(File file, String text) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            writer.write(text + "\r\n");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                    writer = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Only the keys produced by generateData ("s", "tr", "at") are valid event params
    private void checkParams(Map<String, ?> params, String eventId) {
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                String key = entry.getKey();
                if (!key.equals("s") && !key.equals("tr") && !key.equals("at")) {
                    String message = "Bi添加参数不合法，请检查参数，需要调用generateData生成数据。EventId: "
                            + eventId;
                    return;
                }
            }
        }
    }

    public void uploadBiLogs() {
        Runnable runnable = new PriorityTask(TaskPriority.LOW) {
            @Override
            public void run() {
                // A temp file left by an earlier pass is processed first. Only when none exists is
                // bilog.txt renamed into its place, so saveBiData keeps writing to a fresh
                // bilog.txt.
                File file = getBiFile(EvveZaApplication.getContext(), "app/bi/bilog_temp.txt");
                if (file == null) {
                    return;
                }
                if (!file.exists()) {
                    File fileBi = getBiFile(EvveZaApplication.getContext(), "app/bi/bilog.txt");
                    if (fileBi == null) {
                        return;
                    }

                    if (fileBi.exists()) {
                        renameFile(fileBi, file);
                    }
                }

                if (file.exists()) {
                    List<String> lines = new ArrayList<>();
                    for (String line : readLines(file)) {
                        lines.add(line);
                        // Splits into chunks of 1000: 2300 lines become files of 1000, 1000 and
                        // 300 lines.
                        if (lines.size() >= 1000) {
                            writeRetryFile(EvveZaApplication.getContext(), generateId(), lines);
                            lines.clear();
                        }
                    }
                    if (lines.size() > 0) {
                        writeRetryFile(EvveZaApplication.getContext(), generateId(), lines);
                        lines.clear();
                    }

                    // Deleted only after all chunks are written.
                    deleteFile(EvveZaApplication.getContext(), "app/bi/bilog_temp.txt");
                }

                String[] files = listFiles(EvveZaApplication.getContext(), "app/bi");
                if (files != null) {
                    for (String file_ : files) {
                        if (file_.contains("bilog_retry_")) {
                            String appFile = "app/bi/" + file_;
                            List<String> list = readLines(getBiFile(EvveZaApplication.getContext(), appFile));
                            // strip the "bilog_retry_" prefix and the ".txt" suffix
                            String timeParameter = file_.substring(12, file_.length() - 4);
                            // Recent files are sent and deleted in onSuccess, and on failure they
                            // stay for the next pass. Older files are deleted without being sent.
                            if (isRecent(timeParameter)) {
                                BiReporter.reportBus(EvveZaApplication.getContext(), file_, timeParameter, list, new BiReporter.ReportCallback() {
                                    @Override
                                    public void onSuccess(String fileName) {
                                        deleteFile(EvveZaApplication.getContext(), appFile);
                                    }

                                    @Override
                                    public void onFailure() {
                                    }
                                });
                            } else {
                                deleteFile(EvveZaApplication.getContext(), appFile);
                            }
                        }
                    }
                }

            }
        };
        TaskExecutor.getInstance().getExecutor().submit(runnable);
    }

    /**
     * Reverses generateId by dropping the leading userId and the trailing six random digits: with
     * userId u1, the string u1 + T + 123456 yields T. Any exception, such as from a malformed
     * name, returns the current time instead.
     */
    private long parseTimestamp(String stamp) {
        long n = 0;
        String userId = AppPrefs.getUserId();
        try {
            n = Long.parseLong(stamp.substring(userId.length(), stamp.length() - 6));
        } catch (Exception e) {
            n = System.currentTimeMillis();
        }
        return n;
    }

    /**
     * A null File from getBiFile makes delete() throw inside the try, so the exception is printed
     * and nothing is deleted.
     */
    private void deleteFile(Context ctx, String fileName) {
        try {
            File file = getBiFile(ctx, fileName);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For app/bi, getBiFile asks for the external directory app and returns its child bi. list()
     * returns null when that is not a readable directory, which uploadBiLogs checks.
     */
    private String[] listFiles(Context ctx, String dir) {
        File file = getBiFile(ctx, dir);
        if (file == null) {
            return new String[]{};
        }
        return file.list();
    }

    /**
     * Splits the path at its last '/': app/bi/bilog.txt becomes external files directory app/bi
     * and file name bilog.txt. Returns null when no external directory is available, so callers
     * have to handle null.
     */
    private File getBiFile(Context context, String filename) {
        File configDir = null;
        try {
            configDir = context.getExternalFilesDir(filename.substring(0, filename.lastIndexOf("/")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (configDir != null) {
            return new File(configDir.getPath() + "/" + filename.substring(filename.lastIndexOf("/") + 1));
        } else {
            return null;
        }
    }

    public static synchronized BiLogManager getInstance() {
        return instance;
    }

    /**
     * Records event 7-1-1 with an empty action and a siteId param.
     */
    public void reportSite(int siteId) {
        Map<String, Object> params = new HashMap<>();
        params.put("siteId", siteId);
        saveEvent("7-1-1", "", params);
    }

    /**
     * uid is not used. Data shorter than 5 characters is dropped, and the append runs later on a
     * low-priority TaskExecutor task, not on the caller's thread.
     */
    public void saveBiData(String uid, String data) {
        if (data == null || data.length() < 5) {
            return;
        }

        TaskExecutor.getInstance().getExecutor().submit(new PriorityTask(TaskPriority.LOW) {
            @Override
            public void run() {
                AppUtils.logDebug("BiStoreEngine", "addBiData: " + data);

                File file = getBiFile(EvveZaApplication.getContext(), "app/bi/bilog.txt");
                // A null file makes FileWriter throw inside appendLine, where the exception is
                // caught and printed.
                appendLine(file, data);
            }
        });
    }

    /**
     * Builds one event map with e (id), v (version name), a (action), d (params) and t (millis).
     * It wraps the map in a list so the stored line is a JSON array, then passes it to saveBiData.
     * An empty eventId records nothing, and any exception is printed.
     */
    public void saveEvent(String eventId, String action, Map<String, ?> params) {
        try {
            if (!TextUtils.isEmpty(eventId)) {
                checkParams(params, eventId);
                Map<String, Object> event = new HashMap<>();
                event.put("e", eventId);
                event.put("v", AppHelper.getVersionName());
                event.put("a", action);
                event.put("d", params);
                event.put("t", System.currentTimeMillis());
                List<Map<String, Object>> events = new ArrayList<>();
                events.add(event);
                String json = AppHelper.toJson2(events);
                if (json != null) {
                    saveBiData("", json);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String typeParam(int type) {
        return "t=" + type;
    }

    public String algParam(String alg) {
        return "alg=" + alg;
    }

    /**
     * Builds the s and tr entries, adding at only for a non-empty attach.
     */
    public Map<String, Object> generateData(int s, String trace, String attach) {
        Map<String, Object> data = new HashMap<>();
        data.put("s", s);
        data.put("tr", trace);
        if (!TextUtils.isEmpty(attach)) {
            data.put("at", attach);
        }
        return data;
    }

    public Map<String, Object> generateDataFromMap(int s, String trace, Map<String, ?> attachParams) {
        Map<String, Object> data = new HashMap<>();
        data.put("s", s);
        data.put("tr", trace);
        StringBuilder sb = new StringBuilder();
        // Pairs are joined as k=v with '&' in the map's iteration order, and substring(1) drops
        // the leading '&'; for example {a=1, b=2} gives a=1&b=2. An empty map adds no at key.
        for (Map.Entry<String, ?> entry : attachParams.entrySet()) {
            sb.append("&");
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
        }
        if (sb.length() > 1) {
            String attach = sb.substring(1);
            if (!TextUtils.isEmpty(attach)) {
                data.put("at", attach);
            }
        }
        return data;
    }

    /**
     * With prefix p, first 3 and second 4 this gives p_3x4; an empty or null prefix gives 3x4.
     */
    public String buildTrace(String prefix, String first, String second) {
        if (TextUtils.isEmpty(prefix)) {
            return first + "x" + second;
        }
        return prefix + "_" + first + "x" + second;
    }

    /**
     * Builds the same base as buildTrace, then adds the params as an encoded query after '?', such
     * as p_3x4 followed by ? and the encoded form of a=1&b=2. An empty map leaves the trace
     * unchanged.
     */
    public String buildTraceWithParams(String prefix, String first, String second, HashMap<String, String> params) {
        String trace;
        if (!TextUtils.isEmpty(prefix)) {
            trace = prefix + "_" + first + "x" + second;
        } else {
            trace = first + "x" + second;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append("&");
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
        }
        if (sb.length() > 1) {
            String query = sb.substring(1);
            if (!TextUtils.isEmpty(query)) {
                String suffix = "?" + AppHelper.encodeParams(query);
                trace = trace + suffix;
            }
        }
        return trace;
    }

    /**
     * Joins params with '&' after '?': appendQuery("u", typeParam(1), algParam("x")) gives
     * u?t=1&alg=x. With no params, or a single empty one, base is returned unchanged.
     */
    public String appendQuery(String base, String... params) {
        if (params.length <= 0) {
            return base;
        }
        int length = params.length;
        int i = 0;
        if (length == 1 && params[0].equals("")) {
            return base;
        }
        StringBuilder sb = new StringBuilder();
        for (; i < params.length; i++) {
            if (i == 0) {
                sb.append(params[i]);
            } else {
                sb.append("&");
                sb.append(params[i]);
            }
        }
        return base + "?" + sb.toString();
    }
}
