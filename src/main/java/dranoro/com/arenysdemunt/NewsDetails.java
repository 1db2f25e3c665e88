package dranoro.com.arenysdemunt;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one news item: its title, date, text and picture. The caller (NotificationList) passes the
 * news id in the "NEWSID" extra.
 */
public class NewsDetails extends NavDrawer implements GetResponse {
    public static final String MyPREFERENCES = "MyPrefs";
    ImageView ivBack;
    RelativeLayout rlBack;
    String sCityId, sNewsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        navDrawer(getParent(), toolbar);
        ivBack=(ImageView)findViewById(R.id.iv_back);
        rlBack=(RelativeLayout)findViewById(R.id.rl_back);
        // Like EventDetails, the other screen NotificationList opens, back just finishes.
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        sCityId=sharedpreferences.getString("CITYID", "");
        sNewsId=getIntent().getExtras().getString("NEWSID");

        new Loader().execute();
    }

    @Override
    public void getData(String result) {
        try {
            JSONObject json = new JSONObject(result);
            int status = json.getInt("status");
            String sMessage = json.getString("message");
            if (status == 1) {
                JSONArray jsonArray = new JSONArray(json.getString("result"));
                // The result holds the one news item as an array of a single row.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject news = jsonArray.getJSONObject(i);
                    ((MyTextView)findViewById(R.id.tv_news_title)).setText(news.getString("news_title"));
                    ((MyTextView)findViewById(R.id.tv_news_date)).setText(news.getString("news_date"));
                    ((MyTextView)findViewById(R.id.tv_news_details)).setText(news.getString("news_details"));
                    new ImageLoader(this).DisplayImage(news.getString("news_image"), (ImageView)findViewById(R.id.iv_news_image));
                }
            }
            else{
                Toast.makeText(getBaseContext(), " " + sMessage, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;
        inputStream.close();
        System.out.println("result :" + result);
        return result;
    }

    class Loader extends AsyncTask<Void, Void, Void> {
        String result;
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(Build.VERSION.SDK_INT >= 11) {
                dialog = new ProgressDialog(NewsDetails.this, ProgressDialog.THEME_HOLO_LIGHT);
            } else {
                dialog = new ProgressDialog(NewsDetails.this);
            }
            dialog.setMessage(Html.fromHtml("<b>Loading...</b>"));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
            result="";
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(Url.n+"get_news_details");
                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                multipartEntity.addPart("key", new StringBody("YOUR_API_KEY"));
                multipartEntity.addPart("city_id", new StringBody(sCityId));
                multipartEntity.addPart("news_id", new StringBody(sNewsId));
                httppost.setEntity(multipartEntity);
                HttpResponse httpResponse = httpclient.execute(httppost);
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                    result = "Did not work!";
                System.out.println("return data in NewsDetails: " + result);
            } catch (Exception e) {
                System.out.println("InputStream : " + e.getLocalizedMessage());
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result1) {
            super.onPostExecute(result1);
            if(dialog != null)
            {
                dialog.dismiss();
            }
            getData(result);
        }
    }
}
