/*
 * Downloads whatever is at an HTTP URL and writes the bytes unchanged into the root of external
 * storage as fileName plus ".apk", then returns that File. The response stream is opened before
 * the storage state is checked, and any failure reaches the caller as an exception.
 */
package com.drabetro.mobile.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * apk下载
 */
public class ApkDownloader {
    public static File downloadApk (String path, String fileName)throws Exception{
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        //取得inputStream，并将流中的信息写入SDCard
        InputStream is = conn.getInputStream();
        // This timeout is set after getInputStream has already connected.
        conn.setConnectTimeout(10 * 1000);
        String state = Environment.getExternalStorageState();
        //SDCard不可读写
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            throw new Exception("SD卡不可读写");
        }
        // Example: fileName "app" gives <external storage root>/app.apk. FileOutputStream
        // overwrites an existing file of that name.
        File file = new File(Environment.getExternalStorageDirectory(), fileName + ".apk");
        FileOutputStream fos = new FileOutputStream(file);
        byte[] buf = new byte[1024];
        // Copies in 1024-byte chunks until read returns -1. Only len bytes of each chunk are
        // written, because a read may fill the buffer only partly.
        for (;;) {
            int len = is.read(buf);
          if (len == -1) {
              break;
          }
          fos.write(buf,0,len);
        }
        is.close();
        fos.close();

        return file;
    }
}
