/*
 * Unpacks a ZIP archive held in a byte array in one of two ways. unzipToExternal writes every file
 * into one fixed folder under the app's external files directory and flattens entry paths to their
 * last segment. It then makes a single completion callback with empty strings. unzipTextEntries
 * reads each file entry fully into memory and passes its full entry name and text to the callback,
 * once per file in archive order.
 */
package com.evveza.adreader.util;

import com.evveza.adreader.activity.EvveZaApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    /**
     * 回调接口，用于处理解压后的文件内容
     */
    public interface FileUnzipCallback {
        /**
         * Receives an entry name and its decoded text. unzipToExternal passes two empty strings
         * once, after extraction ends.
         */
        void onFileUnzipped(String fileName, String content);
    }


    //解压缩到外部存储目录
    public static void unzipToExternal(byte[] bytes, FileUnzipCallback callback) {
        try {
            // 创建 ByteArrayInputStream 从字节数组中读取数据
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

            // 创建 ZipInputStream 对象，解压缩输入流中的压缩文件
            byte[] buf = new byte[1024];
            BufferedInputStream nftLocalResStream = new BufferedInputStream(bais);
            ZipInputStream zipFileInputStream = new ZipInputStream(nftLocalResStream);

            ZipEntry entry = null;

            try {
            // 循环读取 ZIP 文件中的每个条目
            while ((entry = zipFileInputStream.getNextEntry()) != null) {
                // 获取保存文件的外部目录，不可用时停止解压
                File extDir = EvveZaApplication.getContext().getExternalFilesDir("app");
                if (extDir == null || !extDir.exists()) {
                    break;
                }
                // 获取条目名称
                String entryName = entry.getName();
                // 构建输出文件路径
                String outputFileName = extDir.getPath() + "/baidu/" + entryName.substring(entryName.lastIndexOf("/") + 1);
                File file = new File(outputFileName);

                // 如果条目是目录，则创建目录并继续处理下一个条目
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }

                // 确保输出文件的父目录存在
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }

                // 创建文件输出流和缓冲流
                FileOutputStream extOutputStream = new FileOutputStream(file);
                BufferedOutputStream extOut = new BufferedOutputStream(extOutputStream);

                try {
                int len = 0;

                // 循环读取 ZIP 文件中的数据并将其写入文件输出流
                while ((len = zipFileInputStream.read(buf)) != -1) {
                    extOut.write(buf, 0, len);
                }

                // 刷新缓冲流，并关闭资源
                extOut.flush();
                } finally {
                extOut.close();
                }
            }
            } finally {
            // 关闭 ZIP 输入流，并释放相关资源
            zipFileInputStream.close();
            }
            // Runs only if no exception occurred. Exceptions are printed and swallowed, so on
            // failure the callback is never invoked.
            callback.onFileUnzipped("", "");
        } catch (Exception ex) {
            // 捕获异常并输出错误信息
            ex.printStackTrace();
        }
    }

    //解压出所有文件，并以文本形式回调每个文件的内容
    public static void unzipTextEntries(byte[] bytes, FileUnzipCallback callback) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        BufferedInputStream nftLocalResStream = new BufferedInputStream(bais);
        ZipInputStream zipFileInputStream = new ZipInputStream(nftLocalResStream);
        ZipEntry entry;

        byte[] buffer = new byte[8192]; // 用于存储每次读取的数据
        while ((entry = zipFileInputStream.getNextEntry()) != null) {
            // 检查条目是否为目录
            if (!entry.isDirectory()) {
                // 读取条目的数据并将其转换为 String 类型
                ByteArrayOutputStream contentBuilder = new ByteArrayOutputStream();
                int bytesRead;
                while ((bytesRead = zipFileInputStream.read(buffer)) != -1) {
                    // 根据读取到的字节数，将部分数据拼接到 contentBuilder 中
                    byte[] data = new byte[bytesRead];
                    System.arraycopy(buffer, 0, data, 0, bytesRead);
                    contentBuilder.write(data);
                }
                // Bytes are decoded with the platform default charset, which is UTF-8 on Android.
                // Each entry is held entirely in memory.
                String content = new String(contentBuilder.toByteArray());

                // 使用回调接口处理文件内容
                callback.onFileUnzipped(entry.getName(), content);
            }
        }

        // 关闭 ZIP 访问对象，并释放相关资源
        zipFileInputStream.close();
        nftLocalResStream.close();
        bais.close();
    }
}
