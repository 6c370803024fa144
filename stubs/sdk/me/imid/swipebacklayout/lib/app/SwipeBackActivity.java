// Stand-in for SwipeBackLayout's SwipeBackActivity: the activity base without the swipe-to-close edge, which no caller uses.
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;

public abstract class SwipeBackActivity extends FragmentActivity {
}
