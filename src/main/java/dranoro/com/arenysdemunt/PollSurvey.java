/*
 * Runs the survey itself inside a WebView. onCreate reads the title, survey id and user id from
 * the intent, plus the city id and device IP from preferences. It builds a query-string URL from
 * these values and loads it. The WebViewClient keeps navigation inside the view, shows one
 * progress dialog while a page loads, and sets the title once a load finishes. Quit finishes the
 * activity.
 */
package dranoro.com.arenysdemunt;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

public class PollSurvey extends NavDrawer {

    private WebView mWebView;
    /**
     * surveyCityId and surveyMobileIp become "" when the preferences hold no value.
     */
    String surveyId, surveyUserId, surveyCityId, surveyTitle, surveyMobileIp;
    MyTextView tvTitle;
    ImageView ivBack;
    TextView tvQuit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll_survey);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        navDrawer(getParent(), toolbar);

        mWebView = (WebView) findViewById(R.id.wv_survey);
        tvTitle = (MyTextView) findViewById(R.id.tv_surveytitle);
        tvQuit = (TextView) findViewById(R.id.tv_quit);

        surveyTitle = getIntent().getExtras().getString("SURVEYTITLE");
        surveyId = getIntent().getExtras().getString("POLLSURVEYID");
        surveyUserId = getIntent().getExtras().getString("POLLUSERID");


        SharedPreferences mSharedPref = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        surveyCityId = mSharedPref.getString("CITYID", "");
        surveyMobileIp = mSharedPref.getString("DEVICEIP", "");

        System.out.println("Ip Address of Mobile in PollSurvey="+surveyMobileIp);

        System.out.println("My Survey Id=" + surveyId);
        System.out.println("My SurveyUserId=" + surveyUserId);


        // Values are appended as they are; an unsaved city, for instance, produces an empty
        // city_id parameter.
        String myUrl = "http://www.survey-portal.example/survey_poll?survey_id=" + surveyId + "&city_id=" + surveyCityId + "&user_id=" + surveyUserId + "&ip_address=" + surveyMobileIp;

        tvQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this screen, returning to whatever activity is below it on the back
                // stack.
                finish();
            }
        });

        startWebView(myUrl);
    }

    private void startWebView(String url) {

        //Create new webview Client to show progress dialog
        //When opening a url or click on link
        mWebView.setWebViewClient(new WebViewClient() {
            // Non-null only while a page load is in progress; it is shared by the callbacks below.
            ProgressDialog progressDialog;

            //Keep links inside this webview instead of opening a browser
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true after loading the URL in this view stops the system from handing
                // the link to another app.
                return true;
            }

            //Show loader on url load
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Then show progress  Dialog
                if (progressDialog == null) {
                    // The null check keeps redirects, which fire onPageStarted again, from
                    // stacking extra dialogs.
                    progressDialog = new ProgressDialog(PollSurvey.this);
                    progressDialog.setMessage(Html.fromHtml("<b>Loading...</b>"));
                    progressDialog.show();
                }
            }


            public void onPageFinished(WebView view, String url) {
                try {
                    // When onPageFinished fires without a matching start, progressDialog is null;
                    // the NullPointerException is caught below.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        // The title is set only when a dialog is actually dismissed, that is,
                        // after a load that showed one.
                        tvTitle.setText(surveyTitle);

                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

        });
        // Javascript enabled on webview
        mWebView.getSettings().setJavaScriptEnabled(true);
        //Load url in webview
        mWebView.loadUrl(url);


    }


}
