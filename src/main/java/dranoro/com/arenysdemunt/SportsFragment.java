/*
 * Shows a list of sports clubs for the city saved in shared preferences. When its view is created,
 * the fragment starts a Loader task that posts a multipart request off the main thread and keeps
 * the raw reply as a string. onPostExecute then hands that string to getData, which either shows a
 * centred empty message in the frame layout or inflates one clublist view per club into the table.
 * Each club view opens ClubDetails with the club id when tapped, and its phone block opens the
 * dialer. getData relies on both layout fields being bound in onActivityCreated before the reply
 * is handled.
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

public class SportsFragment extends Fragment implements GetResponse {

    TableLayout mTableLayout;
    /**
     * Preferences file name; SurveyList reads the same name, so both screens see the same stored
     * CITYID.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;

    SharedPreferences sharedPreferences;
    String sCityId;
    ProgressDialog dialog;
    FrameLayout mFrameLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Read once per fragment instance; with no CITYID stored this is "" and an empty city_id
        // is posted.
        sCityId = sharedPreferences.getString("CITYID","");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_sports, container, false);
        // A new request runs each time the view is created, so a view rebuilt from the back stack
        // refetches and fills its fresh table.
        new Loader().execute();
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bound here, after the view exists, and used later by getData to hold the club rows and
        // the empty message.
        mTableLayout = (TableLayout)getView().findViewById(R.id.table_sports_clublist);
        mFrameLayout = (FrameLayout)getView().findViewById(R.id.fl_sports);

    }

    /**
     * Expects {"status":..,"message":..,"result":[...]}. Status 1 builds the list and any other
     * status shows message as a toast. A parse failure or missing key is logged and toasted, and
     * rows already added stay.
     */
    @Override
    public void getData(String data) {
        // Reassigned for every club; sId and sPhone are instead declared final inside the loop
        // because the click listeners capture them.
        String clubName,website,address,clubType,photoCaption;
        try {

            JSONObject jsonObject = new JSONObject(data);
            // getInt and getString throw JSONException when the key is absent, so a reply without
            // status or message goes straight to the toast in the catch.
            int status = jsonObject.getInt("status");
            String message = jsonObject.getString("message");
            if(status==1)
            {
                // "result" is read as a string and parsed again, which works whether the server
                // sends the array itself or a JSON-encoded string of it.
                String clubResult = jsonObject.getString("result");
                JSONArray jsonArray = new JSONArray(clubResult);
                // An empty list adds its message to the frame layout, not the table, so it can sit
                // centred over the empty table.
                if (jsonArray.length() == 0) {
                    int color = Color.parseColor("#000000");
                    TextView textView = new TextView(getActivity());
                    textView.setText("Sorry No Data Here");
                    textView.setTextColor(color);
                    textView.setTextSize(20.0f);
                    textView.setGravity(Gravity.CENTER);

                    mFrameLayout.addView(textView);
                }

                else {

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                        // Every getString below throws on a missing key; an entry lacking any of
                        // these seven fields ends the loop at that entry.
                        final String sId = jsonObject1.getString("club_id");
                        clubName = jsonObject1.getString("club_name");
                        website = jsonObject1.getString("club_website");
                        address = jsonObject1.getString("club_address");
                        clubType = jsonObject1.getString("club_type");
                        photoCaption = jsonObject1.getString("photo_caption");
                        final String sPhone = jsonObject1.getString("club_contact_details");


                        TableRow tableRow = new TableRow(getActivity());
                        TableRow.LayoutParams layout = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
                        tableRow.setLayoutParams(layout);
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        // Each club gets its own inflated view, so its widgets and listeners are
                        // separate from every other row's.
                        final View viewClub = inflater.inflate(R.layout.clublist, null);

                        final MyTextView tvClubName = (MyTextView) viewClub.findViewById(R.id.tv_clubname);
                        final MyTextView tvWebTitle = (MyTextView) viewClub.findViewById(R.id.tv_clubweb_title);
                        final MyTextView tvWeb = (MyTextView) viewClub.findViewById(R.id.tv_clubweb);
                        final MyTextView tvPhone = (MyTextView) viewClub.findViewById(R.id.tv_clublist_phone);
                        final MyTextView tvLocation = (MyTextView) viewClub.findViewById(R.id.tv_location);
                        final MyTextView tvCategoryTitle = (MyTextView) viewClub.findViewById(R.id.tv_categorytitle);
                        final MyTextView tvCategory = (MyTextView) viewClub.findViewById(R.id.tv_category);
                        final ImageView ivClubImage = (ImageView)viewClub.findViewById(R.id.iv_clubimage);
                        final RelativeLayout rlPhone = (RelativeLayout)viewClub.findViewById(R.id.rl_clublist_phone);
                        final ImageView ivPhone = (ImageView)viewClub.findViewById(R.id.iv_clublist_phone);
                        RelativeLayout rlClub = (RelativeLayout)viewClub.findViewById(R.id.rl_clublist);

                        // org.json's getString turns a JSON null into the text "null", so a name
                        // sent as null is hidden here. Website, phone, address and photo are
                        // hidden only when they are the empty string.
                        if(!clubName.equals("null"))
                        {
                            tvClubName.setVisibility(View.VISIBLE);
                            tvClubName.setText(clubName);
                        }
                        else
                        {
                            tvClubName.setVisibility(View.GONE);
                        }
                        if(!website.equals(""))
                        {
                            tvWebTitle.setVisibility(View.VISIBLE);
                            tvWeb.setVisibility(View.VISIBLE);
                            tvWeb.setText(website);
                        }
                        else
                        {
                            tvWeb.setVisibility(View.GONE);
                            tvWebTitle.setVisibility(View.GONE);
                        }
                        // An empty phone hides the whole phone block, so its dial listener can't
                        // be reached for that club.
                        if(!sPhone.equals(""))
                        {
                            tvPhone.setVisibility(View.VISIBLE);
                            rlPhone.setVisibility(View.VISIBLE);
                            ivPhone.setVisibility(View.VISIBLE);
                            tvPhone.setText(sPhone);
                        }
                        else
                        {
                            tvPhone.setVisibility(View.GONE);
                            rlPhone.setVisibility(View.GONE);
                            ivPhone.setVisibility(View.GONE);
                        }
                        if(!address.equals(""))
                        {
                            tvLocation.setVisibility(View.VISIBLE);
                            tvLocation.setText(address);
                        }
                        else
                        {
                            tvLocation.setVisibility(View.GONE);
                        }
                        // Like the name, the type is hidden only for JSON null, e.g.
                        // {"club_type":null} hides both the title and the value.
                        if(!clubType.equals("null"))
                        {
                            tvCategoryTitle.setVisibility(View.VISIBLE);
                            tvCategory.setVisibility(View.VISIBLE);
                            tvCategory.setText(clubType);
                        }
                        else
                        {
                            tvCategoryTitle.setVisibility(View.GONE);
                            tvCategory.setVisibility(View.GONE);
                        }
                        if(!photoCaption.equals(""))
                        {
                            ivClubImage.setVisibility(View.VISIBLE);

                            // photoCaption is passed to DisplayImage as the image source, and a
                            // separate ImageLoader is made for every club that has one.
                            ImageLoader imageLoader = new ImageLoader(getContext());

                            imageLoader.DisplayImage(photoCaption, ivClubImage);
                        }
                        else
                        {
                            ivClubImage.setVisibility(View.GONE);
                        }

                        rlClub.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), ClubDetails.class);
                                // ClubDetails receives the club id under the key "CLUBID".
                                intent.putExtra("CLUBID",sId);
                                startActivity(intent);
                            }
                        });

                        rlPhone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // ACTION_DIAL only opens the dialer with the number filled in;
                                    // the user still places the call.
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:"+sPhone));
                                    startActivity(intent);
                                }
                                catch (ActivityNotFoundException e)
                                {
                                    Toast.makeText(getActivity(), "yourActivity is not founded", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // The inflated view is added directly to the table, one per club in the
                        // server's order.
                        mTableLayout.addView(viewClub);
                    }
                }
            }
            else
            {
                // The server's message is shown as is, after one leading space.
                Toast.makeText(getActivity()," "+message,Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Joins the lines without separators, so "{\"a\":\n1}" becomes "{\"a\":1}", which JSON parsing
     * accepts. It closes the stream when done.
     */
    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;
        inputStream.close();
        System.out.println("result :"+result);
        return result;
    }


    /**
     * Inner class, so it reads the fragment's sCityId and calls its getData directly.
     */
    class Loader extends AsyncTask<Void, Void, Void>
    {
        HttpClient httpclient;
        HttpPost httpPost;
        HttpGet httpGet;
        HttpResponse httpResponse;
        public GetResponse getResponse = null;
        /**
         * Stays "" if the request throws. Both "" and "Did not work!" fail to parse in getData,
         * which logs and toasts them, so no rows appear.
         */
        String result = "";

        @Override
        protected Void doInBackground(Void... params) {
            try {
                httpclient = new DefaultHttpClient();
                // The endpoint is Url.club with "search_by_category" appended.
                String url = Url.club + "search_by_category";
                httpPost = new HttpPost(url);
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                entity.addPart("key", new StringBody("YOUR_API_KEY"));
                entity.addPart("city_id", new StringBody(sCityId));
                // club_type_id is always sent as the fixed value "3", so this screen only ever
                // asks for that one club type.
                entity.addPart("club_type_id",new StringBody("3"));

                httpPost.setEntity(entity);

                // Runs on the background thread, since Android refuses network calls on the main
                // thread.
                httpResponse = httpclient.execute(httpPost);
                InputStream inputStream = httpResponse.getEntity().getContent();

                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                    result = "Did not work!";
                System.out.println("return data in SportsFragment:" + result);
            } catch (Exception e) {
                // Any failure, network errors included, is printed here and toasted by getData, and
                // result keeps its previous value.
                System.out.println("InputStream : " + e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            // A fragment detached before the reply (its screen left or rotated) has no activity to
            // build rows in, and its dialog went with that activity's window.
            if (getActivity() == null)
                return;
            if(dialog != null)
            {
                dialog.dismiss();
            }

            // Runs on the main thread, where adding views is allowed, and hands over whatever
            // result holds, including "" after a failure.
            getData(result);

        }
    }

}
