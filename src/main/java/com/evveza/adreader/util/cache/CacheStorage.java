/*
 * Reads and writes the app's cache files, all kept in one directory under the app's external files
 * dir. Per-book ad data goes to <bookId>.ad as plain text. Config, device and user info go to
 * config.yy, info.yy and user.yy, encrypted with DesCipher on write using the key from CipherKeys
 * and decrypted on read. writeFile and readFile handle any other plain file by name. Every named
 * writer first creates missing parent directories, and every reader returns an empty string when
 * its file is absent.
 */
package com.evveza.adreader.util.cache;

import android.text.TextUtils;

import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.util.CipherKeys;
import com.evveza.adreader.util.DesCipher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class CacheStorage {

    /**
     * Built once when the class loads, so the application context must be available before any
     * cache call.
     */
    public static final String cacheDir = EvveZaApplication.getContext().getExternalFilesDir(null)+"/.yyreader/cache/";

    public static void createDirectory(File file){
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static void writeAdFile(int bookId, String content) {
        // Each book has its own file named by its id; for example, book 42 uses 42.ad.
        File file = new File(cacheDir, bookId + ".ad");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        writeText(file, content);
    }

    public static void deleteAdFile(int bookId) {
        File file = new File(cacheDir, bookId + ".ad");
        if (file.exists()) {
            file.delete();
        }
    }


    public static String readAdFile(int bookId) {
        File file = new File(cacheDir, bookId + ".ad");

        return readText(file);
    }


    /**
     * 通用缓存（非加密）
     */
    public synchronized static void writeFile(String text, String cacheFileName) {
        // Only this writer holds the class lock; the ad, config, info and user writers do not take
        // it.
        File file = new File(cacheDir, cacheFileName);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        writeText(file, text);

    }

    public static String readFile(String cacheFileName) {
        File file = new File(cacheDir, cacheFileName);
        return readText(file);
    }


    /**
     * 配置信息缓存（加密）
     */
    public static void writeConfig(String text) {
        // The whole JSON text is encrypted at once, and readConfig must use the same CipherKeys
        // key to get it back.
        String content = DesCipher.encrypt(text, CipherKeys.getKey(EvveZaApplication.getContext()));
        String fileName = "config.yy";
        File file = new File(cacheDir, fileName);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        writeText(file, content);
    }

    public static String readConfig() {
        File file = new File(cacheDir, "config.yy");

        String content = readText(file);

        if (!TextUtils.isEmpty(content)) {
            return DesCipher.decrypt(content, CipherKeys.getKey(EvveZaApplication.getContext()));
        }

        return "";
    }

    public static void writeInfo(String text) {
        String content = DesCipher.encrypt(
                text, CipherKeys.getKey(EvveZaApplication.getContext()));
        String fileName = "info.yy";
        File file = new File(cacheDir, fileName);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        writeText(file, content);
    }

    public static String readInfo() {
        File file = new File(cacheDir, "info.yy");

        String content = readText(file);

        if (!TextUtils.isEmpty(content)) {
            return DesCipher.decrypt(content, CipherKeys.getKey(EvveZaApplication.getContext()));
        }

        return "";
    }

    public static void writeUser(String text) {
        String content = DesCipher.encrypt(
                text, CipherKeys.getKey(EvveZaApplication.getContext()));
        String fileName = "user.yy";
        File file = new File(cacheDir, fileName);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        writeText(file, content);
    }

    public static String readUser() {
        File file = new File(cacheDir, "user.yy");

        String content = readText(file);

        if (!TextUtils.isEmpty(content)) {
            return DesCipher.decrypt(content, CipherKeys.getKey(EvveZaApplication.getContext()));
        }

        return "";
    }

    // ///////////////////////////////////////
    // 公共文件操作
    public static void ensureDirectory(String path) {
        // Failures are ignored here; the later file creation or write reports them.
        try {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
        }
    }

    public static File createFile(String dirPath ,String fileName){
        ensureDirectory(dirPath);
        File file = null;
        try {
            file = new File(dirPath,fileName);
            // createNewFile leaves an existing file untouched; an exception is printed and the
            // File object is still returned.
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void ensureCacheDir() {
        createDirectory(new File(cacheDir));
    }

    public static void writeText(File file, String text) {
        FileWriter fw = null;
        try {
            // A null file writes nothing.
            if(file == null){
                return ;
            }
            // When the parent directory exists, the file is created first; otherwise FileWriter
            // opens the path as given and throws if the directory is missing, which is caught
            // below.
            if(file.getParentFile() != null && file.getParentFile().isDirectory())
                file = createFile(file.getParentFile().getAbsolutePath(),file.getName());
            // FileWriter truncates, so each call replaces the file's whole content.
            fw = new FileWriter(file);
            fw.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String readText(File file) {
        StringBuilder content = new StringBuilder();

        if (file.exists()) {
            try {
                InputStream instream = new FileInputStream(file);
                InputStreamReader inputreader = null;
                try {
                    inputreader = new InputStreamReader(instream, "utf-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = "";
                //分行读取
                while ((line = buffreader.readLine()) != null) {
                    // Lines are joined with \n and a \n follows every line, the last one included:
                    // a file holding a\r\nb comes back as a\nb\n.
                    content.append(line + "\n");
                }
                buffreader.close();
                instream.close();
            } catch (FileNotFoundException e) {
                // 文件找不到
            } catch (IOException e) {
                // The lines read before the error are still returned.
                e.printStackTrace();
            }
        }
        return content.toString();
    }

}
