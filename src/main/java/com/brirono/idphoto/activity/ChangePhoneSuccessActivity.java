/*
 * Confirms a phone-number change: onCreate reads the stored phone from the "UserInfor" preferences
 * and shows it under a label. The back button and the finish button both close the screen.
 * Lifecycle hooks forward to MobclickAgent for page analytics.
 */
package com.brirono.idphoto.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brirono.idphoto.R;
import com.brirono.idphoto.base.BaseActivity;
import com.brirono.idphoto.utils.SharedPrefUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改手机号成功（新号码已由上一页存入 UserInfor）
 */
public class ChangePhoneSuccessActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_success);

        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.bt_finish).setOnClickListener(this);
        TextView tv_titile_name = findViewById(R.id.tv_titile_name);
        tv_titile_name.setText(R.string.change_phone_num);

        // The empty-string default means that with no stored number the label ends right after the
        // colon rather than showing "null".
        String phone = new SharedPrefUtil(this, "UserInfor").getString("phone", "");
        TextView tv_phone = findViewById(R.id.tv_phone);
        tv_phone.setText("当前手机号：" + phone);
    }

    @Override
    public void onClick(View v) {
        // 返回和完成都关闭本页
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
