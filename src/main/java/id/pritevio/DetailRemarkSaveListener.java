package id.pritevio;

import android.content.DialogInterface;
import android.widget.EditText;

class DetailRemarkSaveListener implements DialogInterface.OnClickListener {
    final DetailTransaksiActivity activity;
    final EditText remarkField;

    DetailRemarkSaveListener(DetailTransaksiActivity activity, EditText remarkField) {
        this.activity = activity;
        this.remarkField = remarkField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Text goes into price before printReceipt runs. Empty input is stored as it is.
        activity.price = remarkField.getText().toString();
        activity.printReceipt();
    }
}
