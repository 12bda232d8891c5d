/*
 * Click listener that calls validateOrderInput on the OrderActivity it was built with, on every
 * click of the view it is attached to.
 */
package id.pritevio;

import android.view.View;

class OrderActivityClickListener implements View.OnClickListener{

    final OrderActivity activity;

    OrderActivityClickListener(OrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.validateOrderInput();
    }


}
