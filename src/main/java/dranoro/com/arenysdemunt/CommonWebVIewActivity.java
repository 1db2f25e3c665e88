/*
 * Shows a web page in a WebView under a title, taking both from the intent's url and title extras
 * and appending the stored city id as a query parameter. Back, whether on the toolbar or the
 * device, steps through the page history first and closes the screen only when no history is left.
 */
package dranoro.com.arenysdemunt;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class CommonWebVIewActivity extends AppCompatActivity {

    private WebView webView;
    private String webUrl,webTItle;
    public static String TITLE="title";
    public static String URL="url";
    public static final String MyPREFERENCES = "MyPrefs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web_view);
        webView = (WebView)findViewById(R.id.wb_view);
        webUrl = getIntent().getStringExtra(URL);
        webTItle = getIntent().getStringExtra(TITLE);

        SharedPreferences pref = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        String cityId =pref.getString("CITYID","");
        ((TextView)findViewById(R.id.tv_title)).setText(webTItle);
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(webView.canGoBack())
                {
                    webView.goBack();
                }
                else
                {
                    finish();
                }

            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // A url X and stored city 7 load "X?city_id=7"; with no stored city the parameter is sent
        // empty.
        webView.loadUrl(webUrl+"?city_id="+cityId);
    }

    @Override
    public void onBackPressed() {
        if(webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }
}
