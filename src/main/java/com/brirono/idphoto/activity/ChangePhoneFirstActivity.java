/*
 * First step of changing the phone number. It shows the current number from the "phone" extra and,
 * on complete, starts ChangePhoneSecondActivity with the same number under request 21. When that
 * step reports 210, this screen returns 120 to its caller and closes, passing success up the chain
 * to AccountSecurityActivity.
 */
package com.brirono.idphoto.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.idphoto.R;
import com.brirono.idphoto.base.BaseActivity;
import com.brirono.idphoto.utils.PublicUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改手机号第一步
 */

public class ChangePhoneFirstActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ChangePhoneFirstActivity.class.getSimpleName();
    private Context mContext;
    private String phone;//手机号
    private TextView tv_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_first);
        mContext = ChangePhoneFirstActivity.this;
        initView();
    }
    private void initView() {
        Intent intent = getIntent();
        // May be null if the caller passed no extra; tv_phone then keeps its layout text, and null
        // is forwarded to the next step.
        phone = intent.getStringExtra("phone");
        RelativeLayout rl_back = findViewById(R.id.rl_back);
        TextView tv_titile_name = findViewById(R.id.tv_titile_name);
        tv_titile_name.setText(R.string.change_phone_num);
        tv_phone = findViewById(R.id.tv_phone);
        if (!PublicUtils.isEmpty(phone)) {
            tv_phone.setText(phone);
        }
        Button complete = findViewById(R.id.complete);
        //设置监听
        rl_back.setOnClickListener(this);
        complete.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.complete://下一步
                Intent intent = new Intent(mContext, ChangePhoneSecondActivity.class);
                intent.putExtra("phone",phone);
                // Nothing is validated here, because the number only prefills the second step.
                startActivityForResult(intent,21);
                break;
        }
    }
    /**
     * 友盟统计
     */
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user leaving step two with back, leaves this screen open.
        if (requestCode == 21) {
            if (resultCode == 210) {
                setResult(120);
                finish();
            }
        }
    }
}
