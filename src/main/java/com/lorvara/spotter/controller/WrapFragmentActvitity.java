/*
 * Hosts a single fragment chosen by class name from the launching intent, passes the intent's
 * argsJson string to it as an argument, and shows the intent's title and top-right text in the
 * action bar views. A handler registered under the activity's hash code finishes the activity on
 * message 4298. On message 4110 with a matching object, it requests the camera permission;
 * onDestroy unregisters the handler with the same key. The result of permission request 4110
 * either shows a denial dialog or broadcasts message 4104. Top-edge touches go to the fragment's
 * scrollToTop when it is a ScrollableFragment.
 */
package com.lorvara.spotter.controller;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.dialog.MessageDialog;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.StringUtil;

public class WrapFragmentActvitity extends BaseActivity {

    Handler handler;
    String rightActivityName;
    /**
     * Stays null when instantiation fails, in which case top-edge touches do nothing.
     */
    Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ctrl_frame);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 4298:
                        finish();
                        break;
                    case 4110:
                        // The camera request is made only when msg.obj equals this exact string;
                        // any other object is ignored.
                        if ("PartyHolderOfUser_Partner".equals(msg.obj)) {
                            DeviceUtils.requestPermissions(WrapFragmentActvitity.this,
                                    4110, Manifest.permission.CAMERA);
                        }
                        break;
                }
            }
        };
        // Keyed by hashCode, the same key onDestroy uses to unregister.
        HandlerRegistry.register(handler, hashCode());
        bindActionBarViews();

        Intent intent = getIntent();
        String fragmentName = intent.getStringExtra("fragmentName");
        String argsJson = intent.getStringExtra("argsJson");
        String title = intent.getStringExtra("title");
        String topRight = intent.getStringExtra("topRight");
        // Either view may be null, in which case its text is skipped; a missing extra sets empty
        // text.
        if(titleView != null) {
            titleView.setText(title);
        }
        if(rightView != null) {
            rightView.setText(topRight);
        }
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction mTrans = fm.beginTransaction();
            // Fragment.instantiate creates the class by name, so a null or unknown fragmentName
            // throws; the exception is caught below and the frame stays empty.
            fragment = Fragment.instantiate(this, fragmentName);
            Bundle bdn = new Bundle();
            bdn.putString("argsJson", argsJson);
            // The arguments are set before the transaction commits, while the fragment is not yet
            // attached.
            fragment.setArguments(bdn);

            mTrans.replace(R.id.layout_contents, fragment, fragmentName);
            mTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // commitAllowingStateLoss commits even if the activity state has already been saved.
            mTrans.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(rightView != null && StringUtil.isNotEmpty(this.rightActivityName)) {
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The class is resolved by name at click time; any lookup or start failure
                        // is swallowed.
                        Intent intent = new Intent(v.getContext(), Class.forName(WrapFragmentActvitity.this.rightActivityName));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public void onTopEdgeTouched() {
        if(fragment != null && fragment instanceof ScrollableFragment) {
            ((ScrollableFragment) fragment).scrollToTop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HandlerRegistry.unregister(hashCode());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any single denial counts as denied. An empty grantResults array (an interrupted request)
        // is ignored.
        if (grantResults.length == 0)
            return;
        boolean isGranted = true;
        // Stops at the first entry that is not granted.
        for (int i = 0; i < grantResults.length; ++i) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
                break;
            }
        }
        if (!isGranted) {
            MessageDialog dlgMessage = new MessageDialog(this);
            // Only request 4110 shows a dialog on denial, and other codes are ignored; a failure
            // to show the dialog is swallowed.
            switch (requestCode) {
                case 4110:
                    dlgMessage.setMessage("\u626b\u63cf\u6d3b\u52a8\u7b7e\u5230\u7801\u9700\u8981\u83b7\u53d6\u76f8\u673a\u6743\u9650");
                    try {
                        dlgMessage.show();
                    } catch (Exception e) {
                    }
                    return;
            }
        } else {
            switch (requestCode) {
                case 4110:
                    // A granted camera request is announced by broadcasting message 4104 through
                    // HandlerRegistry.
                    HandlerRegistry.broadcastEmpty(4104);
                    break;
            }
        }
    }

}
