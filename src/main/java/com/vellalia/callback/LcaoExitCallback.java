package com.vellalia.callback;

/**
 * 玩家选择退出游戏，由游戏实现
 */
public interface LcaoExitCallback {
	void Exit();
}
