/*
 * Static photo-taking guide: onCreate sets the layout and title, the back button finishes the
 * activity, and onResume and onPause report page visibility to MobclickAgent. No code here adds
 * content beyond the layout.
 */
package com.brirono.idphoto.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brirono.idphoto.R;
import com.brirono.idphoto.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 照片拍摄指南
 */
public class PhotoGuideActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_guide);

        findViewById(R.id.rl_back).setOnClickListener(this);
        TextView tv_titile_name = findViewById(R.id.tv_titile_name);
        tv_titile_name.setText("照片拍摄指南");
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
        // Stays paired with the onPause call so the analytics session closes when the page leaves
        // view.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
