/*
 * Shows one year's budget entries for the stored city. onCreate reads the year from the
 * "BUDGETYEAR" extra and the city from "MyPrefs", then starts a Loader. The Loader shows a modal
 * progress dialog, posts city_id and budget_year to the get_city_budget endpoint off the main
 * thread and hands the reply text to getData. getData appends one collapsible block per entry: a
 * header reading title-year and a nested table holding the file's name, whose icon opens the file
 * address. Tapping a header shows or hides its nested table and swaps the plus and minus icons.
 */
package dranoro.com.arenysdemunt;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements GetResponse so Loader can pass the reply to getData. getData calls findViewById, so
 * it must run after setContentView in onCreate, which holds because the Loader starts there.
 */
public class Budget extends NavDrawer implements GetResponse {

    RelativeLayout rlBack;
    ImageView ivBack;
    String sBudgetyear,sCityId;
    public static final String MyPREFERENCES = "MyPrefs" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_budget);
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        navDrawer(getParent(),toolbar);

        ivBack=(ImageView)findViewById(R.id.iv_back);
        rlBack=(RelativeLayout)findViewById(R.id.rl_back);

        Bundle bundle=getIntent().getExtras();
        // The caller must start this activity with extras, since getExtras() is null when there
        // are none. The year is sent as given in budget_year.
        sBudgetyear=bundle.getString("BUDGETYEAR");

        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Back finishes this screen, returning to whatever started it rather than launching
               // a new one.
               finish();
            }
        });

        SharedPreferences sharedPreferences= getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // An unset "CITYID" yields "", which is still sent as city_id.
        sCityId=sharedPreferences.getString("CITYID", "");

        new Loader().execute();
    }


