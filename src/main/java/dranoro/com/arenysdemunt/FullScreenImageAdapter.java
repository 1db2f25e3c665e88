/*
 * Backs a ViewPager with one view per path. instantiateItem builds a view, adds it to the
 * container and returns it as the page key. destroyItem removes that same view when the pager
 * drops the page. getCount reads the list size on every call, so a change to the list needs the
 * pager to be notified before it takes effect.
 */
package dranoro.com.arenysdemunt;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of the full-screen photo viewer: one zoomable picture per URL, in list order.
 */
public class FullScreenImageAdapter extends PagerAdapter {
    private Activity activity;
    private ArrayList<String> imagePaths;

    public FullScreenImageAdapter(Activity activity, ArrayList<String> imagePaths) {
        this.activity = activity;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the view itself, so a plain identity check
        // matches them.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page gets a fresh view and loader, so a page that scrolls away and back downloads
        // its picture again.
        TouchImageView ivImage = new TouchImageView(activity);
        new ImageLoader(activity).DisplayImage(imagePaths.get(position), ivImage);
        container.addView(ivImage, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return ivImage;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view that instantiateItem returned for this position.
        container.removeView((View) object);
    }
}
