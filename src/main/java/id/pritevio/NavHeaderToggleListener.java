package id.pritevio;

import android.view.View;
import android.widget.ImageView;

import com.zeireload.app.R;

class NavHeaderToggleListener implements View.OnClickListener {
    final MainActivity mainActivity;
    final View view;
    
    NavHeaderToggleListener(MainActivity mainActivity, View view) {
        this.mainActivity = mainActivity;
        this.view = view;
    }
    
    @Override
    public void onClick(View view) {
        // Each click flips mainActivity.isLoggedIn and sets the arrow to match: up when the flag
        // becomes true, down when it becomes false.
        boolean isLoggedIn;
        ImageView iv;
        
        if (!mainActivity.isLoggedIn) {
            mainActivity.isLoggedIn = true;
            isLoggedIn = true;
            // this.view is the header passed in at construction, not the clicked view, so the
            // arrow is looked up there.
            iv = this.view.findViewById(R.id.navHeaderArrow);
            iv.setImageResource(R.drawable.ic_arrow_drop_up_white_24dp);
        } else {
            mainActivity.isLoggedIn = false;
            isLoggedIn = false;
            iv = this.view.findViewById(R.id.navHeaderArrow);
            iv.setImageResource(R.drawable.ic_arrow_drop_down_white_24dp);
        }
        
        // Called after the flip, so it always receives the new value.
        mainActivity.setLoggedInMenu(isLoggedIn);
    }
}
