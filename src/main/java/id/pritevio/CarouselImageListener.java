package id.pritevio;

import android.widget.ImageView;
import android.widget.Toast;

import com.synnapps.carouselview.ImageListener;

import org.json.JSONArray;

class CarouselImageListener implements ImageListener {
    final MainActivity mainActivity;
    final JSONArray images;
    
    CarouselImageListener(MainActivity mainActivity, JSONArray images) {
        this.mainActivity = mainActivity;
        this.images = images;
    }
    
    @Override
    public void setImageForPosition(int i, final ImageView imageView) {
        try {
            // i indexes images directly. A missing entry or "image" key is shown as a long toast
            // instead of crashing.
            b.b.a.C.a(mainActivity.getApplicationContext()).a(images.getJSONObject(i).getString("image")).a(imageView);
        } catch (Exception ex) {
            Toast.makeText(mainActivity.getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
