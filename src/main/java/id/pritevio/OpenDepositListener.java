/*
 * Click handler on MainActivity that starts DepositActivity with depositForm set to true, which
 * makes DepositActivity load the deposit terms and open its form on creation.
 */
package id.pritevio;

import android.content.Intent;
import android.view.View;

class OpenDepositListener implements View.OnClickListener {
    final MainActivity mainActivity;
    
    OpenDepositListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
    
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(mainActivity, DepositActivity.class);
        intent.putExtra("depositForm", true);
        mainActivity.startActivity(intent);
    }
}
