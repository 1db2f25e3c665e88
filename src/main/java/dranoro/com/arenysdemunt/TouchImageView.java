/*
 * Lets the user pinch-zoom and drag a picture inside an ImageView by editing one Matrix and
 * pushing it back with setImageMatrix. fitImage sets the matrix so the picture fits the view, and
 * counts that as zoom 1. The scale detector multiplies zoom, clamped to [1, MAX_ZOOM], and
 * one-finger moves translate the picture only while zoom is above 1. After every scale or drag,
 * keepInView pulls the picture back so no gap shows at an edge. A new drawable or a new view size
 * calls fitImage again, which resets the zoom.
 */
package dranoro.com.arenysdemunt;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose picture the user can pinch to zoom, between the fitted size (1x) and 4x, and
 * drag with one finger while zoomed in. The picture is placed with the image matrix.
 */
public class TouchImageView extends ImageView {
    static final float MAX_ZOOM = 4f;
    /**
     * The one matrix every step edits in place; each change reaches the screen only through
     * setImageMatrix.
     */
    private Matrix matrix;
    private ScaleGestureDetector scaleDetector;
    /**
     * Scale relative to the fitted picture, not the matrix's absolute scale, so it starts at 1
     * whatever fitImage chose.
     */
    private float zoom = 1f;
    /**
     * Position of the dragging finger at the last event, so each move translates by the difference
     * from it.
     */
    private float lastX, lastY;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        // MATRIX scale type makes the view draw the picture through the image matrix instead of
        // its own fitting.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The clamp works on the product. For example, at zoom 3.5 a gesture factor of 1.5
                // gives 5.25, which is cut to 4.
                float newZoom = Math.max(1f, Math.min(zoom * detector.getScaleFactor(), MAX_ZOOM));
                // The step actually applied, relative to the current zoom: in the example above, 4
                // / 3.5 ≈ 1.14. postScale multiplies, so passing the raw gesture factor would
                // overshoot the clamp.
                float factor = newZoom / zoom;
                zoom = newZoom;
                // Scaling about the focus point keeps the spot between the fingers still on
                // screen.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInView();
                return true;
            }
        });
        // Usually returns at once because the view has no size yet; onSizeChanged fits the picture
        // once layout gives it one.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Any new picture starts fitted, and its zoom resets to 1.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change in size refits, so the zoom and pan are lost, for example on rotation.
        fitImage();
    }

    /**
     * Scales the whole picture to fit the view, centred, and counts that as 1x.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // ImageView's constructor sets a src drawable before init has made the matrix.
        if (matrix == null || drawable == null || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0)
            return;
        // CENTER keeps the aspect ratio and centres the picture, so one side may be left with
        // margins.
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoom = 1f;
        setImageMatrix(matrix);
    }

    /**
     * Moves the picture so it leaves no gap at an edge it overlaps, and centres it along a side
     * where it is smaller than the view.
     */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable == null)
            return;
        // The picture's own rectangle, which mapRect turns into where it is drawn on screen under
        // the current matrix.
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        matrix.postTranslate(shift(bounds.left, bounds.right, getWidth()),
                shift(bounds.top, bounds.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    /**
     * Returns how far to move one axis, given the picture's drawn start and end and the view's
     * length on that axis.
     */
    private static float shift(float start, float end, float size) {
        // The picture fits on this axis, so it is centred. For view length 100 and a picture at
        // 0..60, the shift is (100-0-60)/2 = 20, which moves it to 20..80.
        if (end - start <= size)
            return (size - start - end) / 2;
        // The picture is larger than the view but starts inside it. At 20..220 in a view of 100,
        // the shift is -20, giving 0..200.
        if (start > 0)
            return -start;
        // The picture ends inside the view. At -150..50 in a view of 100, the shift is +50, giving
        // -100..100.
        if (end < size)
            return size - end;
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the scale detector first, so a pinch is tracked even on the events
        // that the switch below also handles.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch belongs to this view, not to a scrolling parent such as a ViewPager.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Go on dragging from the finger that stays down.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a single finger drags, and only while zoomed in. getX() without an index
                // reads pointer 0.
                if (event.getPointerCount() == 1 && zoom > 1f) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInView();
                }
                // Updated on every move, even one that did not drag, so the first drag after a
                // pinch does not jump by the distance the fingers travelled while pinching.
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // Every event is consumed, so the view keeps receiving the rest of each gesture.
        return true;
    }

    // A ViewPager turns pages only while the picture is at its fitted size.
    @Override
    public boolean canScrollHorizontally(int direction) {
        return zoom > 1f;
    }
}
