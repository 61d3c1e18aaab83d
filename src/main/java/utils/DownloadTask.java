/*
 * Downloads an HTTP zip into a fixed file in the cache directory, posting a percentage to the main
 * screen after each chunk. It then unpacks every file entry under files/obb and deletes the zip.
 * The isLoading flag and updatingLayout bracket the whole run: both are set before any I/O and
 * cleared in finally on the UI thread, whether the run succeeded or failed.
 */
package utils;

import android.util.Log;
import android.view.View;

import com.pelrebex.meditation.music.activity.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads the premium category zip, showing the percent done on the main screen, and extracts its
 * entries under files/obb, each keeping the folders it has in the zip: category_assets/ for the
 * main screen's check and the player's own folder for the files it plays. Runs on a background thread.
 */
public final class DownloadTask implements Runnable {
    public final MainActivity activity;
    public final String url;

    public DownloadTask(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        // isLoading is raised here on the worker thread and lowered only in the finally block, on
        // the UI thread.
        activity.isLoading = true;
        activity.runOnUiThread(() -> {
            activity.percentText.setText("0%");
            activity.updatingLayout.setVisibility(View.VISIBLE);
        });
        // The name is fixed, so a later run overwrites the same file. finally deletes it whether
        // or not extraction happened.
        File zipFile = new File(activity.getCacheDir(), "category_assets.zip");
        // One buffer serves both the download loop and the extraction loop, since they run one
        // after the other.
        byte[] buffer = new byte[8192];
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200, redirects included, goes to the catch, so nothing is
            // extracted.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // getContentLength returns -1 when the server sends no length; the percent formula
            // below copes with that.
            long total = connection.getContentLength();
            long done = 0;
            int count;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(zipFile)) {
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    done += count;
                    // Dividing by max(total, done) keeps the result at or below 100 and never
                    // divides by a negative total. With total 2000 and done 500 it gives 25; with
                    // total -1 and done 500 it gives 100. percent is a fresh local on each pass,
                    // so each lambda shows its own pass's value.
                    int percent = (int) (done * 100 / Math.max(total, done));
                    // Each chunk queues one UI update, so a large file posts many of them.
                    activity.runOnUiThread(() -> activity.percentText.setText(percent + "%"));
                }
            }
            File targetFolder = new File(activity.getFilesDir(), "obb");
            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    // The entry name is resolved under files/obb as given, so folders inside the
                    // zip become folders on disk.
                    File file = new File(targetFolder, entry.getName());
                    // Directory entries are skipped; their folders are created by mkdirs when a
                    // file inside them is written.
                    if (entry.isDirectory()) continue;
                    // If the folder cannot be made, the FileOutputStream below throws and
                    // extraction stops in the catch.
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        while ((count = zip.read(buffer)) != -1) out.write(buffer, 0, count);
                    }
                }
            }
        } catch (IOException e) {
            // A failure is only logged; files already extracted stay in place, and the user sees
            // only the progress view closing.
            Log.e("DownloadTask", "Download failed: " + url, e);
        } finally {
            zipFile.delete();
            // updatingLayout and isLoading are reset together on the UI thread, after any percent
            // updates already queued.
            activity.runOnUiThread(() -> {
                activity.updatingLayout.setVisibility(View.GONE);
                activity.isLoading = false;
            });
        }
    }
}
