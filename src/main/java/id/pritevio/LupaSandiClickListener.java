/*
 * Click handler that passes every click to the held LupaSandiActivity's submitForm; the clicked
 * view itself is not used.
 */
package id.pritevio;

import android.view.View;

class LupaSandiClickListener implements View.OnClickListener {
    final LupaSandiActivity lupaSandiActivity;
    
    LupaSandiClickListener(LupaSandiActivity lupaSandiActivity) {
        this.lupaSandiActivity = lupaSandiActivity;
    }
    
    @Override
    public void onClick(View view) {
        lupaSandiActivity.submitForm();
    }
}
