/*
 * Opens the relative path "tos", made absolute, in the in-app web view, then closes itself without
 * setting any layout.
 */
package id.pritevio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import id.pritevio.data.AppUtil;

public class TosActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forwards to the web view, as ContactUsActivity does.
        AppUtil.openWebView(this, AppUtil.toAbsoluteUrl("tos"));
        // Finishing at once keeps this empty activity off the back stack.
        finish();
    }
}
