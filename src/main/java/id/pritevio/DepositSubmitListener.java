/*
 * Positive-button handler of the deposit dialog. It checks the typed amount against the given
 * bounds, then checks that a payment method has been chosen, and then starts a submit task with
 * the amount and the payment id. Each input problem is reported with a short toast, and no request
 * is sent.
 */
package id.pritevio;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

class DepositSubmitListener implements DialogInterface.OnClickListener {

    final DepositActivity activity;
    final EditText amountField;
    final int minAmount, maxAmount;

    DepositSubmitListener(DepositActivity activity, EditText amountField, int minAmount, int maxAmount) {
        this.activity = activity;
        this.amountField = amountField;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int amount;
        try {
            // Values outside the int range also throw here, so they get the same toast as text
            // that is not a number.
            amount = Integer.parseInt(amountField.getText().toString());
        } catch (NumberFormatException e) {
            // empty or non-numeric input counts as an invalid amount
            Toast.makeText(activity.getApplicationContext(), "Jumlah deposit tidak benar", Toast.LENGTH_SHORT).show();
            return;
        }

        // Both bounds are inclusive: with min 10000 and max 5000000, both 10000 and 5000000 pass,
        // and 9999 is rejected.
        if (amount < minAmount || amount > maxAmount) {
            Toast.makeText(activity.getApplicationContext(), "Jumlah deposit tidak benar", Toast.LENGTH_SHORT).show();
        } else if (activity.selectedPaymentIndex == 0) {
            Toast.makeText(activity.getApplicationContext(), "Silakan pilih metode pembayaran", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // index 0 of the spinner is the placeholder entry, payments start at 1
                JSONObject payment = activity.depositTerms.getJSONArray("payments").getJSONObject(activity.selectedPaymentIndex - 1);
                // The task receives the payment's id string, not its spinner position.
                activity.new DepositSubmitTask(amount, payment.getString("id")).execute();
            } catch (Exception ignored) {

            }
        }
    }
}
