/*
 * Runs one form POST for a screen. onPreExecute shows a blocking spinner on the UI thread.
 * doInBackground builds a multipart body from the key and the field pairs and reads the whole
 * reply into one string. onPostExecute closes the spinner and passes that string to the activity's
 * getData. The activity type must be both an Activity and a GetResponse, so one instance hosts the
 * dialog and also receives the result, and each loader can be executed only once, as with any
 * AsyncTask.
 */
package dranoro.com.arenysdemunt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.Html;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The Loader of NoticeList, HighlightList, Telephone, CityGallery, NewsDetails and
 * IncidentInformation: posts the API key and the given form fields to url off the main thread,
 * behind a loading dialog, then hands the reply to the screen's getData ("" when the request
 * failed, which getData treats as a parse error and toasts).
 */
class ApiLoader<A extends Activity & GetResponse> extends AsyncTask<Void, Void, String> {
    private final A activity;
    private final String url;
    private final String[] fields;
    private ProgressDialog dialog;

    /**
     * fields holds name, value pairs, e.g. "city_id", "1". Values go as UTF-8, so typed text keeps
     * its accents.
     */
    ApiLoader(A activity, String url, String... fields) {
        this.activity = activity;
        this.url = url;
        this.fields = fields;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setMessage(Html.fromHtml("<b>Loading...</b>"));
        dialog.setIndeterminate(true);
        // Not cancelable, so the spinner stays up until onPostExecute dismisses it.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        // Starts empty, so a failure before any line is read hands getData an empty string.
        String result = "";
        try {
            Charset utf8 = Charset.forName("UTF-8");
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            multipartEntity.addPart("key", new StringBody("YOUR_API_KEY"));
            // Steps by two: fields[i] is a name and fields[i + 1] its value, so {"city_id", "1"}
            // adds one part city_id=1. An odd count makes fields[i + 1] throw, and the catch below
            // then returns whatever result holds.
            for (int i = 0; i < fields.length; i += 2) {
                multipartEntity.addPart(fields[i], new StringBody(fields[i + 1], utf8));
            }
            httppost.setEntity(multipartEntity);
            // Blocks this worker thread until the server answers; a network error goes to the
            // catch.
            HttpResponse httpResponse = httpclient.execute(httppost);
            InputStream inputStream = httpResponse.getEntity().getContent();
            // Lines are joined with nothing between them, which JSON parsing tolerates.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null)
                result += line;
            inputStream.close();
            System.out.println("return data in " + activity.getClass().getSimpleName() + ": " + result);
        } catch (Exception e) {
            // A failure is only logged; the method still returns result, which is empty or holds
            // the lines read before the error.
            System.out.println("InputStream : " + e.getLocalizedMessage());
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // A dialog whose window went with its destroyed activity (rotated or left) would throw on
        // dismiss.
        if (dialog.getWindow().getDecorView().isShown())
            dialog.dismiss();
        // Runs on the UI thread, so getData may update views directly.
        activity.getData(result);
    }
}
