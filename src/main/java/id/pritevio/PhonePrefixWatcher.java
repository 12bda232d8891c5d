package id.pritevio;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Refills the provider spinner in OrderActivity from the phone number being typed.
 */
class PhonePrefixWatcher implements TextWatcher {

    final OrderActivity orderActivity;

    PhonePrefixWatcher(OrderActivity orderActivity) {
        this.orderActivity = orderActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        String phoneNumber = charSequence.toString();
        // prefixMatched makes matching run once each time the 4-character mark is crossed. Typing
        // "0812" matches, a fifth digit does nothing, an edit that starts within the first four
        // characters (such as a pasted number) matches again, and deleting back to 3 characters
        // refills the spinner without a prefix match.
        if (phoneNumber.length() >= 4) {
            if (!this.orderActivity.prefixMatched || start < 4) {
                this.orderActivity.prefixMatched = true;
                if (orderActivity.validators.length() > 0) {
                    ArrayList<String> providerIds = new ArrayList<>();
                    try {
                        for (int i = 0; i < orderActivity.validators.length(); ++i) {
                            JSONObject jsonObject = orderActivity.validators.getJSONObject(i);
                            // The first and last characters of each "regex" string are dropped
                            // before compiling. find() matches anywhere in the number unless the
                            // pattern is anchored.
                            Pattern pattern = Pattern.compile(jsonObject.getString("regex").substring(1, jsonObject.getString("regex").length()-1));
                            Matcher matcher = pattern.matcher(phoneNumber);
                            if (matcher.find()) {
                                JSONArray operatorIds = jsonObject.getJSONArray("operator");
                                for (int j = 0; j < operatorIds.length(); ++j) {
                                    providerIds.add(operatorIds.getString(j));
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Provider ids collected before the error are still passed on.
                        Toast.makeText(orderActivity.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    this.orderActivity.populateProviders(providerIds);
                } else {
                    this.orderActivity.populateProviders(new ArrayList<String>());
                }
            }
        } else if (this.orderActivity.prefixMatched) {
            this.orderActivity.prefixMatched = false;
            this.orderActivity.populateProviders(new ArrayList<String>());
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {}
}
