/*
 * Stand-in for Umeng's WXCallbackActivity, the activity WeChat calls back after a share: it passes
 * WeChat's answer (the "errCode" extra, 0 = shared) to the share service stand-in and finishes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.controller.UMSocialService;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMSocialService.onWXResponse(getIntent().getIntExtra("errCode", -1));
        finish();
    }
}
