/*
 * Shows the bundled privacy.html asset in a transparent WebView with JavaScript enabled, and
 * closes when the close button is pressed.
 */
package com.pelvodex.zyscqm;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

/** 隐私政策 **/
public class PrivacyActivity extends BaseActivity {
    public WebView webView;

    public Button closeButton;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.privacy);

        // 取得组件并设置
        webView=(WebView)findViewById(R.id.webView);

        closeButton = (Button)findViewById(R.id.closeButton);

        // 设置透明背景
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Zeroing the background drawable's alpha lets the layout behind show through the page.
        webView.getBackground().setAlpha(0);

        // 支持javascript
        webView.getSettings().setJavaScriptEnabled(true);
        // 加载资产文件
        webView.loadUrl("file:///android_asset/privacy.html");

        // Finishes the activity referenced by currentActivity.
        closeButton.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                PrivacyActivity.this.currentActivity.finish();
            }
        });
    }
}
