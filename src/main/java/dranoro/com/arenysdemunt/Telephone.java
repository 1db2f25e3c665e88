package dranoro.com.arenysdemunt;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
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
 * Lists the useful telephone numbers of the city saved in preferences. Tapping a row opens the
 * dialer with that number, as TaxiList does.
 */
public class Telephone extends NavDrawer implements GetResponse {
    public static final String MyPREFERENCES = "MyPrefs";
    ImageView ivBack;
    RelativeLayout rlBack;
    String sCityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telephone);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        navDrawer(getParent(), toolbar);
        ivBack=(ImageView)findViewById(R.id.iv_back);
        rlBack=(RelativeLayout)findViewById(R.id.rl_back);
        // Like PharmacyList, the back row starts Municipi rather than finishing this screen.
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(Telephone.this,Municipi.class);
                startActivity(i);
            }
        });
        SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        sCityId=sharedpreferences.getString("CITYID", "");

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
                TableLayout tlTelephone=(TableLayout)findViewById(R.id.table_telephone);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject telephone = jsonArray.getJSONObject(i);
                    // Final so that each row's click listener keeps its own number.
                    final String sNumber = telephone.getString("telephone_number");
                    View row=getLayoutInflater().inflate(R.layout.telephonelist, null);
                    ((MyTextView)row.findViewById(R.id.tv_telephone_name)).setText(telephone.getString("telephone_name"));
                    ((MyTextView)row.findViewById(R.id.tv_telephone_number)).setText(sNumber);
                    // ACTION_DIAL only fills in the number, so no call permission is needed.
                    row.findViewById(R.id.rl_telephone).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:"+sNumber));
                                startActivity(intent);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                Toast.makeText(getApplicationContext(), R.string.telephone_no_dialer, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    tlTelephone.addView(row);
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
                dialog = new ProgressDialog(Telephone.this, ProgressDialog.THEME_HOLO_LIGHT);
            } else {
                dialog = new ProgressDialog(Telephone.this);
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
                HttpPost httppost = new HttpPost(Url.s+"get_telephone_list");
                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                multipartEntity.addPart("key", new StringBody("YOUR_API_KEY"));
                multipartEntity.addPart("city_id", new StringBody(sCityId));
                httppost.setEntity(multipartEntity);
                HttpResponse httpResponse = httpclient.execute(httppost);
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                    result = "Did not work!";
                System.out.println("return data in Telephone: " + result);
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