// get all budgetlist
    class Loader extends AsyncTask<Void,Void,Void>
    {
        HttpClient httpclient;
        HttpPost httpPost;
        HttpGet httpGet;
        HttpResponse httpResponse;
        public GetResponse getResponse = null;
        String result = "";

        /**
         * Unlike the one in AllFragment, this dialog belongs to the task itself, so each Loader
         * shows and dismisses its own.
         */
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //what ever the process you want to do before execute backgroung process goes here


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                dialog = new ProgressDialog(Budget.this, ProgressDialog.THEME_HOLO_LIGHT);
            } else {
                dialog = new ProgressDialog(Budget.this);
            }
            dialog.setMessage(Html.fromHtml("<b>Loading...</b>"));
            dialog.setIndeterminate(true);
            // With cancel disabled, the dialog stays up until onPostExecute.
            dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                httpclient = new DefaultHttpClient();
                httpPost = new HttpPost(Url.city + "get_city_budget");

                // Request fields are key, city_id and budget_year, sent as plain text parts of a
                // multipart form.
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                entity.addPart("key", new StringBody("YOUR_API_KEY"));
                entity.addPart("city_id", new StringBody(sCityId));
                entity.addPart("budget_year", new StringBody(sBudgetyear));

                httpPost.setEntity(entity);

                httpResponse = httpclient.execute(httpPost);
                InputStream inputStream = httpResponse.getEntity().getContent();

                // A null stream stores "Did not work!", which getData cannot parse, so the
                // request_failed toast appears.
                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                    result = "Did not work!";

                System.out.println("return data in Budget: " + result);


            } catch (Exception e) {
                // Errors are printed. result stays "", so getData's parse fails, the table stays
                // empty and the failure is toasted.
                System.out.println("InputStream : " + e.getLocalizedMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A dialog whose window went with its destroyed activity (rotated or left) would throw on
            // dismiss.
            if (dialog != null && dialog.getWindow().getDecorView().isShown()) {
                dialog.dismiss();
            }
            getData(result);
        }
    }

    /**
     * Joins lines without separators using the platform default charset; the JSON tolerates the
     * lost line breaks because they sit between tokens.
     */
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

    /**
     * Status 1 means entries follow in "result"; any other status toasts the server message. A
     * JSONException, including on empty text or a missing key, is printed and toasted, and rows
     * added before it stay.
     */
    @Override
    public void getData(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);

            int status = jsonObject.getInt("status");
            String message = jsonObject.getString("message");

            if(status==1)
            {

                String budget_result = jsonObject.getString("result");
                JSONArray jsonArray=new JSONArray(budget_result);
                // Looked up once per reply and shared by every entry in the loop.
                final  TableLayout mBudget=(TableLayout)findViewById(R.id.table_budget);

                for (int i=0;i<jsonArray.length();i++)
                {
                    JSONObject jsonObject1=jsonArray.getJSONObject(i);
                    String sId=jsonObject1.getString("ID");
                    // This local year shadows the requested one, so each header shows the year the
                    // server returned for that entry.
                    String sBudgetyear=jsonObject1.getString("budget_year");
                    String sBudgetTitle=jsonObject1.getString("budget_title");
                    // budget_file serves both as the address opened by the icon and, through
                    // getFileName, as the visible name. It is final so the listener can capture
                    // it.
                    final String sBudgetPdf=jsonObject1.getString("budget_file");
                    // The displayed name is the text after the last "/": "a/b/plan.pdf" gives
                    // "plan.pdf".
                    String sBudgetfile = Utils.getFileName(sBudgetPdf);

                    // Header text joins title and year with a hyphen: title "Plan" and year "Y"
                    // give "Plan-Y".
                    String sBudgetdate=sBudgetTitle+"-"+sBudgetyear;

                    TableRow mTableRow=new TableRow(this);
                    mTableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT));
                    LayoutInflater inflater = getLayoutInflater();
                    final View all = inflater.inflate(R.layout.budgetlist, null);

                    RelativeLayout mBudgetDetail=(RelativeLayout)all.findViewById(R.id.rl_budget);
                    final MyTextView tvBudgetDate = (MyTextView) all.findViewById(R.id.tv_budgetdate);
                    final TableLayout  TableBudgetComponent=(TableLayout)all.findViewById(R.id.table_budgetcomponent);
                    final ImageView mPlusMinus=(ImageView)all.findViewById(R.id.iv_plus);


                    // Each entry gets exactly one component row, built from componentlist and
                    // placed in that entry's own nested table.
                    TableRow mTableRow1=new TableRow(this);
                    mTableRow1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT));
                    LayoutInflater inflater1 = getLayoutInflater();
                    View all1 = inflater1.inflate(R.layout.componentlist, null);
                    ImageView ibudget=(ImageView)all1.findViewById(R.id.iv_budget);
                    MyTextView tvBudget = (MyTextView) all1.findViewById(R.id.tv_budget);
                    tvBudget.setText(sBudgetfile);

                    //Open budget file
                    ibudget.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The address is parsed without checks, so which app opens it depends
                            // on its scheme and the apps installed.
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sBudgetPdf));
                            startActivity(i);
                        }
                    });

                    TableBudgetComponent.addView(all1);

                    // The toggle reads the nested table's current visibility: GONE becomes VISIBLE
                    // with the minus icon, and any other state becomes GONE with the plus icon.
                    // Its starting state comes from the budgetlist layout.
                    mBudgetDetail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if(TableBudgetComponent.getVisibility() ==View.GONE)
                            {
                                TableBudgetComponent.setVisibility(View.VISIBLE);
                                mPlusMinus.setImageResource(R.drawable.minus);
                            }

                            else
                            {
                                TableBudgetComponent.setVisibility(View.GONE);
                                mPlusMinus.setImageResource(R.drawable.plus);

                            }
                        }
                    });
                    tvBudgetDate.setText(sBudgetdate);
                    // Blocks are appended in the server's order.
                    mBudget.addView(all);

                }

            }

            else
            {
                // A status other than 1 shows the server message and adds no blocks.
                Toast.makeText(getBaseContext(), " " + message, Toast.LENGTH_LONG).show();
            }


        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), R.string.request_failed, Toast.LENGTH_LONG).show();
        }
    }
}
