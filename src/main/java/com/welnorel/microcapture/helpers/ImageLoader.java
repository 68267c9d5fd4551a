/*
 * Keeps one process-wide loader. loadImage tags the view with the path and serves a cache hit at
 * once. Otherwise it queues a decode task and gives the fixed pool one runner, which takes a task
 * from the front or back of the queue. The task decodes the file, or its saved thumbnail, at about
 * the view's width. It then caches the bitmap and posts it to the main thread.
 */
package com.welnorel.microcapture.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.welnorel.microcapture.utils.FileUtil;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the phone's pictures in image views, decoded off the UI thread and scaled to the view. A
 * view gets a picture only while it still shows that path, so recycled grid cells stay right.
 */
public class ImageLoader {

    public enum Type {
        FIFO, LIFO
    }

    private static ImageLoader instance;
    private final ExecutorService pool;
    private final Type type;
    private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * The cache is bounded by bytes, not entries: with a maxMemory of 256 MB it holds up to 32 MB
     * of bitmaps and evicts the least recently used.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private ImageLoader(int threadCount, Type type) {
        this.pool = Executors.newFixedThreadPool(threadCount);
        this.type = type;
    }

    /**
     * The arguments count only on the first call; later calls get that first loader, whatever they
     * pass.
     */
    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        if (instance == null) {
            instance = new ImageLoader(threadCount, type);
        }
        return instance;
    }

    public void loadImage(final String path, final ImageView imageView) {
        // The tag is set before any return, so a result still in flight for this view's previous
        // path fails the tag check and is dropped.
        imageView.setTag(path);
        Bitmap cached = cache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // A view that is not yet laid out reports 0, so a third of the screen width is used
        // instead: 360 on a 1080-pixel screen.
        final int width = imageView.getWidth() > 0 ? imageView.getWidth()
                : imageView.getResources().getDisplayMetrics().widthPixels / 3;
        synchronized (tasks) {
            tasks.add(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = decode(path, width);
                    if (bitmap == null) {
                        // a video: its thumbnail was saved beside it when it was downloaded
                        bitmap = decode(FileUtil.thumbnailOf(path), width);
                    }
                    if (bitmap == null) {
                        return;
                    }
                    // The bitmap is cached even when the view has moved on, so a later request for
                    // the same path is a hit.
                    cache.put(path, bitmap);
                    final Bitmap shown = bitmap;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (path.equals(imageView.getTag())) {
                                imageView.setImageBitmap(shown);
                            }
                        }
                    });
                }
            });
        }
        // Each call adds exactly one task and one runner, so they stay matched; with LIFO a busy
        // pool serves the most recent request first.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Runnable task;
                synchronized (tasks) {
                    task = type == Type.LIFO ? tasks.removeLast() : tasks.removeFirst();
                }
                task.run();
            }
        });
    }

    private static Bitmap decode(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // When the bounds cannot be read, as for a video, the width is 0 or less, and null sends
        // the caller to the thumbnail.
        if (options.outWidth <= 0) {
            return null;
        }
        // The sample size is the whole-number ratio of the widths: 4000 over 360 gives 11, which
        // BitmapFactory rounds down to the power of two 8, so the decoded image is 500 pixels
        // wide.
        options.inSampleSize = Math.max(1, options.outWidth / width);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
