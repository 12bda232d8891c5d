/*
 * Handles a tap on a product row by reading the entry at the same position in
 * MainActivity.products and starting OrderActivity with its id and nama as the productID and
 * productName extras.
 */
package id.pritevio;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONException;
import org.json.JSONObject;

class ProductClickListener implements AdapterView.OnItemClickListener {
    final MainActivity mainActivity;
    
    ProductClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String productID = "";
        String productName = "";
        
        try {
            JSONObject product = mainActivity.products.getJSONObject(position);
            productID = product.getString("id");
            productName = product.getString("nama");
        } catch (JSONException e) {
            // A missing entry or field only prints the stack trace; OrderActivity still starts,
            // with an empty string for each value that was not read.
            e.printStackTrace();
        }
        
        Intent intent = new Intent(mainActivity, OrderActivity.class);
        intent.putExtra("productID", productID);
        intent.putExtra("productName", productName);
        mainActivity.startActivity(intent);
    }
}
