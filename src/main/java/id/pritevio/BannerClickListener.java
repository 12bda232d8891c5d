/*
 * Turns a tap on a carousel image into opening that banner's link. The tapped position indexes the
 * banners array given with MainActivity, and that entry's "link" value is made absolute before the
 * in-app web view opens it.
 */
package id.pritevio;

import android.widget.Toast;

import com.synnapps.carouselview.ImageClickListener;

import org.json.JSONArray;

import id.pritevio.data.AppUtil;

class BannerClickListener implements ImageClickListener {
    final MainActivity mainActivity;
    final JSONArray banners;

    BannerClickListener(MainActivity mainActivity, JSONArray banners) {
        this.mainActivity = mainActivity;
        this.banners = banners;
    }

    @Override
    public void onClick(int position) {
        try {
            // Opens the clicked banner's link in the in-app WebView.
            AppUtil.openWebView(mainActivity, AppUtil.toAbsoluteUrl(banners.getJSONObject(position).getString("link")));
        } catch (Exception ex) {
            // Any failure is shown as a long toast of the exception's message, such as a position
            // past the array's end or an entry without "link".
            Toast.makeText(mainActivity.getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
