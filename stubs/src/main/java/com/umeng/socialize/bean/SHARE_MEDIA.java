/*
 * Stand-in for Umeng's share platforms (social SDK's SHARE_MEDIA): the four the share board offers.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, SINA
}
