package com.evveza.adreader.util;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtils2 {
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
