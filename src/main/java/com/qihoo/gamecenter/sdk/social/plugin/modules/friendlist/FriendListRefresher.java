/*
 * Sets CloseUtils.lastSyncTime back to 0, so the next friend list fetch syncs again.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import com.qihoo.gamecenter.sdk.social.plugin.util.CloseUtils;

public class FriendListRefresher {

    /** 清掉上次同步时间，下次取好友列表时重新同步 */
    public static void refresh() {
        CloseUtils.lastSyncTime = 0;
    }
}
