// Stand-in for the carousel library's callback (not served by any registry here): fills a page's ImageView.
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
