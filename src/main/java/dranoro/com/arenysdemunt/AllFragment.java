/*
 * Lists the clubs of the city saved under "CITYID" in the "MyPrefs" preferences, fetched with club
 * type id "0", as one tappable row per club. onCreate reads the city id, onCreateView inflates the
 * layout and starts a Loader, and onActivityCreated looks up the table and frame that getData
 * fills. Loader shows a modal progress dialog and posts a multipart form off the main thread. Back
 * on the main thread, it dismisses the dialog and passes the raw reply text to getData. Tapping a
 * built row opens ClubDetails with the club id, and tapping its phone area opens the dialer.
 */
package dranoro.com.arenysdemunt;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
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

public class AllFragment extends Fragment implements GetResponse {

    FrameLayout mFrameLayout;
    SharedPreferences sharedPreferences;
    public static final String MyPREFERENCES = "MyPrefs" ;
    /**
     * City id sent as "city_id". It is "" when nothing was stored under "CITYID", and the request
     * is still sent with that empty value.
     */
    String sCityId;
    TableLayout mTableLayout;
    /**
     * Progress dialog held by the fragment so that Loader's onPreExecute and onPostExecute share
     * it; each new Loader replaces the previous one.
     */
    ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        sCityId = sharedPreferences.getString("CITYID", "");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_all, container, false);
        // The request starts as soon as the view is inflated. The reply is handled later in
        // onPostExecute on the main thread, by which point onActivityCreated has normally set the
        // table and frame that getData writes into.
        new Loader().execute();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        mTableLayout=(TableLayout)getView().findViewById(R.id.table_all_clublist);
        mFrameLayout=(FrameLayout)getView().findViewById(R.id.fl_all);

    }

    /**
     * Receives the raw response text. Status 1 means rows follow in "result"; any other status
     * shows the server message. Empty or non-JSON text, or a missing key, throws JSONException,
     * which is printed and toasted, and rows already added stay.
     */
    @Override
    public void getData(String result) {

        try {
            JSONObject jsonObject = new JSONObject(result);

            int status = jsonObject.getInt("status");
            String message = jsonObject.getString("message");

            if(status==1)
            {

                String club_result = jsonObject.getString("result");
                JSONArray jsonArray=new JSONArray(club_result);

                // An empty list adds a centred black "Sorry No Data Here" label to the frame. The
                // loop below then runs zero times, so the table stays empty.
                if(jsonArray.length()==0)
                {
                    int iTxtColor= Color.parseColor("#000000");
                    TextView tvAllClub = new TextView(getActivity());
                    tvAllClub.setText("Sorry No Data Here");
                    tvAllClub.setTextColor(iTxtColor);
                    tvAllClub.setTextSize(20);
                    tvAllClub.setGravity(Gravity.CENTER);
                    mFrameLayout.addView(tvAllClub);

                }

                for (int i=0;i<jsonArray.length();i++)
                {
                    JSONObject jsonObject1=jsonArray.getJSONObject(i);
                    // sId and sClubContact are final so the click listeners created in this pass
                    // can capture them. Each listener keeps the values of its own row; for
                    // example, row 2's listener sends row 2's club_id.
                    final String  sId= jsonObject1.getString("club_id");
                    String sClubName= jsonObject1.getString("club_name");
                    String sClubWeb= jsonObject1.getString("club_website");
                    String sClubAddress= jsonObject1.getString("club_address");
                    String sClubType= jsonObject1.getString("club_type");
                    String sClubImage= jsonObject1.getString("photo_caption");
                    final String sClubContact= jsonObject1.getString("club_contact_details");


                    TableRow mTableRow=new TableRow(getActivity());
                    mTableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT));
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    // Every club gets a fresh copy of the clublist layout, which is filled and
                    // appended to the table at the end of this pass, so rows keep the server's
                    // order.
                    final View all = inflater.inflate(R.layout.clublist, null);
                    MyTextView tvClubName = (MyTextView) all.findViewById(R.id.tv_clubname);
                    MyTextView tvClubWebTitle = (MyTextView) all.findViewById(R.id.tv_clubweb_title);
                    MyTextView tvClubPhone = (MyTextView) all.findViewById(R.id.tv_clublist_phone);
                    MyTextView tvClubWeb = (MyTextView) all.findViewById(R.id.tv_clubweb);
                    MyTextView tvClubMap = (MyTextView) all.findViewById(R.id.tv_location);
                    MyTextView tvCategoryTitle = (MyTextView) all.findViewById(R.id.tv_categorytitle);
                    MyTextView tvCategory = (MyTextView) all.findViewById(R.id.tv_category);
                    ImageView mImage=(ImageView)all.findViewById(R.id.iv_clubimage);
                    RelativeLayout mPhoneDetail=(RelativeLayout)all.findViewById(R.id.rl_clublist_phone);
                    final ImageView mPhone=(ImageView)all.findViewById(R.id.iv_clublist_phone);
                    RelativeLayout mClubList=(RelativeLayout)all.findViewById(R.id.rl_clublist);



                    //Club Name
                    if(!sClubName.equals("null")) {
                        tvClubName.setVisibility(View.VISIBLE);
                        tvClubName.setText(sClubName);
                    }
                    else
                    {
                        tvClubName.setVisibility(View.GONE);
                    }

                    //Web address
                    if (!sClubWeb.equals("")) {
                        tvClubWebTitle.setVisibility(View.VISIBLE);
                        tvClubWeb.setVisibility(View.VISIBLE);
                        tvClubWeb.setText(sClubWeb);
                    }
                    else
                    {
                        tvClubWeb.setVisibility(View.GONE);
                        tvClubWebTitle.setVisibility(View.GONE);
                    }

                    //Phone Details
                    if (!sClubContact.equals("")) {
                        tvClubPhone.setVisibility(View.VISIBLE);
                        mPhoneDetail.setVisibility(View.VISIBLE);
                        mPhone.setVisibility(View.VISIBLE);

                        tvClubPhone.setText(sClubContact);
                    }

                    else
                    {
                        tvClubPhone.setVisibility(View.GONE);
                        mPhoneDetail.setVisibility(View.GONE);
                        mPhone.setVisibility(View.GONE);
                    }

                    //Club Address
                    if (!sClubAddress.equals("")) {
                        tvClubMap.setVisibility(View.VISIBLE);
                        tvClubMap.setText(sClubAddress);
                    }
                    else
                    {
                        tvClubMap.setVisibility(View.GONE);
                    }

                    //Club Type
                    if (!sClubType.equals("null")) {
                        tvCategoryTitle.setVisibility(View.VISIBLE);
                        tvCategory.setVisibility(View.VISIBLE);
                        tvCategory.setText(sClubType);
                    }
                    else
                    {
                        tvCategoryTitle.setVisibility(View.GONE);
                        tvCategory.setVisibility(View.GONE);
                    }

                    //Club Image
                    if (!sClubImage.equals("")) {
                        mImage.setVisibility(View.VISIBLE);
                        // The image text is handed as given to ImageLoader along with the view; a
                        // new ImageLoader is built for each row.
                        new ImageLoader(getContext()).DisplayImage(sClubImage, mImage);
                    }
                    else
                    {
                        mImage.setVisibility(View.GONE);
                    }

                    // Tapping the row body opens ClubDetails and passes the club id under
                    // "CLUBID".
                    mClubList.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i=new Intent(getActivity(), ClubDetails.class);
                            i.putExtra("CLUBID",sId);
                            startActivity(i);
                        }
                    });

                    mPhoneDetail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_DIAL only opens the dialer with the number filled in, so no
                            // call permission is needed; contact "555 0100" becomes the URI
                            // "tel:555 0100". When no app handles dialing, startActivity throws
                            // ActivityNotFoundException and a short toast is shown instead.
                            try {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + sClubContact));
                                startActivity(intent);
                            }
                            catch (ActivityNotFoundException anfe) {
                                Toast.makeText(getActivity(),
                                        "yourActivity is not founded", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });
                    mTableLayout.addView(all);
                }
            }
            else
            {
                // Any status other than 1, including 0, shows the server's message with a leading
                // space and leaves the table untouched.
                Toast.makeText(getActivity(), " " + message, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Runs one request per execute: onPreExecute and onPostExecute run on the main thread and
     * doInBackground on a worker thread. Its fields hold the client, request and response between
     * steps, and result carries the reply text from the worker to onPostExecute.
     */
    class Loader extends AsyncTask<Void,Void,Void> {

        HttpClient httpclient;
        HttpPost httpPost;
        HttpGet httpGet;
        HttpResponse httpResponse;
        public GetResponse getResponse = null;
        /**
         * Starts as "", so a failed request hands "" to getData, where parsing fails and the
         * failure is toasted.
         */
        String result = "";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // THEME_HOLO_LIGHT exists from Honeycomb on, so older releases build the dialog with
            // the default theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                dialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
            } else {
                dialog = new ProgressDialog(getActivity());
            }
            dialog.setMessage(Html.fromHtml("<b>Loading...</b>"));
            dialog.setIndeterminate(true);
            // Not cancelable, so the back key cannot close it; only onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.show();


        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                httpclient = new DefaultHttpClient();
                // The endpoint is Url.club followed directly by "search_by_category", with no
                // separator added here.
                httpPost = new HttpPost(Url.club+"search_by_category");

                // Fields go as a multipart form: key, city_id from preferences and club_type_id
                // fixed at "0", all as plain text parts.
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                entity.addPart("key", new StringBody("YOUR_API_KEY"));
                entity.addPart("city_id", new StringBody(sCityId));
                entity.addPart("club_type_id", new StringBody("0"));


                httpPost.setEntity(entity);

                httpResponse = httpclient.execute(httpPost);
                InputStream inputStream = httpResponse.getEntity().getContent();

                // A null stream stores "Did not work!", which is not JSON, so getData fails to
                // parse it and shows request_failed.
                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                    result = "Did not work!";

                System.out.println("return data in AllFragment:"+result);

            } catch (Exception e) {
                // Any network or read error is printed here and toasted by getData. doInBackground
                // still returns normally, so onPostExecute dismisses the dialog of an attached
                // fragment.
                System.out.println("InputStream : " + e.getLocalizedMessage());
            }

            // The reply travels in the result field, so the task returns no value.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A fragment detached before the reply (its screen left or rotated) has no activity to
            // build rows in, and its dialog went with that activity's window.
            if (getActivity() == null)
                return;

            if (dialog != null)
                dialog.dismiss();

            getData(result);
        }
    }

    /**
     * Reads the stream line by line with the platform default charset, which is UTF-8 on Android,
     * and joins the lines with no separator. For example, lines "{" and "\"status\":1}" become
     * "{\"status\":1}". The JSON still parses because the dropped breaks were whitespace between
     * tokens.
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

}
