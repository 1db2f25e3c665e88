/*
 * Wraps LoadImageTask. DisplayImage pairs a URL with its target view and runs the download on
 * AsyncTask's shared pool, so the loader itself keeps no cache and no queue.
 */
package dranoro.com.arenysdemunt;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Shows pictures from the web in ImageViews. Each call starts its own LoadImageTask.
 */
public class ImageLoader {

    /**
     * The context is not kept, so an instance holds no state and callers may make as many as they
     * like.
     */
    public ImageLoader(Context context) {
    }

    /**
     * Downloads the picture at url in the background and sets it on imageView when it arrives.
     */
    public void DisplayImage(String url, ImageView imageView) {
        // The pool lets a list's pictures load side by side, and keeps them from queueing in front
        // of the screens' own Loader tasks, which use the serial executor.
        new LoadImageTask(imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }
}
