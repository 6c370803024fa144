/*
 * Club member screen: a header bound to the User passed under "user" and four tabs, each backed by
 * a fragment shown in R.id.xfl_content. SelectableGroup reports selection changes; a selected
 * tab's fragment is created the first time with its own arguments and afterwards only shown, while
 * an unselected tab's fragment is hidden, so each tab keeps its fragment and state. onCreate reads
 * the user before bindActionBarViews, which needs it for the header, and selects "vip_party" only
 * after the listener is installed so the first fragment gets added.
 */
package com.lorvara.spotter.club;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.UserHolder2;
import com.lorvara.spotter.commonview.SelectableGroup;
import com.lorvara.spotter.controller.BaseActivity;
import com.lorvara.spotter.controller.BillSheetFragment;
import com.lorvara.spotter.controller.PartyVIPUserSheetFragment;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.util.CoordTransform;

public class ClubVIPActivity extends BaseActivity {

    UserHolder2 topBar;
    SelectableGroup tabs;

    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.ctrl_user_vip);

        user = getIntent().getParcelableExtra("user");

        bindActionBarViews();

        tabs.selectTab("vip_party");
    }

    @Override
    protected void bindActionBarViews() {

        findViewById(R.id.iv_back).setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                ClubVIPActivity.this.finish();
            }
        });

        topBar = new UserHolder2(findViewById(R.id.layout_top));
        // Passing null removes any click handler on the header image before the user is bound.
        topBar.imageView.setOnClickListener(null);
        topBar.bind(user, 0);

        tabs = new SelectableGroup();

        // Tab tags double as fragment tags, so the listener can find each tab's fragment with
        // findFragmentByTag.
        tabs.addTab("vip_party", findViewById(R.id.itv_party))
                .addTab("vip_member", findViewById(R.id.itv_member))
                .addTab("vip_message", findViewById(R.id.itv_message))
                .addTab("vip_order", findViewById(R.id.itv_bill));

        tabs.setOnSelectionListener(new SelectableGroup.OnSelectionListener() {

            @Override
            public void onTabSelected(String tag, View view) {

                // Elevation needs API 21, so older versions get no raised look; the selected tab
                // is lifted by 3dp converted to pixels and reset to 0 when unselected.
                if ( view != null && Build.VERSION.SDK_INT >= 21 ) {

                    view.setElevation( CoordTransform.dpToPx(3.0f, ClubVIPActivity.this) );
                }

                try {

                    FragmentManager fragmentManager = getSupportFragmentManager();

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    // Looking up by tag first reuses a fragment already in the manager, including
                    // one restored after recreation, instead of adding a second copy.
                    Fragment fragment = fragmentManager.findFragmentByTag( tag );

                    if (fragment == null) {

                        Bundle args = new Bundle();

                        // Each branch picks the fragment class and its arguments; the dataType,
                        // sheetType and subType values are passed through as they are for the
                        // fragment to read.
                        if ("vip_party".equals(tag)) {

                            fragment = Fragment.instantiate(ClubVIPActivity.this, VipPartySheetFragment.class.getName());

                            args.putInt("dataType", 124);
                            args.putInt("sheetType", 2);
                            args.putString("subType", "1");
                            args.putInt("bgColor", 0xffffffff);

                        } else if ("vip_member".equals(tag)) {

                            fragment = Fragment.instantiate(ClubVIPActivity.this, PartyVIPUserSheetFragment.class.getName());

                            args.putInt("dataType", 53);
                            args.putInt("sheetType", 12);
                            args.putString("subType", "1");
                            args.putInt("bgColor", 0xffffffff);

                        } else if ("vip_message".equals(tag)) {

                            fragment = Fragment.instantiate(ClubVIPActivity.this, PartyNoticeSheetFragment.class.getName());

                            args.putInt("bgColor", 0xffffffff);

                        } else if ("vip_order".equals(tag)) {

                            fragment = Fragment.instantiate(ClubVIPActivity.this, BillSheetFragment.class.getName());


                            args.putInt("dataType", 202);
                            args.putInt("bgColor", 0xffffffff);
                        }

                        fragment.setArguments(args);
                    }

                    // An added fragment is only shown again, while a new one is added under its
                    // tag with the open transition; hidden fragments are never removed here.
                    if (fragment.isAdded()) fragmentTransaction.show( fragment );
                    else {
                        fragmentTransaction.add(R.id.xfl_content, fragment, tag);
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    }

                    // commitAllowingStateLoss lets the switch go through even after the activity's
                    // state is saved, at the cost that such a change may not survive a restore.
                    // Exceptions are printed and that switch is skipped.
                    fragmentTransaction.commitAllowingStateLoss();

                } catch ( Exception e) {

                    e.printStackTrace();
                }

            }

            @Override
            public void onTabUnselected(String tag, View view) {

                if ( view != null && Build.VERSION.SDK_INT >= 21 ) {

                    view.setElevation( 0.0f );
                }

                try {

                    FragmentManager fragmentManager = getSupportFragmentManager();

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    Fragment fragment = fragmentManager.findFragmentByTag( tag );

                    // A tag with no added fragment still commits an empty transaction.
                    if (fragment != null && fragment.isAdded()) fragmentTransaction.hide( fragment );

                    fragmentTransaction.commitAllowingStateLoss();

                } catch ( Exception e) {

                    e.printStackTrace();
                }

            }
        });
    }

}
