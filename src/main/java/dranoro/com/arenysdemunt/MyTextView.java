/*
 * Passes every constructor straight to TextView, so it behaves as a plain TextView wherever code
 * or a layout creates it. The two-argument form is the one layout inflation calls.
 */
package dranoro.com.arenysdemunt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView the app's layouts name for their labels. It adds nothing to TextView.
 */
public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
