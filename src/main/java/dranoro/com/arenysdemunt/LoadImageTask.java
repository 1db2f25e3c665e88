package dranoro.com.arenysdemunt;

import android.graphics.Bitmap;
import android.os.AsyncTask;

class LoadImageTask extends AsyncTask<String, Void, Bitmap>  {
    /**
     * Returns null for any URL strings passed in.
     */
    @Override
    protected Bitmap doInBackground(String ... args) {
        return null;
    }

}
