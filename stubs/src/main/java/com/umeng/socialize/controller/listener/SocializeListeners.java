/*
 * Stand-in for Umeng's share listeners (social SDK's SocializeListeners): the share result listener.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;

public final class SocializeListeners {

    private SocializeListeners() {
    }

    public interface SnsPostListener {
        void onStart();

        /** eCode is 200 when the platform took the share. */
        void onComplete(SHARE_MEDIA platform, int eCode);
    }
}
