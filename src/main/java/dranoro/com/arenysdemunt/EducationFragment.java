/*
 * Fetches and lists the clubs for the city stored in shared preferences, sending club_type_id 1 to
 * the same search endpoint. The city id is read in onCreate; onCreateView inflates
 * fragment_education and starts Loader; onActivityCreated finds the table and frame that getData
 * writes into. Loader sends a multipart POST off the main thread and joins the reply into one
 * string, then onPostExecute passes it to getData. getData turns each JSON club into an inflated
 * clublist row with detail and dial handlers, or shows a no-data notice or a toast.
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
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class EducationFragment extends Fragment implements GetResponse {

      public static final String MyPREFERENCES = "MyPrefs";

    ProgressDialog dialog;
    /**
     * Club rows go into the table and the no-data notice into the frame; both are null until
     * onActivityCreated has run.
     */
    TableLayout mTableLayout;
    FrameLayout mFrameLayout;

    SharedPreferences sharedPreferences;
    /**
     * Posted as city_id; when CITYID was never saved it is the empty string and is still sent,
     * empty.
     */
    String sCityId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched only at creation, so a later change to the saved city is not seen until a new
        // fragment is created.
        sharedPreferences=getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        sCityId=sharedPreferences.getString("CITYID","");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_education, container,false);
        // Loader starts before mTableLayout and mFrameLayout are assigned in onActivityCreated,
        // yet getData uses both; getData only runs from onPostExecute on the main thread, after
        // this creation pass has reached onActivityCreated.
        new Loader().execute();
          return  v;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These ids must exist in fragment_education, since getView() is the view from
        // onCreateView; findViewById returns null for an id it cannot find.
        mTableLayout=(TableLayout)getView().findViewById(R.id.table_education_clublist);
        mFrameLayout=(FrameLayout)getView().findViewById(R.id.fl_education);
    }

    /**
     * Runs the request off the main thread. On any exception, result stays "", which getData
     * cannot parse, so the failure is printed and toasted.
     */
    class Loader extends AsyncTask<Void, Void, Void> {


        /**
         * Set during doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible there, so no locking is used.
         */
        String result = "";
        HttpClient httpclient;
        HttpPost httpPost;
        HttpGet httpGet;
        HttpResponse httpResponse;

        public GetResponse getResponse = null;
        @Override
        protected Void doInBackground(Void... arg0) {
            try {

                httpclient = new DefaultHttpClient();

                // Url.club has the endpoint name appended as is, with no separator added.
                httpPost = new HttpPost(Url.club+ "search_by_category");

                // The form is browser-compatible multipart with three plain string parts; the club
                // type id is the constant 1.
                MultipartEntity entity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);
                entity.addPart("key", new StringBody("YOUR_API_KEY"));
                entity.addPart("city_id", new StringBody(sCityId));
                entity.addPart("club_type_id", new StringBody("1"));


                httpPost.setEntity(entity);


                // Making HTTP Request
                httpResponse = httpclient.execute(httpPost);

                // Receive response as inputStream
                InputStream inputStream = httpResponse.getEntity().getContent();


                // convert inputstream to string
                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                    result = "Did not work!";
                // When the entity gave no stream, result is Did not work!; that text is not JSON,
                // so getData falls into its JSONException branch and toasts request_failed.
                System.out.println("return data in EducationFragment:" + result);
            } catch (Exception e) {
                System.out.println("InputStream : " + e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {

            super.onPostExecute(v);
            // A fragment detached before the reply (its screen left or rotated) has no activity to
            // build rows in, and its dialog went with that activity's window.
            if (getActivity() == null)
                return;

            if (EducationFragment.this.dialog != null)
                EducationFragment.this.dialog.dismiss();
            // Called here because getData builds views, which must happen on the main thread.
            getData(result);

        }
    }

    /**
     * Concatenates every line without separators, so {"status":1, followed by "result":[]} yields
     * {"status":1,"result":[]}. The JSON still parses because breaks between tokens carry no
     * meaning. Bytes are decoded with the platform default charset, and the stream is closed after
     * the final line.
     */
    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";

        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        System.out.println("result :" + result);
        return result;

    }

    /**
     * Invoked by Loader as the GetResponse callback. The reply must be an object with a numeric
     * status and a string message. Status 1 reads the club array from result; any other status
     * shows the message in a long toast prefixed with a space. Unparsable text, such as the empty
     * result of a failed request, and a missing key both go to the JSONException branch.
     */
    @Override
    public void getData(String output) {

        MyTextView categoryTitle,clubName,clubWeb,clubWebTitle, location,clubPhone,clubCategory;
        RelativeLayout ll_PhoneOption;
        ImageView clubList_contactImage,clubImage;
        View child;
        RelativeLayout rlClubList;
        try {
            JSONObject jsonObject = new JSONObject(output);
            int status = jsonObject.getInt("status");
            String message = jsonObject.getString("message");

            if (status == 1) {
                // An array value comes back from getString as its JSON text, so an array or a
                // string containing one both parse here.
                String club_details = jsonObject.getString("result");
                JSONArray jsonArray = new JSONArray(club_details);

                // No clubs shows a centered black 20sp notice in the frame, with the table left
                // empty.
                if(jsonArray.length() == 0){
                    int color = Color.parseColor("#000000");
                    TextView tv = new TextView(getActivity());
                    tv.setText("Sorry No Data Here");
                    tv.setTextColor(color);
                    tv.setTextSize(20);
                    tv.setGravity(Gravity.CENTER);
                    mFrameLayout.addView(tv);
                }else{

                    // A club object lacking any of the seven keys throws; the rows already added
                    // stay in the table and the failure toast is shown.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        // Final so that each row's listeners capture its own club id and phone.
                        final String clubId = jsonObj.getString("club_id");
                        String name = jsonObj.getString("club_name");
                        String web = jsonObj.getString("club_website");
                        String address = jsonObj.getString("club_address");
                        String category = jsonObj.getString("club_type");
                        String imagecaption = jsonObj.getString("photo_caption");
                        final String phone = jsonObj.getString("club_contact_details");

                        TableRow mTableRow = new TableRow(getActivity());
                        TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT);
                        mTableRow.setLayoutParams(params);

                        LayoutInflater mInflater = getActivity().getLayoutInflater();
                        // With a null parent, the clublist root's layout_ attributes are dropped;
                        // the view is then added directly to mTableLayout.
                        child = mInflater.inflate(R.layout.clublist, null);
                        clubName  = (MyTextView)child.findViewById(R.id.tv_clubname);
                        clubWebTitle=(MyTextView)child.findViewById(R.id.tv_clubweb_title);
                        clubWeb = (MyTextView)child.findViewById(R.id.tv_clubweb);
                        clubImage=(ImageView)child.findViewById(R.id.iv_clubimage);
                        clubPhone = (MyTextView)child.findViewById(R.id.tv_clublist_phone);
                        ll_PhoneOption=(RelativeLayout)child.findViewById(R.id.rl_clublist_phone);
                        clubList_contactImage=(ImageView)child.findViewById(R.id.iv_clublist_phone);
                        rlClubList=(RelativeLayout)child.findViewById(R.id.rl_clublist);
                        location = (MyTextView)child.findViewById(R.id.tv_location);
                        categoryTitle = (MyTextView)child.findViewById(R.id.tv_categorytitle);
                        clubCategory = (MyTextView)child.findViewById(R.id.tv_category);

                        // A JSON null reads back from getString as the text null, which hides name
                        // and category, whereas website, phone, address and photo are hidden only
                        // on the empty string.
                        if(!name.equals("null")){
                            clubName.setVisibility(View.VISIBLE);
                            clubName.setText(name);
                        }else{
                            clubName.setVisibility(View.GONE);
                        }

                        if(!web.equals("")){
                            clubWebTitle.setVisibility(View.VISIBLE);
                            clubWeb.setVisibility(View.VISIBLE);
                            clubWeb.setText(web);
                        }else{
                            clubWeb.setVisibility(View.GONE);
                            clubWebTitle.setVisibility(View.GONE);
                        }

                        // The phone label, its surrounding layout and the icon share one
                        // visibility; taps are taken only by the surrounding layout.
                        if(!phone.equals("")){
                            clubPhone.setVisibility(View.VISIBLE);
                            ll_PhoneOption.setVisibility(View.VISIBLE);
                            clubList_contactImage.setVisibility(View.VISIBLE);
                            clubPhone.setText(phone);
                        }else{
                            clubPhone.setVisibility(View.GONE);
                            ll_PhoneOption.setVisibility(View.GONE);
                            clubList_contactImage.setVisibility(View.GONE);
                        }

                        if(!address.equals("")){
                            location.setVisibility(View.VISIBLE);
                            location.setText(address);
                        }else{
                            location.setVisibility(View.GONE);
                        }

                        if(!category.equals("null")){
                            categoryTitle.setVisibility(View.VISIBLE);
                            clubCategory.setVisibility(View.VISIBLE);
                            clubCategory.setText(category);
                        }else{
                            categoryTitle.setVisibility(View.GONE);
                            clubCategory.setVisibility(View.GONE);
                        }

                        // photo_caption is passed to a new ImageLoader for this row as the source
                        // for clubImage.
                        if(!imagecaption.equals("")){
                            clubImage.setVisibility(View.VISIBLE);
                            ImageLoader l = new ImageLoader(getContext());
                            l.DisplayImage(imagecaption,clubImage);
                        }else{
                            clubImage.setVisibility(View.GONE);
                        }

                        // A tap anywhere on the row starts ClubDetails, passing this club's id as
                        // CLUBID.
                        rlClubList.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i=new Intent(getActivity(), ClubDetails.class);
                                i.putExtra("CLUBID",clubId);
                                startActivity(i);
                            }
                        });
                        ll_PhoneOption.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // ACTION_DIAL fills the number into a dialer without calling it.
                                // If no app can handle the intent, startActivity throws
                                // ActivityNotFoundException and a short toast is shown instead.
                                try{
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:"+phone));
                                    startActivity(intent);
                                }catch(ActivityNotFoundException activityException){
                                    Toast.makeText(getActivity(), "yourActivity is not founded", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        mTableLayout.addView(child);
                    }
                }

            } else {
                // Reached for any status other than 1; the server's message is shown with a
                // leading space.
                Toast.makeText(getActivity(), " " + message, Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            // Logs the stack trace and shows the request_failed string resource as a long toast.
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();

        }
    }
}
