// Stand-in for Google Maps' MapsInitializer (Google Play services is not on these machines): the
// stand-in map needs no set-up, so it always succeeds (0).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
