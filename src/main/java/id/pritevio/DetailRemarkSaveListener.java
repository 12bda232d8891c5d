/*
 * Stores the typed price text on the detail activity and then prints the receipt, so printReceipt
 * sees the new value. The text is stored exactly as typed, even when it is empty.
 */
package id.pritevio;

import android.content.DialogInterface;
import android.widget.EditText;

class DetailRemarkSaveListener implements DialogInterface.OnClickListener {
    final DetailTransaksiActivity activity;
    final EditText priceField;

    DetailRemarkSaveListener(DetailTransaksiActivity activity, EditText priceField) {
        this.activity = activity;
        this.priceField = priceField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.price = priceField.getText().toString();
        activity.printReceipt();
    }
}
