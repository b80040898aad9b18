package au.com.welvavan.evie.Models.download;

import android.content.Context;
import android.os.AsyncTask;

import au.com.welvavan.evie.Models.AppConstants;
import au.com.welvavan.evie.Models.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the queued files into the app's storage in the background, then reports that it is
 * done. A file that fails to download is left out.
 */
public class AssetDownloader {

    private final Context context;
    /**
     * Each entry holds {baseUrl, fileName}. Start does not clear it, so a second start downloads
     * everything again.
     */
    private final List<String[]> queue = new ArrayList<>();

    public AssetDownloader(Context context) {
        this.context = context;
    }

    /**
     * Queues the file at baseUrl + fileName, to be saved as fileName in the app's storage.
     */
    public void queue(String baseUrl, String fileName) {
        // The name is appended to baseUrl as is, so baseUrl must end with its separator.
        queue.add(new String[]{baseUrl, fileName});
    }

    public int getQueueSize() {
        return queue.size();
    }

    public void start() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                // Runs one file at a time, in queue order, on a background thread.
                for (String[] item : queue) download(item[0] + item[1], new File(AppUtils.getStorageDir(context), item[1]));
                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                // Runs once the loop is over, even when every file failed.
                onDownloadsComplete();
            }
        }.execute();
    }

    private static void download(String url, File file) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Any answer other than 200, including a redirect, is logged and the file is skipped.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + connection.getResponseCode());
            // Data goes to "<name>.part" first, so the real name only ever gets a complete
            // download, by the rename.
            File part = new File(file.getPath() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            part.renameTo(file);
        } catch (IOException e) {
            AppConstants.logError(url + ": " + e.getMessage());
        }
    }

    /**
     * Called on the main thread when every queued file has been tried.
     */
    protected void onDownloadsComplete() {
    }
}
