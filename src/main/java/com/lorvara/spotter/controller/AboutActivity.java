/*
 * Shows the About screen: a fixed list of release notes in a vertical RecyclerView, and a policy
 * line with two tappable links. onCreate builds the adapter first, then calls bindActionBarViews,
 * which attaches that adapter to the list and builds the link text. Only after that does onCreate
 * fill the adapter with data. A touch listener on the back button dims it while pressed and closes
 * the screen when the finger lifts.
 */
package com.lorvara.spotter.controller;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.ClickableAdapter;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.HolderType;
import com.lorvara.spotter.datacenter.VersionInfo;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends BaseActivity {

    RecyclerView recyclerView;
    ClickableAdapter adapter;
    List<VersionInfo> releaseNotes;
    TextView policyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.ctrl_about);

        // The adapter must exist before bindActionBarViews runs, because that method passes it to
        // recyclerView.setAdapter; creating it later would attach null.
        adapter = new ClickableAdapter(this, HolderType.Version);

        bindActionBarViews();

        // This uses backButton, which bindActionBarViews already touches, so it runs after that
        // call.
        setupCloseTouch();

        // The notes are hardcoded, newest first, which is the order they appear in the list. Each
        // description puts one bullet line per "\n"-separated segment.
        releaseNotes = new ArrayList<>();
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.setVersion("3.2.0");
        versionInfo.setExtra("2017/09/5");
        versionInfo.setDescription("·故事和活动支持GIF和视频\n·VIP用户更多功能\n·活动相关商品购买");
        releaseNotes.add(versionInfo);

        versionInfo = new VersionInfo();
        versionInfo.setVersion("3.1.0");
        versionInfo.setExtra("2017/07/17");
        versionInfo.setDescription("·活动功能优化\n·支持android7.0+");
        releaseNotes.add(versionInfo);

        versionInfo = new VersionInfo();
        versionInfo.setVersion("3.0.0");
        versionInfo.setExtra("2017/05/03");
        versionInfo.setDescription("·活动和约伴频道全新上线\n·故事频道改版\n·个人中心改版");
        releaseNotes.add(versionInfo);

        versionInfo = new VersionInfo();
        versionInfo.setVersion("2.3.2");
        versionInfo.setExtra("2017/01/25");
        versionInfo.setDescription("·新增动态天气效果");
        releaseNotes.add(versionInfo);

        versionInfo = new VersionInfo();
        versionInfo.setVersion("2.3");
        versionInfo.setExtra("2016/12/30");
        versionInfo.setDescription("·支持手机验证码登录\n·支持手机号绑定\n·新增帖子音效选项\n·新增动态故事预览");
        releaseNotes.add(versionInfo);

        versionInfo = new VersionInfo();
        versionInfo.setVersion("2.2");
        versionInfo.setExtra("2016/12/6");
        versionInfo.setDescription("·帖子可以分享\n·优化用户体验");
        releaseNotes.add(versionInfo);

        versionInfo = new VersionInfo();
        versionInfo.setVersion("2.1");
        versionInfo.setExtra("2016/10/15");
        versionInfo.setDescription("·全新的心情特效\n·私信升级");
        releaseNotes.add(versionInfo);

        versionInfo = new VersionInfo();
        versionInfo.setVersion("2.0");
        versionInfo.setExtra("2016/07/01");
        versionInfo.setDescription("·允许不带地点信息图片限时发布\n·界面风格升级\n·用户中心升级\n·用户之间可以发私信");
        releaseNotes.add(versionInfo);

        // The RecyclerView already holds this adapter, so notifyDataSetChanged is what makes the
        // eight entries appear.
        adapter.setData(releaseNotes);
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void bindActionBarViews() {
        // backButton and titleView are inherited and used right after super returns.
        super.bindActionBarViews();
        backButton.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.menu_about));
        recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The final text is policy0 as plain text, then policy1 as a link, then policy2 as plain
        // text, then policy3 as a link, joined with append in that order.
        policyText = (TextView)findViewById(R.id.xtvPolicy);
        policyText.setText(getString(R.string.policy0));
        String policy1 = getString(R.string.policy1);
        SpannableString link1 = new SpannableString(policy1);
        // The span covers the whole policy1 string. A tap opens TBSWebViewActivity with a title
        // and a bundled terms asset URI.
        link1.setSpan(new ClickableSpan() {//实现点击文字改变样式并响应事件
            @Override
            public void onClick(View widget) {

                Intent intent = new Intent(AboutActivity.this, TBSWebViewActivity.class);
                intent.putExtra("title", getString(R.string.policy1));
                intent.putExtra("uri", "file:///android_asset/termsofservice.html");
                AboutActivity.this.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super keeps the default link colour, and the underline is then forced on.
                super.updateDrawState(ds);
                ds.setUnderlineText(true);//下划线
            }
        },0,policy1.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        policyText.append(link1);
        policyText.append(getString(R.string.policy2));
        String policy3 = getString(R.string.policy3);
        SpannableString link2 = new SpannableString(policy3);
        // This is the same pattern as the first link, but it opens the privacy policy asset under
        // the policy3 title.
        link2.setSpan(new ClickableSpan() {//实现点击文字改变样式并响应事件
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(AboutActivity.this, TBSWebViewActivity.class);
                intent.putExtra("title", getString(R.string.policy3));
                intent.putExtra("uri", "file:///android_asset/privacypolicy.html");
                AboutActivity.this.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);//下划线
            }
        },0,policy3.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        policyText.append(link2);
        // A transparent highlight stops the tapped link from flashing a background colour.
        policyText.setHighlightColor(Color.TRANSPARENT);
        // Without LinkMovementMethod the TextView never sends taps to the ClickableSpan onClick
        // methods.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());//设置事件生效
    }

    /**
     * Pressing the button drops its alpha to 0.3. Cancel restores it without leaving. Only
     * ACTION_UP restores it and finishes the activity.
     */
    private void setupCloseTouch()
    {
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean processed = false;
                switch (event.getAction())
                {

                    case MotionEvent.ACTION_DOWN:
                        backButton.setAlpha(0.3f);

                        processed = true;
                        break;

                    case MotionEvent.ACTION_CANCEL: {
                        backButton.setAlpha(1.0f);

                        processed = true;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        backButton.setAlpha(1.0f);
                        AboutActivity.this.finish();

                        processed = true;
                        break;
                    }

                }

                // Returning true for ACTION_DOWN makes the button the touch target, so the later
                // UP or CANCEL event reaches it. Other actions, such as MOVE, return false.
                return processed;

            }
        });


    }


}
