/*
 * Hosts a single SheetFragment and fills its settings from two sources. Subclass hooks in onSetup
 * run first, then the launching intent fills any field still unset. loadIntentArgs packs the
 * settings into the fragment's arguments and hands the listener fields to it through setters. It
 * then commits it into layout_contents under a tag built from dataType, sheetType and subType, and
 * getSheetFragment finds it again by that tag.
 */
package com.lorvara.spotter.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.R;

public class SheetActivity extends BaseActivity {
    protected int dataType;
    /**
     * Starts at -1 so that, unless onSetup sets a positive value, loadIntentArgs reads it from the
     * intent.
     */
    protected int sheetType = -1;
    protected int itemViewType;
    /**
     * Set by loadIntentArgs; getSheetFragment depends on it, so it is null before that method
     * runs.
     */
    String fragmentTag;
    protected int dividerHeight;
    /**
     * These listeners reach the fragment through setters, not through the arguments bundle, so a
     * subclass must assign them in onSetup to have them used.
     */
    protected SheetFragment.RequestFactory requestFactory;
    protected SheetFragment.LayoutManagerProvider layoutManagerProvider;
    protected SheetFragment.MessageListener messageListener;
    protected SheetFragment.ResultListener resultListener;
    protected BaseViewHolder.ClickListener itemClickListener;
    protected int bgColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        bindActionBarViews();
        // onSetup runs before loadIntentArgs so values a subclass sets win. The intent only fills
        // fields still unset.
        onSetup();
        loadIntentArgs();
    }

    public void initContentView() {
        setContentView(R.layout.ctrl_frame);
    }

    public void loadIntentArgs() {
        Intent intent = getIntent();
        // A value of 0 or less counts as unset, so the intent can fill it. With no extra it falls
        // back to -1.
        if (dataType <= 0)
            dataType = intent.getIntExtra("dataType", -1);
        if (sheetType <= 0)
            sheetType = intent.getIntExtra("sheetType", -1);

        // subType is always taken from the intent; no field holds it before this point.
        String subType = intent.getStringExtra("subType");
        if (itemViewType <= 0)
            itemViewType = intent.getIntExtra("itemViewType", 0);
        if (dividerHeight <= 0)
            dividerHeight = intent.getIntExtra("dividerHeight", 0);
        // Any opaque colour has its top bit set and is a negative int, so only 0 counts as unset
        // here and the intent value is read.
        if (bgColor == 0)
            bgColor = intent.getIntExtra("bgColor", 0xffeeeeee);
        String argsJson = intent.getStringExtra("argsJson");
        try {
            // Building and committing are wrapped together, so any failure here is printed and no
            // fragment is added.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            SheetFragment sheetFragment = createFragment();
            sheetFragment.setItemClickListener(itemClickListener);
            sheetFragment.setRequestFactory(requestFactory);
            sheetFragment.setLayoutManagerProvider(layoutManagerProvider);
            sheetFragment.setMessageListener(messageListener);
            sheetFragment.setResultListener(resultListener);
            Bundle args = new Bundle();
            args.putInt("dataType", dataType);
            args.putInt("sheetType", sheetType);
            args.putString("subType", subType);
            args.putInt("itemViewType", itemViewType);
            args.putInt("bgColor", bgColor);
            args.putInt("dividerHeight", dividerHeight);
            args.putString("argsJson", argsJson);
            // Subclasses may add or change arguments here before the fragment receives them.
            onPrepareFragment(args);
            sheetFragment.setArguments(args);
            // For example, dataType 124, sheetType 2 and a null subType give the tag
            // "Sheet124@2@null".
            fragmentTag = "Sheet" + dataType + "@" + sheetType + "@" + subType;
            ft.replace(R.id.layout_contents, sheetFragment, fragmentTag);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Commits even if the activity state was already saved, accepting that this
            // transaction may be lost on restore.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onPrepareFragment(Bundle bundle) {

    }

    @Override
    protected void bindActionBarViews() {
        super.bindActionBarViews();
    }

    /**
     * Hook run before the intent is read; fields set here take precedence over the intent's
     * values.
     */
    protected void onSetup() {

    }

    /**
     * Subclasses can return a SheetFragment subclass; it still receives the same setters and
     * arguments.
     */
    protected SheetFragment createFragment() {
        return new SheetFragment();
    }

    public SheetFragment getSheetFragment() {
        return (SheetFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }

    @Override
    public void onTopEdgeTouched() {
        // Assumes the fragment was committed under fragmentTag; if the lookup finds nothing, this
        // call throws NullPointerException.
        getSheetFragment().scrollToTop();
    }
}
