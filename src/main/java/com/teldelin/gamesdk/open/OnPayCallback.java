package com.teldelin.gamesdk.open;

/**
 * 订单处理监听器
 *
 */
public interface OnPayCallback {
	/**
	 *
	 * @param payResult 支付结果
	 */
	public void callback(int payResult);
}
