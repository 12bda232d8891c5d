// Stand-in for the carousel library's callback (not served by any registry here): a click on a page.
package com.synnapps.carouselview;

public interface ImageClickListener {
    void onClick(int position);
}
