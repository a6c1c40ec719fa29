/*
 * Static file helpers for the app's external files directory and for plain files. getFile maps a
 * relative path onto getExternalFilesDir, and deleteFile, listFiles and writeLines build on it;
 * the other methods take File objects or absolute paths. Text is read and written line by line
 * with CRLF endings, or whole as bytes or strings in the platform default charset. Errors are
 * caught and printed, so callers learn of failure only through null, empty or false results, if at
 * all.
 */
package com.evveza.adreader.util;

import android.content.Context;
import android.text.TextUtils;

import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.bean.bi.AdInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FileUtils {

    /**
     * A null from getFile throws inside the try and is printed, so an unresolvable path does
     * nothing.
     */
    public static void deleteFile(Context context, String path) {
        try {
            File file = getFile(context, path);
            file.delete();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Splits at the last slash. For "logs/ad/a.txt", the directory "logs/ad" is resolved under the
     * app's external files directory and "a.txt" is appended. A path with no slash throws inside
     * the try, and unavailable storage makes getExternalFilesDir return null; both give null.
     */
    public static File getFile(Context context, String path) {
        File dir = null;
        try {
            dir = context.getExternalFilesDir(path.substring(0, path.lastIndexOf("/")));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        if (dir == null) {
            return null;
        }
        File file = new File(dir.getPath() + "/" + path.substring(path.lastIndexOf("/") + 1));
        return file;
    }

    /**
     * Lists the names inside the resolved path, or an empty array when the path cannot be
     * resolved. File.list returns null when the path is not a directory.
     */
    public static String[] listFiles(Context context, String path) {
        File file = getFile(context, path);
        if (file == null) {
            return new String[]{};
        }
        return file.list();
    }

    /**
     * nextInt(999999) % 900000 + 100000 always lands in 100000..999999, so the suffix has six
     * digits; for example, 950000 becomes 150000. The id is the user id, the current millis and
     * that suffix joined as text.
     */
    public static String generateUniqueId() {
        Random random = new Random();
        int randomInt = random.nextInt(999999) % 900000 + 100000;
        String idStr = AppPrefs.getUserId() + System.currentTimeMillis() + randomInt;
        return idStr;
    }

    /**
     * Reads every line in the platform default charset. A missing or unreadable file yields the
     * lines read so far, or an empty list.
     */
    public static List<String> readLines(File file) {
        List<String> lines = new ArrayList<String>();
        try (InputStream instream = new FileInputStream(file)) {
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line;

            while ((line = buffreader.readLine()) != null) {
                lines.add(line);
            }
        } catch (java.io.FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lines;
    }

    /**
     * Parses one JSON object per line into AdInfo and skips empty lines. Any exception ends
     * reading and returns what was parsed before it.
     */
    public static List<AdInfo> readAdInfoList(File file) {
        List<AdInfo> lines = new ArrayList<AdInfo>();
        try (InputStream instream = new FileInputStream(file)) {
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line;

            while ((line = buffreader.readLine()) != null) {
                if ("".equals(line)) {
                    continue;
                }
                AdInfo info = AppHelper.fromJson2(line, AdInfo.class);
                lines.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lines;
    }

    public static void renameFile(File oldFile, File newFile) {
        try {
            oldFile.renameTo(newFile);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Joins the lines with CRLF, strips the leading CRLF, and appends the block plus a final CRLF
     * to path + fileName + ".txt", so path needs its own trailing slash. ["a","b"] appends
     * "a\r\nb\r\n", and an empty list writes nothing.
     */
    public static void writeLines(Context context, String path, String fileName, List<String> lines) {
        File file = getFile(context, path + fileName + ".txt");
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            content.append("\r\n");
            content.append(lines.get(i));
        }
        if (lines.size() > 0) {
            FileUtils.appendLine(file, content.substring(2));
        }
    }

    /**
     * Appends the text as it is, with no line ending. The file is opened in append mode and closed
     * even after a failed write.
     */
    public static void appendText(File target, String text) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(target, true);
            writer.write(text);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Works like appendText but adds CRLF after the text.
     */
    public static void appendLine(File target, String text) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(target, true);
            writer.write(text + "\r\n");
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Steps by powers of 1024 and formats with "#.00": 512 gives "512.00B", 1536 gives "1.50KB"
     * and 3221225472 gives "3.00GB".
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String filesize = "";
        if (size == 0)
            return "0B";

        if (size < 1024)
            filesize = df.format((double) size) + "B";
        else if (size < 1048576)
            filesize = df.format((double) size / 1024) + "KB";
        else if (size < 1073741824)
            filesize = df.format((double) size / 1048576) + "MB";
        else
            filesize = df.format((double) size / 1073741824) + "GB";

        return filesize;
    }

    /**
     * Takes the size from FileInputStream.available. It returns 0 when the file does not exist or
     * opening it throws.
     */
    public static long getFileSize(File file) {
        long size = 0;
        try {
            if (file.exists()) {
                FileInputStream in = new FileInputStream(file);
                size = in.available();// 单位为字节
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Returns null for a null or missing file and on read errors. Otherwise it returns the full
     * contents, read in 10 KB chunks and decoded with the platform default charset.
     */
    public static String readFileToString(File file) {
        FileInputStream is = null;
        ByteArrayOutputStream bos = null;
        BufferedInputStream bin = null;
        String result = null;
        try {
            if (file == null || !file.exists())
                return null;

            is = new FileInputStream(file);
            bin = new BufferedInputStream(is);
            bos = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024 * 10];
            int readCount = 0;
            while ((readCount = bin.read(buffer)) > 0) {
                bos.write(buffer, 0, readCount);
            }
            bos.flush();
            result = bos.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 写入文件
     */
    public static File writeFileBytes(File file, byte[] data) {
        // Overwrites the file with data and returns the same File whether or not the write
        // succeeded.
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }


    /**
     * Deletes only an existing regular file. Empty paths and directories are left alone, and
     * errors are swallowed.
     */
    public static void delete(String filePath) {
        try {
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            File file = new File(filePath);
            if (file.isFile()) {
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Overwrites the file with the string's default-charset bytes. Returns true once the write has
     * returned, and false if opening or writing threw.
     */
    public static boolean writeFileString(File file, String data) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(data.getBytes());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete fails on a
     * non-empty directory. Any exception, including one from a null child list, ends the walk
     * silently.
     */
    public static void delete(File file) {
        if (file == null) {
            return;
        }
        try {
            if (file.isDirectory()) {
                File[] childFiles = file.listFiles();
                for (int i = 0; i < childFiles.length; i++) {
                    delete(childFiles[i]);
                }
                file.delete();
            } else {
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
        }
    }
}
