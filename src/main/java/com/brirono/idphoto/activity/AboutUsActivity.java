/*
 * Shows a static about screen: onCreate fills the title bar, the app name from resources and a
 * version line from PublicUtils.getVersion. The back button finishes the activity, and onResume
 * and onPause forward to MobclickAgent so analytics follows the screen's visibility.
 */
package com.brirono.idphoto.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brirono.idphoto.R;
import com.brirono.idphoto.base.BaseActivity;
import com.brirono.idphoto.utils.PublicUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        findViewById(R.id.rl_back).setOnClickListener(this);
        TextView tv_titile_name = findViewById(R.id.tv_titile_name);
        tv_titile_name.setText("关于我们");

        TextView tv_app_name = findViewById(R.id.tv_app_name);
        TextView tv_version = findViewById(R.id.tv_version);
        tv_app_name.setText(R.string.app_name);
        // The version is read once at creation and put after a fixed label, so it is not refreshed
        // while the screen is open.
        tv_version.setText("版本 " + PublicUtils.getVersion(this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_back) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stays paired with the onPause call below; together they open and close the analytics
        // session for this page.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
