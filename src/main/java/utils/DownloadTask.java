package utils;

import android.util.Log;
import android.view.View;

import com.pelrebex.meditation.music.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads the premium category zip and extracts its entries under files/obb/category_assets,
 * showing the percent done on the main screen. Runs on a background thread.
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
        activity.isLoading = true;
        activity.runOnUiThread(() -> {
            activity.percentText.setText("0%");
            activity.updatingLayout.setVisibility(View.VISIBLE);
        });
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            long total = connection.getContentLength();
            File targetFolder = new File(activity.getFilesDir(), "obb/category_assets");
            byte[] buffer = new byte[8192];
            try (ZipInputStream zip = new ZipInputStream(new CountingStream(connection.getInputStream(), total))) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    File file = new File(targetFolder, entry.getName());
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        int count;
                        while ((count = zip.read(buffer)) != -1) out.write(buffer, 0, count);
                    }
                }
            }
        } catch (IOException e) {
            Log.e("DownloadTask", "Download failed: " + url, e);
        } finally {
            if (connection != null) connection.disconnect();
            activity.runOnUiThread(() -> {
                activity.updatingLayout.setVisibility(View.GONE);
                activity.isLoading = false;
            });
        }
    }

    /** Passes the bytes on and shows how many of the total have arrived. */
    private final class CountingStream extends java.io.FilterInputStream {
        private final long total;
        private long read;
        private int shownPercent = -1;

        CountingStream(InputStream in, long total) {
            super(in);
            this.total = total;
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b != -1) count(1);
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            if (n > 0) count(n);
            return n;
        }

        private void count(int n) {
            read += n;
            if (total <= 0) return;
            int percent = (int) (read * 100 / total);
            if (percent == shownPercent) return;
            shownPercent = percent;
            activity.runOnUiThread(() -> activity.percentText.setText(percent + "%"));
        }
    }
}
