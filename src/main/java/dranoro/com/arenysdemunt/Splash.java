/*
 * Shows the splash screen, stores the device's IPv4 address in shared preferences, and makes sure
 * location and storage permissions are granted before moving on. If they are already granted, it
 * waits 1.5 seconds and opens ConditionActivity, finishing itself so Back doesn't return here.
 * Otherwise it requests them, and onRequestPermissionsResult starts the same wait once the first
 * one is granted. A refusal shows a dialog whose OK asks again.
 */
package dranoro.com.arenysdemunt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.iid.FirebaseInstanceId;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class Splash extends AppCompatActivity {
    ImageView ivLogo;
    LinearLayout llHeight;
    /**
     * Delay in milliseconds before goToLogin, used on both the already-granted path and the
     * just-granted path.
     */
    private int SPLASH_TIMEOUT = 1500;
    public static final String MyPREFERENCES = "MyPrefs" ;

    /**
     * All three are requested together under request code 1, the only code
     * onRequestPermissionsResult handles.
     */
    String [] PERMISSIONS={android.Manifest.permission.ACCESS_FINE_LOCATION,android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE  };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        String token = FirebaseInstanceId.getInstance().getToken();
        if (token!= null&&!token.trim().isEmpty())
        {
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int level = size.y / 5;

        // PollSurvey sends this address with each survey.
        getSharedPreferences(MyPREFERENCES, MODE_PRIVATE).edit().putString("DEVICEIP", getDeviceIp()).commit();
        getMyLocation();

    }

    /**
     * The device's IPv4 address, one off the loopback where the device has one.
     */
    private static String getDeviceIp() {
        String ip = "";
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
                for (InetAddress address : Collections.list(ni.getInetAddresses()))
                    if (address instanceof Inet4Address && (ip.isEmpty() || !address.isLoopbackAddress()))
                        ip = address.getHostAddress();
        } catch (SocketException e) {
            // If the interfaces can't be listed, the address found so far, possibly "", is
            // returned.
            e.printStackTrace();
        }
        return ip;
    }

    public void goToLogin(){
        Intent i = new Intent(Splash.this, ConditionActivity.class);
        startActivity(i);
        // Finishing removes the splash from the back stack, so Back from ConditionActivity doesn't
        // return here.
        finish();
    }
    private void getMyLocation() {

        // Below API 23 hasPermissions returns true, so the timer starts at once with no request.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        } else {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // This method will be executed once the timer is over
                    goToLogin();
                }
            }, SPLASH_TIMEOUT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case 1: {

                // Only grantResults[0], the fine-location result, decides whether to go on. The
                // other two results aren't checked.
                if (grantResults.length > 0  && grantResults[0]  == PackageManager.PERMISSION_GRANTED ) {

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // This method will be executed once the timer is over
                            goToLogin();
                        }
                    }, SPLASH_TIMEOUT);


                } else {
                    // OK requests again with code 1, so this method runs once more. Cancel closes
                    // the dialog and leaves the splash shown with no timer running.
                    showMessageOKCancel("You need to allow access to both the permissions",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        ActivityCompat.requestPermissions(Splash.this,
                                                PERMISSIONS,
                                                1);
                                    }

                                }
                            });
                }
            }
        }

    }
    public static boolean hasPermissions(Context context, String... permissions) {
        // On older versions, or with a null context or array, nothing is checked and true is
        // returned. Otherwise the first permission not granted returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(Splash.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
}
