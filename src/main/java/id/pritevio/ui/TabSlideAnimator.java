/*
 * Tab change listener that slides the outgoing tab's content off one side and the incoming content
 * in from the other. It picks the direction by comparing the new tab index with the last one. It
 * keeps the last shown view and index as state, and every slide moves along x by one parent width.
 */
package id.pritevio.ui;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;

public class TabSlideAnimator implements TabHost.OnTabChangeListener
{
    private TabHost tabHost;
    /**
     * Starts at 0, so the first change is judged against tab 0 even if the host began on another
     * tab.
     */
    private int lastTabIndex;
    /**
     * Must hold the outgoing content when onTabChanged runs; it is seeded from the host here and
     * updated after each change.
     */
    private View currentView;

    public TabSlideAnimator(final TabHost tabHost) {
        this.tabHost = tabHost;
        this.currentView = tabHost.getCurrentView();
    }

    private Animation slideInFromLeft() {
        // Relative to the parent, x runs from one parent width to the left (-1.0) to its resting
        // place (0).
        final TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        this.applyTabAnimation(translateAnimation);
        return translateAnimation;
    }

    private Animation applyTabAnimation(final Animation animation) {
        // Changes and returns the same instance, so callers may ignore the result, as the slide
        // methods do.
        animation.setDuration(240L);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    private Animation slideInFromRight() {
        // Mirror of slideInFromLeft: it starts one parent width to the right (1.0) and ends at
        // rest.
        final TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        this.applyTabAnimation(translateAnimation);
        return translateAnimation;
    }

    private Animation slideOutToLeft() {
        final TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        this.applyTabAnimation(translateAnimation);
        return translateAnimation;
    }

    private Animation slideOutToRight() {
        final TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        this.applyTabAnimation(translateAnimation);
        return translateAnimation;
    }

    @Override
    public void onTabChanged(final String tabId) {
        final View newView = this.tabHost.getCurrentView();
        final Animation slideIn;
        // Moving to a higher index, for example from tab 0 to tab 2, slides the old view out to
        // the left and the new one in from the right; a lower or equal index takes the reverse
        // pair.
        if (this.tabHost.getCurrentTab() > this.lastTabIndex) {
            this.currentView.setAnimation(this.slideOutToLeft());
            slideIn = this.slideInFromRight();
        }
        else {
            this.currentView.setAnimation(this.slideOutToRight());
            slideIn = this.slideInFromLeft();
        }
        newView.setAnimation(slideIn);
        // Remembered so that the next change animates this view out.
        this.currentView = newView;
        this.lastTabIndex = this.tabHost.getCurrentTab();
    }
}
