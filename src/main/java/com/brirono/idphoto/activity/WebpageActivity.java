/*
 * Shows a web page in a WebView: the title comes from the "titlename" extra and the address from
 * the extra named by urlKey(), so a subclass such as AgreementActivity only changes that key.
 * JavaScript is enabled, and a plain WebViewClient keeps link navigation inside the view.
 */
package com.brirono.idphoto.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.idphoto.R;
import com.brirono.idphoto.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 网页（标题来自 titlename，地址来自 urlKey() 给出的 extra）
 */
public class WebpageActivity extends BaseActivity implements View.OnClickListener {

    // 地址所在的 extra 名称，AgreementActivity 改为 xy_url
    protected String urlKey() {
        return "urls";
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        Intent intent = getIntent();

        RelativeLayout rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);

        TextView tv_titile_name = findViewById(R.id.tv_titile_name);
        tv_titile_name.setText(intent.getStringExtra("titlename"));

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, following a link would hand the page to an external browser.
        webView.setWebViewClient(new WebViewClient());

        String url = intent.getStringExtra(urlKey());
        // If the extra is missing, the WebView stays blank instead of loadUrl being called with
        // null.
        if (url != null) {
            webView.loadUrl(url);
        }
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
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
