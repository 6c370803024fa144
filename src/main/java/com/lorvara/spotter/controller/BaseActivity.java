/*
 * Base screen for activities: it counts live screens, exposes the application object under several
 * field names and sizes a custom action bar, saving that height to the application or reading it
 * back. It inflates the bar's view, paints it with getActionBarColor and installs it in the
 * ActionBar. A GestureHandler receives every touch through dispatchTouchEvent and calls
 * onTopEdgeTouched for taps near the top. Subclasses call bindActionBarViews or initViews after
 * onCreate to wire the back button, title and right-hand text.
 */
package com.lorvara.spotter.controller;

import android.app.ActionBar;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.GestureHandler;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.HandlerRegistry;

/**
 * 带自定义ActionBar的Activity基类
 */

public abstract class BaseActivity extends me.imid.swipebacklayout.lib.app.SwipeBackActivity {
    protected ImageView backButton;
    protected TextView titleView;
    protected TextView rightView;
    protected View actionBarView;

    protected ActionBar actionBar;
    protected LocoApplication application;
    // the names the subclasses use for application
    protected LocoApplication app, locoApp, context, dataCenter, dataCache, appData, photoSelection;
    protected TextView doneButton; // the bar's right-hand text, as screens that call initViews name it
    protected int actionBarSize;
    /**
     * Shared by every BaseActivity instance, so it counts live screens across the whole app rather
     * than per class.
     */
    public static int instanceCount = 0; //统计当前存在的基于BaseActivity的界面数量（onCreate加一，onDestroy减一）
    /**
     * Holds the count before this screen was added, so the first live screen gets 0 and a second
     * one stacked on it gets 1.
     */
    public int index;

    GestureHandler gestureTracker;

    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        index = instanceCount;
        instanceCount ++;
        // Sends message 4296 to registered handlers with the new live count as its first argument.
        HandlerRegistry.broadcastWithArgs(4296, instanceCount, 0);
        this.application = (LocoApplication)this.getApplication();
        // Every alias holds the same application object, so any of these fields can be used
        // interchangeably.
        app = locoApp = context = dataCenter = dataCache = appData = photoSelection = application;
        this.actionBar = this.getActionBar();
        if(actionBar != null) {
            this.actionBar.setDisplayShowHomeEnabled(false);
            this.actionBar.setDisplayShowTitleEnabled(false);
        }
        //navibar size
        TypedValue typedValue = new TypedValue();
        // If the theme has no actionBarSize, actionBarSize stays 0 and the else branch below uses
        // the height saved earlier.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true))
        {
            actionBarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }
        // For example, a 56dp attribute on a density-3 screen gives 168 px, which is saved so
        // screens whose theme does not define the attribute can reuse it.
        if(actionBarSize > 0) {
            this.application.setNavibarHeight(actionBarSize);
        }
        else {
            actionBarSize = this.application.getNavibarHeight();
        }

        //create action bar view
        if(this.actionBar != null) {
            // createActionBarView may return null after an OutOfMemoryError, in which case no
            // custom view is installed.
            this.actionBarView = createActionBarView();
            if(this.actionBarView != null) {
                this.actionBarView.setBackgroundColor(getActionBarColor());
                this.actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT|Gravity.CENTER_VERTICAL));
                this.actionBar.setDisplayShowCustomEnabled(true);
            }
        }

        //init gestureTracker，所有子类默认绑定了顶部边缘点击的事件
        gestureTracker = new GestureHandler()
                .setTapListener(new GestureHandler.TapListener() {
                    @Override
                    public void onTap(double x, double y) {
                        // The status bar height is subtracted so the 45dp band starts below it.
                        // With a 72 px status bar at density 3, a tap at y=150 gives 78, which is
                        // under 135, so the hook fires.
                        if(y-DeviceUtils.getStatusBarHeight(BaseActivity.this) < CoordTransform.dpToPx(45, BaseActivity.this)) {
                            onTopEdgeTouched();
                        }
                    }
                });
    }

    @Override
    public void setContentView(int layoutResID) {
        // Any Exception here finishes the activity, while an OutOfMemoryError is caught and the
        // screen continues without content.
        try {
            super.setContentView(layoutResID);
        }
        catch(OutOfMemoryError e) {

        }
        catch(Exception e) {
            finish();
        }
    }

    protected View createActionBarView()
    {
        View v = null;
        try {
            v = this.getLayoutInflater().inflate(R.layout.action_bar_base, null);
        }
        catch(OutOfMemoryError e) {

        }
        return v;
    }

    protected int getActionBarColor()
    {
        return this.getResources().getColor(R.color.white);
    }

    protected void bindActionBarViews()
    {
        // Does nothing without a bar view, leaving backButton, titleView and rightView null.
        if(actionBarView == null) return;
        this.backButton = (ImageView)actionBarView.findViewById(R.id.xivback);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If onBackPressed throws, the screen is finished directly instead.
                try {
                    onBackPressed();
                }
                catch(Exception e) {
                    BaseActivity.this.finish();
                }
            }
        });
        this.titleView = (TextView)actionBarView.findViewById(R.id.tv_title);
        this.rightView = (TextView)actionBarView.findViewById(R.id.tv_right);
    }

    /** Binds the bar's views; the right-hand text serves as the done button. */
    void initViews()
    {
        bindActionBarViews();
        // Takes rightView after binding, so it is null whenever bindActionBarViews returned early.
        doneButton = rightView;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // AUDIO_SERVICE 改从 ApplicationContext 获取
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                // Only the audio service is taken from the application context; every other
                // service comes from the wrapped base context.
                if (Context.AUDIO_SERVICE.equals(name))
                    return getApplicationContext().getSystemService(name);
                return super.getSystemService(name);
            }
        });
    }

    /**
     * Empty by default; subclasses override it to react to taps near the top edge.
     */
    public void onTopEdgeTouched()
    {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if(gestureTracker != null) {
            // The tracker sees each event first, but normal dispatch always follows, whatever the
            // tracker does.
            gestureTracker.onTouch(e);
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    protected void onDestroy() {
        instanceCount --;
        super.onDestroy();
    }
}
