/*
 * Titles the toolbar with the saved city name, falling back to the app name, and fills ll_home
 * with a tile for every SECTIONS entry except Home itself. Tiles come from NavDrawer.sectionView,
 * so a tap behaves as it does in the side menu. navDrawer must run first, since it sets the
 * toolbar as the action bar that setTitle uses.
 */
package dranoro.com.arenysdemunt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;

/**
 * Main screen. The toolbar shows the chosen city's name and the app's sections are offered as
 * tiles, two to a row, the same sections the side menu lists.
 */
public class Home extends NavDrawer {
    public static final String MyPREFERENCES = "MyPrefs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        navDrawer(getParent(), toolbar);

        // ChangeCity and ConditionActivity save CITYNAME before Home starts.
        SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        String sCityName = sharedpreferences.getString("CITYNAME", "");
        if (Utils.isBlankOrNull(sCityName)) {
            sCityName = getString(R.string.app_name);
        }
        getSupportActionBar().setTitle(sCityName);

        LinearLayout llHome = (LinearLayout) findViewById(R.id.ll_home);
        // Holds the row being filled; a new one starts on every even tile.
        LinearLayout row = null;
        int count = 0;
        for (int i = 0; i < SECTIONS.length; i++) {
            // This screen gets no tile of its own.
            if (SECTIONS[i] == Home.class)
                continue;
            // count, not i, decides the rows, so skipping Home does not shift the pairs. With ten
            // sections, nine tiles make four full rows and a fifth row with one tile.
            if (count % 2 == 0) {
                row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                // Two shares, so a tile left alone on the last row keeps a tile's width.
                row.setWeightSum(2);
                llHome.addView(row);
            }
            // i is passed rather than count, so title and target stay matched to SECTIONS. row is
            // never null here, since the first tile has count 0 and always creates it.
            row.addView(sectionView(this, R.layout.home_tile, row, i));
            count++;
        }
    }
}
