/*
 * Builds a contact_us address from the trxID and pesan extras, opens it through
 * AppUtil.openWebView and finishes at once, so this activity shows no screen of its own.
 */
package id.pritevio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import id.pritevio.data.AppUtil;

public class ContactUsActivity extends android.support.v7.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // menerima data intent "trxID" dan "pesan"
        Intent intent_data = getIntent();
        String trxID = intent_data.getStringExtra("trxID");
        if (trxID == null) {
            trxID = "";
        }
        
        String pesan = intent_data.getStringExtra("pesan");
        if(pesan != null) {
            // Only pesan is URI-encoded and trxID goes in as received; either missing extra
            // becomes an empty value, so no extras gives contact_us?trx_id=&pesan=.
            pesan = Uri.encode(pesan);
        } else {
            pesan = "";
        }
        
        AppUtil.openWebView(this, AppUtil.toAbsoluteUrl("contact_us?trx_id=" + trxID + "&pesan=" + pesan));
        finish();
    }

}
