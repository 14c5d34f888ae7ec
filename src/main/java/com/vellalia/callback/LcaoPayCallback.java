package com.vellalia.callback;

/**
 * 支付结果，由游戏实现
 */
public interface LcaoPayCallback {
	void paySuccess(String orderId, String payCode);

	void payCancel();

	void payFaild(String msg);
}
