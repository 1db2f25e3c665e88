/*
 * Collects the four form fields and, on each tap of Send, posts them through ApiLoader with the
 * saved city id and a device id. getData then reads the server's status. Nothing is checked on the
 * device, and each tap starts a new request, though the loader's non-cancelable dialog covers the
 * screen while one runs. The back row only finishes this screen.
 */
package dranoro.com.arenysdemunt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form that reports an incident (name, phone, address and observation) for the city saved in
 * preferences. The server checks the fields and answers with the message shown as a toast; once
 * the incident is stored the screen finishes.
 */
public class IncidentInformation extends NavDrawer implements GetResponse {
    public static final String MyPREFERENCES = "MyPrefs";
    ImageView ivBack;
    RelativeLayout rlBack;
    EditText etName, etPhone, etAddress, etObservation;
    Button btSend;
    String sCityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incident_information);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        navDrawer(getParent(), toolbar);
        ivBack=(ImageView)findViewById(R.id.iv_back);
        rlBack=(RelativeLayout)findViewById(R.id.rl_back);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        etName=(EditText)findViewById(R.id.et_name);
        etPhone=(EditText)findViewById(R.id.et_phone);
        etAddress=(EditText)findViewById(R.id.et_address);
        etObservation=(EditText)findViewById(R.id.et_observation);
        btSend=(Button)findViewById(R.id.bt_send);
        SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Read once in onCreate, so every report from this screen goes to the city saved when it
        // opened.
        sCityId=sharedpreferences.getString("CITYID", "");

        // The fields are sent as typed; the server refuses an empty address or observation.
        btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The device id is built as ConditionActivity registers it: ANDROID_ID + Url.CityID.
                String sDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + Url.CityID;
                // Field values are read at tap time and sent as UTF-8 by ApiLoader; the order of
                // the pairs matters only in that each name must come right before its value.
                new ApiLoader<>(IncidentInformation.this, Url.incident + "add_incident", "city_id", sCityId,
                        "device_id", sDeviceId, "name", etName.getText().toString(),
                        "phone", etPhone.getText().toString(), "address", etAddress.getText().toString(),
                        "observation", etObservation.getText().toString()).execute();
            }
        });
    }

    @Override
    public void getData(String result) {
        try {
            // The empty reply ApiLoader gives on a network failure makes this throw, which leads
            // to request_failed below.
            JSONObject json = new JSONObject(result);
            int status = json.getInt("status");
            String sMessage = json.getString("message");
            // The server's message is shown either way: a thank-you once stored, else the reason.
            Toast.makeText(getBaseContext(), " " + sMessage, Toast.LENGTH_LONG).show();
            // Only status 1 ends the screen; with any other status the form stays filled, so the
            // user can correct it and send again.
            if (status == 1) {
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), R.string.request_failed, Toast.LENGTH_LONG).show();
        }
    }
}
