// Stand-in for GalleryFinal's PauseOnScrollListener (library not served by a registry): knows the
// activity of the gallery screen while it shows, and would be told to pause or resume image loads
// while a photo grid scrolls. The system's picker used here has no grid of ours, so neither is called.
package cn.finalteam.galleryfinal;

import android.app.Activity;

public abstract class PauseOnScrollListener {
    protected final boolean pauseOnScroll;
    protected final boolean pauseOnFling;
    Activity activity;

    public PauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    public Activity getActivity() {
        return activity;
    }

    public abstract void resume();

    public abstract void pause();
}
