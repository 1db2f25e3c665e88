/*
 * Draws an image view whose measured height always matches its measured width.
 */
package dranoro.com.arenysdemunt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int imagewidth = getMeasuredWidth();
        // Keeps the width the parent measured and uses it as the height too, so a width of 120 px
        // gives a 120 by 120 view.
        setMeasuredDimension(imagewidth, imagewidth);
    }
}
