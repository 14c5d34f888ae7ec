/*
 * The flag is private and has no setter, so isEnabled always returns true.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

/**
 * 好友列表浮窗的开关，默认开启
 */
public class FriendListConfig {

    private static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }
}
