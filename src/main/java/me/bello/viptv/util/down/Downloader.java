/*
 * Streams a url's response into one fixed cache file in 8 KB chunks. Each run overwrites the same
 * file, and any failure is only logged, leaving whatever bytes were already written.
 */
package me.bello.viptv.util.down;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Saves the url to getExternalCacheDir()/temp.mp4 on the calling thread.
 */
public class Downloader {

    private Context mContext;
    private String url;

    public Downloader(Context context, String url) {
        this.mContext = context;
        this.url = url;
    }

    public void start() {
        File file = new File(mContext.getExternalCacheDir(), "temp.mp4");
        // Both streams close on every exit path, and FileOutputStream truncates the file before
        // writing.
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 only at end of stream; writing just len bytes keeps a short final
            // read from adding stale buffer bytes.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            Log.e("Downloader", "download failed: " + url, e);
        }
    }
}
