/*
 * Lists clubs of one fixed club type for the stored city, following the same flow as the events
 * list. onCreate reads the city id, and onCreateView starts a Loader that posts a multipart search
 * and reads the reply into a string. Its onPostExecute passes that string to getData on the main
 * thread. getData inflates one club row per entry into the table, shows a centered notice in the
 * frame when the array is empty, and toasts the server's message when status is not 1. A row tap
 * opens ClubDetails with the club id, and tapping the phone block opens the dialer with the
 * contact number.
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

public class SociallFragment extends Fragment implements GetResponse  {
    TableLayout mTableLayout;
    FrameLayout mFrameLayout;
    public static final String MyPREFERENCES = "MyPrefs" ;
    SharedPreferences sharedPreferences;
    /**
     * Read from the "CITYID" preference in onCreate. It is "" if none is stored.
     */
    String sCityId;
    ProgressDialog dialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        sCityId=sharedPreferences.getString("CITYID","");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sociall, container, false);
         // Started before onActivityCreated assigns the table and frame that getData later fills.
         new Loader().execute();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The table id differs from the events screen. fl_social is looked up inside this
        // fragment's own layout.
        mTableLayout=(TableLayout)getView().findViewById(R.id.table_social_clublist);
        mFrameLayout=(FrameLayout)getView().findViewById(R.id.fl_social);
    }

     /**
      * Inner task that uses the fragment's sCityId and hands its result string to the fragment's
      * getData.
      */
     class Loader extends AsyncTask<Void, Void, Void> {
        public GetResponse getResponse = null;
        String result = "";

        HttpClient httpclient;
        HttpPost httpPost;
        HttpGet httpGet;
        HttpResponse httpResponse;

        @Override
        protected Void doInBackground(Void... params) {
            // On any exception the result stays "". That fails to parse in getData and leaves the
            // list empty, and the failure is toasted.
            try {
                httpclient = new DefaultHttpClient();

                // Creating HTTPpost

                httpPost = new HttpPost(Url.club+"search_by_category");
                // Multipart parts: key, the stored city_id, and club_type_id fixed at "2" for this
                // screen.
                MultipartEntity builder = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                builder.addPart("key", new StringBody("YOUR_API_KEY"));
                builder.addPart("city_id", new StringBody(sCityId));
                builder.addPart("club_type_id", new StringBody("2"));
                httpPost.setEntity(builder);



                // Making HTTP Request
                httpResponse = httpclient.execute(httpPost);

                InputStream inputStream = httpResponse.getEntity().getContent();

                // A missing stream leaves a non-JSON marker in result, so getData ends in its
                // failure toast.
                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                    result = "Did not work!";
                System.out.println("return data in SocialFragment:" + result);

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


            if(dialog!=null){
                dialog.dismiss();
            }
            // Runs on the main thread, as needed by getData's view inflation and toasts.
            getData(result);
        }

    }

    @Override
    public void getData(String result) {
        try {
            JSONObject jsonRootObject = new JSONObject(result);
            int status = jsonRootObject.getInt("status");
            String message = jsonRootObject.getString("message");
            if (status==1){
                    // getString returns a nested array as JSON text, so result parses the same
                    // whether it was sent as an array or as a string holding one.
                    String result1=jsonRootObject.getString("result");
                    JSONArray jsonArray = new JSONArray(result1);
                    if(jsonArray.length()!=0){
                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject jsonObject=jsonArray.getJSONObject(k);
                            // Values used inside the click listeners are final, so each anonymous
                            // listener keeps the values of its own row.
                            final String selectedId=jsonObject.getString("club_id");
                            String clubName=jsonObject.getString("club_name");
                            String clubweb=jsonObject.getString("club_website");
                            final String clubaddress=jsonObject.getString("club_address");
                            String clubtype=jsonObject.getString("club_type");
                            String clubImage=jsonObject.getString("photo_caption");
                            // Each entry needs all seven keys. A missing key throws, ending the
                            // loop with earlier rows already shown and leading to the failure
                            // toast.
                            final String clubcontactNo=jsonObject.getString("club_contact_details");

                            TableRow tblrw = new TableRow(getActivity());
                            tblrw.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT));
                            LayoutInflater inflater = getActivity().getLayoutInflater();
                            // Inflated with no parent, so the table gives the row its own default
                            // layout params in addView.
                            View subView = inflater.inflate(R.layout.clublist, null);

                            final MyTextView tvclubName=(MyTextView)subView.findViewById(R.id.tv_clubname);
                            MyTextView tvwebTitle=(MyTextView)subView.findViewById(R.id.tv_clubweb_title);
                            MyTextView tvclubweb=(MyTextView)subView.findViewById(R.id.tv_clubweb);
                            MyTextView tvclubcontactNo=(MyTextView)subView.findViewById(R.id.tv_clublist_phone);
                            MyTextView tvclubaddress=(MyTextView)subView.findViewById(R.id.tv_location);
                            MyTextView tvclubCategoryTitle=(MyTextView)subView.findViewById(R.id.tv_categorytitle);
                            MyTextView tvClubType=(MyTextView)subView.findViewById(R.id.tv_category);
                            ImageView img=(ImageView)subView.findViewById(R.id.iv_clubimage);
                            final RelativeLayout rlClubContact=(RelativeLayout)subView.findViewById(R.id.rl_clublist_phone);
                            ImageView ivPhone=(ImageView)subView.findViewById(R.id.iv_clublist_phone);
                            RelativeLayout rlClubList=(RelativeLayout)subView.findViewById(R.id.rl_clublist);

                            // Name and type are compared with the text "null", the form in which
                            // getString returns a JSON null. So an empty string still shows an
                            // empty view for them. The other fields are hidden only when they are
                            // "".
                            if(!clubName.equals("null")) {
                                tvclubName.setVisibility(View.VISIBLE);
                                    tvclubName.setText(clubName);
                            }
                            else{
                                 tvclubName.setVisibility(View.GONE);
                            }
                            if(!(clubweb.equals(""))){
                                tvwebTitle.setVisibility(View.VISIBLE);
                                tvclubweb.setVisibility(View.VISIBLE);
                                tvclubweb.setText(clubweb);
                            }
                            else{
                                tvclubweb.setVisibility(View.GONE);
                                tvwebTitle.setVisibility(View.GONE);
                            }
                            // With no number, the whole phone block is hidden, so its dial
                            // listener can't be tapped.
                            if(!(clubcontactNo.equals(""))){
                                tvclubcontactNo.setVisibility(View.VISIBLE);
                                rlClubContact.setVisibility(View.VISIBLE);
                                ivPhone.setVisibility(View.VISIBLE);
                                tvclubcontactNo.setText(clubcontactNo);
                            }
                            else{
                                tvclubcontactNo.setVisibility(View.GONE);
                                rlClubContact.setVisibility(View.GONE);
                                ivPhone.setVisibility(View.GONE);
                            }
                            if(!(clubaddress.equals(""))){
                                tvclubaddress.setVisibility(View.VISIBLE);
                                tvclubaddress.setText(clubaddress);
                            }
                            else{
                                tvclubaddress.setVisibility(View.GONE);
                            }
                            if(!(clubtype.equals("null"))){
                                tvclubCategoryTitle.setVisibility(View.VISIBLE);
                                tvClubType.setVisibility(View.VISIBLE);
                                tvClubType.setText(clubtype);
                            }
                            else{
                                tvclubCategoryTitle.setVisibility(View.GONE);
                                tvClubType.setVisibility(View.GONE);
                            }
                            // Without a photo, the image view is hidden, and an ImageLoader is
                            // created only for rows that have one.
                            if(!(clubImage.equals(""))){
                                img.setVisibility(View.VISIBLE);
                                ImageLoader imageLoader = new ImageLoader(getContext());
                                imageLoader.DisplayImage(clubImage, img);
                            }
                            else{
                                img.setVisibility(View.GONE);
                            }

                            rlClubList.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(getActivity(), ClubDetails.class);
                                    i.putExtra("CLUBID", selectedId);
                                    startActivity(i);
                                }
                            });
                            rlClubContact.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try
                                    {
                                        // ACTION_DIAL opens the dialer with the number filled in
                                        // and places no call itself, so no call permission is
                                        // involved.
                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        intent.setData(Uri.parse("tel:" + clubcontactNo));
                                        startActivity(intent);

                                    }
                                    catch (ActivityNotFoundException ex)
                                    {
                                        // A device with no app for ACTION_DIAL throws
                                        // ActivityNotFoundException, which ends here as a short
                                        // toast.
                                        Toast.makeText(getActivity(),"yourActivity is not founded",Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });

                            // Rows are only appended, so each getData call adds to whatever the
                            // table already holds.
                            mTableLayout.addView(subView);
                        }
                    }
                    else{
                        // With an empty result array, only this centered black notice appears, in
                        // the frame rather than the table.
                        int color = Color.parseColor("#000000");
                        TextView textView = new TextView(getActivity());
                        textView.setText("Sorry No Data Here");
                        textView.setTextColor(color);
                        textView.setTextSize(20);
                        textView.setGravity(Gravity.CENTER);

                        mFrameLayout.addView(textView);
                    }
            }
            else{
                Toast toast = Toast.makeText(getActivity(), " " + message, Toast.LENGTH_LONG);
                toast.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Joins the reply's lines with no separator, dropping line breaks. The stream is closed only
     * when reading finishes without an exception.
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

}
