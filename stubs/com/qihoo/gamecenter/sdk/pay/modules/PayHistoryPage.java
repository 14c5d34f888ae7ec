/*
 * Stand-in: the billing service's pay history page (code 2091). With no billing service there is
 * no history of its own: it opens the game-center web page named after it, like the other pages.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import com.qihoo.gamecenter.sdk.support.center.GameCenterPage;

public class PayHistoryPage extends GameCenterPage {
}
