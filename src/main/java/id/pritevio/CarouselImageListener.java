/*
 * Supplies carousel slides: for slide index i it reads the "image" string of entry i in the images
 * array and has Picasso load that address into the given ImageView.
 */
package id.pritevio;

import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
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
            Picasso.with(mainActivity.getApplicationContext()).load(images.getJSONObject(i).getString("image")).into(imageView);
        } catch (Exception ex) {
            // A missing entry or field throws; its message is shown as a long toast and the slide
            // gets no image.
            Toast.makeText(mainActivity.getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
