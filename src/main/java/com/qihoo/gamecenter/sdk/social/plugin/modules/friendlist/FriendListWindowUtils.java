/*
 * True only for a non-null window whose decor view is attached and visible along with all of its
 * ancestors.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.view.Window;

public class FriendListWindowUtils {

    /** 窗口正在显示时才能显示好友列表 */
    public static boolean canShow(Window win) {
        return win != null && win.getDecorView().isShown();
    }
}
