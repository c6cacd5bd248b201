/*
 * Sends a byte array as an HTTP request body and returns the response body, or null when anything
 * goes wrong. post gets its connection from openConnection and writes the data. Only on status 200
 * does it pass the connection to readResponse, which drains the input stream into memory. post
 * then closes its output stream and disconnects on every path. closeQuietly closes a stream
 * without letting an IOException escape.
 */
package com.zenrevik.analytics.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @desc Http相关的工具类，提供了数据的发布功能。
 */
public class HttpUtil {
    /**
     * @func:
     * @param url
     *            URL地址，没有协议头时自动添加http://
     *
     * @return HttpURLConnection 建立好的url HttpURLConnection，失败时为null
     */
    static HttpURLConnection openConnection(String url)
    {
        HttpURLConnection res = null;

        // 判断url开头是否包含协议，如果不包含协议，则添加。
        String httpUrl = url;
        if (!url.toUpperCase().startsWith("HTTP")) {
            httpUrl = "http://" + url;
        }

        // A malformed URL or a failed open is swallowed and leaves res null, which post treats as
        // failure.
        try {
            // 创建URL
            URL requestUrl = new URL(httpUrl);
            // 打开链接
            res = (HttpURLConnection) (requestUrl.openConnection());
        } catch (Exception e) {

        }
        return res;
    }

    public static void closeQuietly(Closeable closeable) {
        // instanceof is false for null, so a null argument is simply ignored.
        if (closeable instanceof Closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @func：发送post请求到服务器，并返回返回结果
     * @param serverUrl
     *            服务端URL
     * @param data
     *            要发送的数据
     *
     * @return byte[] 请求结果 null 发送过程中exception
     */
    public static byte[] post(String serverUrl, byte[] data) {
        byte[] rsp = null;

        // 建立URL链接，加入post的link中
        HttpURLConnection uc_post_link = openConnection(serverUrl);
        if (uc_post_link == null) {
            return null;
        }

        // With doOutput set, HttpURLConnection sends the body as a POST when the request method is
        // left at its default.
        uc_post_link.setDoOutput(true);
        uc_post_link.setDoInput(true);

        OutputStream os = null;
        try {
            // 打开链接输出流，写入数据
            os = new BufferedOutputStream(uc_post_link.getOutputStream());
            // 开始写入
            os.write(data);
            // Flushing pushes the buffered bytes out before getResponseCode, which completes the
            // request and waits for the reply.
            os.flush();

            // 获取响应
            int statusCode = uc_post_link.getResponseCode();

            // 状态 == 200，表明POST返回成功
            if (statusCode != HttpURLConnection.HTTP_OK) {
                // Returning from inside the try still runs the finally block, so non-200 replies
                // also close the stream and drop the connection.
                return null;
            }

            // 开始读取响应的数据
            rsp = readResponse(uc_post_link);

        } catch (IOException e) {

        } finally {
            if (os != null) {
                closeQuietly(os);
            }
            // The connection is disconnected on every path once it exists, exceptions included.
            uc_post_link.disconnect();
        }

        // rsp stays null after an IOException or a failed readResponse.
        return rsp;
    }

    /**
     * @func: 读取响应的全部内容
     * @param conn
     *            读取的连接
     *
     * @return byte[] 返回读取的所有内容，出错时为null
     */
    public static byte[] readResponse(HttpURLConnection conn) {
        byte[] res = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream out = null;

        try {
            bis = new BufferedInputStream(conn.getInputStream());
            is = bis;
            out = new ByteArrayOutputStream();

            int readCount;
            int size = 4096;
            byte[] buf = new byte[size];
            // Copies up to 4096 bytes per pass until read reports end of stream; a 10000-byte body
            // takes passes of 4096, 4096 and 1808 bytes.
            while ((readCount = is.read(buf, 0, size)) > 0) {
                out.write(buf, 0, readCount);
            }

            res = out.toByteArray();

        } catch (Exception e) { // handle all exceptions

        } finally {
            // Both streams are closed even when reading failed; closing bis also closes the
            // connection's input stream.
            closeQuietly(out);
            closeQuietly(bis);
        }
        // res is null if any exception happened before toByteArray, including partway through
        // reading.
        return res;
    }

}
