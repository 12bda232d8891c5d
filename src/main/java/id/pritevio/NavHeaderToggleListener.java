package id.pritevio;

import android.view.View;
import android.widget.ImageView;

import com.zeireload.app.R;

class NavHeaderToggleListener implements View.OnClickListener {
    final MainActivity mainActivity;
    final View headerView;
    
    NavHeaderToggleListener(MainActivity mainActivity, View headerView) {
        this.mainActivity = mainActivity;
        this.headerView = headerView;
    }
    
    @Override
    public void onClick(View view) {
        // Each click flips mainActivity.userMenuShown and sets the arrow to match: up when the flag
        // becomes true, down when it becomes false.
        boolean userMenuShown;
        ImageView iv;
        
        if (!mainActivity.userMenuShown) {
            mainActivity.userMenuShown = true;
            userMenuShown = true;
            // The arrow is looked up in the header passed in at construction, not the clicked view.
            iv = this.headerView.findViewById(R.id.navHeaderArrow);
            iv.setImageResource(R.drawable.ic_arrow_drop_up_white_24dp);
        } else {
            mainActivity.userMenuShown = false;
            userMenuShown = false;
            iv = this.headerView.findViewById(R.id.navHeaderArrow);
            iv.setImageResource(R.drawable.ic_arrow_drop_down_white_24dp);
        }
        
        // Called after the flip, so it always receives the new value.
        mainActivity.showUserMenu(userMenuShown);
    }
}
