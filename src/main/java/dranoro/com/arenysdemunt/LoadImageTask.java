package dranoro.com.arenysdemunt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads one picture off the main thread and shows it in the ImageView it was made for.
 */
class LoadImageTask extends AsyncTask<String, Void, Bitmap>  {
    ImageView imageView;

    public LoadImageTask(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Decodes the picture at the first URL. Returns null when it cannot be fetched or decoded.
     */
    @Override
    protected Bitmap doInBackground(String ... args) {
        Bitmap bitmap = null;
        try {
            InputStream in = new URL(args[0]).openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            Log.e("LoadImageTask", "Could not load " + args[0], e);
        }
        return bitmap;
    }

    // Runs on the main thread. A null bitmap clears the view, as the screens' own tasks do.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}
