package com.ff.oceanus.cs.net;

/**
 * FFCSAPI hands this callback unchanged to FFCSHttpUtil, which decides when each method is called.
 */
public interface FFCSCallBack {

	/**
	 * =====成功回调
	 * @param data
	 */
	void onSuccess(String data);
	
	/**
	 * =====错误回调
	 */
	void onError(String message);
}
