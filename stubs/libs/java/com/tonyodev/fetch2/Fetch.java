// Stand-in for Fetch2 (com.tonyodev.fetch2, no registry serves it): the members the app calls.
// Downloads really run: each request is fetched over HTTP(S) into its file on a background
// thread; listeners and callbacks are called on the main thread, as Fetch2 does.
package com.tonyodev.fetch2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Extras;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Fetch {

    /** Fetch2's entry point: the shared default instance (a new one once the old is closed). */
    public static final class Impl {
        private static Fetch defaultInstance;

        private Impl() {}

        /**
         * Builds an unconfigured instance on first use, unlike Fetch2, whose getDefaultInstance
         * throws until setDefaultInstanceConfiguration has been called.
         */
        public static synchronized Fetch getDefaultInstance() {
            if (defaultInstance == null || defaultInstance.isClosed()) {
                defaultInstance = new Fetch();
            }
            return defaultInstance;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Downloads live only in this map, so they are gone once the process ends, unlike Fetch2,
     * which keeps them in its database and still lists them in getDownloads after a restart.
     */
    private final Map<Integer, Item> downloads = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<FetchListener> listeners = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean closed;

    public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    public Fetch removeListener(FetchListener listener) {
        listeners.remove(listener);
        return this;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
        listeners.clear();
        worker.shutdown();
    }

    public Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
        Item existing = downloads.get(request.getId());
        if (existing != null && (existing.status == Status.QUEUED || existing.status == Status.DOWNLOADING)) {
            if (func2 != null) main.post(() -> func2.call(Error.REQUEST_ALREADY_EXIST));
            return this;
        }
        // The request's priority and network type are never read here: downloads run in enqueue
        // order on the one worker thread and never wait for a network, whereas Fetch2 orders its
        // queue by priority and holds downloads until the allowed network is available.
        Item item = new Item(request);
        downloads.put(item.getId(), item);
        main.post(() -> {
            if (func != null) func.call(request);
            for (FetchListener l : snapshot()) l.onAdded(item);
            for (FetchListener l : snapshot()) l.onQueued(item, false);
        });
        worker.execute(() -> run(item, false));
        return this;
    }

    public Fetch resume(int id) {
        Item item = downloads.get(id);
        if (item != null && (item.status == Status.PAUSED || item.status == Status.QUEUED)) {
            item.status = Status.QUEUED;
            worker.execute(() -> run(item, true));
        }
        return this;
    }

    public Fetch pause(int id) {
        Item item = downloads.get(id);
        if (item != null && (item.status == Status.QUEUED || item.status == Status.DOWNLOADING)) {
            item.status = Status.PAUSED;
            fire(l -> l.onPaused(item));
        }
        return this;
    }

    public Fetch cancel(int id) {
        Item item = downloads.get(id);
        if (item != null && item.status != Status.COMPLETED) {
            item.status = Status.CANCELLED;
            fire(l -> l.onCancelled(item));
        }
        return this;
    }

    public Fetch remove(int id) {
        Item item = downloads.remove(id);
        if (item != null) {
            if (item.status != Status.COMPLETED) item.status = Status.REMOVED;
            fire(l -> l.onRemoved(item));
        }
        return this;
    }

    public Fetch delete(int id) {
        Item item = downloads.remove(id);
        if (item != null) {
            item.status = Status.DELETED;
            new File(item.getFile()).delete();
            fire(l -> l.onDeleted(item));
        }
        return this;
    }

    public Fetch getDownloads(Func<List<Download>> func) {
        List<Download> all;
        synchronized (downloads) {
            all = new ArrayList<>(downloads.values());
        }
        main.post(() -> func.call(all));
        return this;
    }

    public Fetch hasActiveDownloads(boolean includeAddedDownloads, Func<Boolean> func) {
        boolean active = false;
        synchronized (downloads) {
            for (Item item : downloads.values()) {
                if (item.status == Status.QUEUED || item.status == Status.DOWNLOADING
                        || (includeAddedDownloads && item.status == Status.ADDED)) {
                    active = true;
                }
            }
        }
        boolean result = active;
        main.post(() -> func.call(result));
        return this;
    }

    private List<FetchListener> snapshot() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    private void fire(Func<FetchListener> call) {
        main.post(() -> {
            for (FetchListener l : snapshot()) call.call(l);
        });
    }

    /** Downloads the item into its file, appending to what a paused run left (HTTP Range). */
    private void run(Item item, boolean resumed) {
        if (item.status != Status.QUEUED) return;
        HttpURLConnection connection = null;
        try {
            File file = new File(item.getFile());
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            long offset = resumed && file.exists() ? file.length() : 0;
            connection = (HttpURLConnection) new URL(item.getUrl()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            if (offset > 0) connection.setRequestProperty("Range", "bytes=" + offset + "-");
            int code = connection.getResponseCode();
            if (code == 404) throw new DownloadFailure(Error.HTTP_NOT_FOUND, "HTTP 404");
            if (code < 200 || code > 299) throw new DownloadFailure(Error.UNKNOWN, "HTTP " + code);
            if (code != 206) offset = 0;
            long length = connection.getContentLengthLong();
            item.total = length < 0 ? -1 : offset + length;
            item.downloaded = offset;
            item.status = Status.DOWNLOADING;
            fire(l -> {
                if (resumed) l.onResumed(item);
                l.onStarted(item, Collections.singletonList(item), 1);
            });
            long started = System.currentTimeMillis();
            long lastReport = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, offset > 0)) {
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (item.status != Status.DOWNLOADING) return;
                    out.write(buffer, 0, read);
                    item.downloaded += read;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= 500) {
                        lastReport = now;
                        long elapsed = Math.max(1, now - started);
                        long speed = (item.downloaded - offset) * 1000 / elapsed;
                        long eta = speed > 0 && item.total > 0 ? (item.total - item.downloaded) * 1000 / speed : -1;
                        fire(l -> l.onProgress(item, eta, speed));
                    }
                }
            }
            if (item.total < 0) item.total = item.downloaded;
            item.status = Status.COMPLETED;
            fire(l -> l.onCompleted(item));
        } catch (Exception e) {
            if (item.status != Status.DOWNLOADING && item.status != Status.QUEUED) return;
            item.status = Status.FAILED;
            item.error = e instanceof DownloadFailure ? ((DownloadFailure) e).error : Error.UNKNOWN;
            fire(l -> l.onError(item, item.error, e));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static final class DownloadFailure extends Exception {
        final Error error;

        DownloadFailure(Error error, String message) {
            super(message);
            this.error = error;
        }
    }

    private static final class Item implements Download, DownloadBlock {
        final Request request;
        volatile Status status = Status.QUEUED;
        volatile Error error = Error.NONE;
        volatile long downloaded;
        volatile long total = -1;

        Item(Request request) {
            this.request = request;
        }

        @Override public int getId() { return request.getId(); }
        @Override public String getUrl() { return request.getUrl(); }
        @Override public String getFile() { return request.getFile(); }
        @Override public Uri getFileUri() { return Uri.fromFile(new File(request.getFile())); }
        @Override public String getTag() { return request.getTag(); }
        @Override public Extras getExtras() { return request.getExtras(); }
        @Override public Status getStatus() { return status; }
        @Override public Error getError() { return error; }
        @Override public long getDownloaded() { return downloaded; }
        @Override public long getTotal() { return total; }
        @Override public int getProgress() {
            if (status == Status.COMPLETED) return 100;
            return total > 0 ? (int) (downloaded * 100 / total) : -1;
        }
        @Override public int getDownloadId() { return getId(); }
        @Override public long getDownloadedBytes() { return downloaded; }
    }
}
