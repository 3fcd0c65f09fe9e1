/*
 * Stand-in for Umeng's share service (social SDK's UMSocialService): there is no WeChat, QQ or Sina
 * app here. postShare prints the content it hands to the platform ("[share stand-in] ..."). WeChat
 * answers as it does on a phone: it starts the app's callback entry (the manifest's
 * *.wxapi.WXEntryActivity, a WXCallbackActivity), which passes the answer back through
 * onWXResponse; QQ and Sina answer at once on the main looper. The listener gets 200 on success.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

public class UMSocialService {
    private static final int SUCCESS = 200;
    private static final int FAILED = 40000;
    private static SHARE_MEDIA wxPlatform;
    private static SnsPostListener wxListener;
    private String content = "";

    UMSocialService() {
    }

    public void setShareContent(String content) {
        this.content = content;
    }

    public void postShare(Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
        listener.onStart();
        System.out.println("[share stand-in] " + platform + ": " + content);
        if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            String entry = wxEntry(context);
            if (entry != null) {
                wxPlatform = platform;
                wxListener = listener;
                Intent intent = new Intent().setClassName(context, entry).putExtra("errCode", 0);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return;
            }
        }
        final int code = platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.SINA ? SUCCESS : FAILED;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, code);
            }
        });
    }

    /** WeChat's answer as the callback entry received it (errCode 0: shared). */
    public static void onWXResponse(int errCode) {
        SnsPostListener listener = wxListener;
        wxListener = null;
        if (listener != null) {
            listener.onComplete(wxPlatform, errCode == 0 ? SUCCESS : FAILED);
        }
    }

    private static String wxEntry(Context context) {
        try {
            ActivityInfo[] activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo a : activities) {
                if (a.name.endsWith(".wxapi.WXEntryActivity")) {
                    return a.name;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no entry: WeChat cannot answer
        }
        return null;
    }
}
