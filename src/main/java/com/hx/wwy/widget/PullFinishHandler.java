/*
 * Ignores what a message holds. Any message it receives calls refreshFinish or loadmoreFinish with
 * the result fixed at construction, on the handler's looper thread.
 */
package com.hx.wwy.widget;

import android.os.Handler;
import android.os.Message;

/**
 * 收起下拉刷新（或上拉加载）的提示：消息到达时把结果交给PullToRefreshLayout
 */
public class PullFinishHandler extends Handler {

	private final PullToRefreshLayout layout;
	private final boolean loadMore;
	private final int result;

	/**
	 * @param loadMore true时收起上拉加载，否则收起下拉刷新
	 * @param result PullToRefreshLayout.SUCCEED 或 FAIL
	 */
	public PullFinishHandler(PullToRefreshLayout layout, boolean loadMore, int result) {
		this.layout = layout;
		this.loadMore = loadMore;
		this.result = result;
	}

	@Override
	public void handleMessage(Message msg) {
		if (loadMore) {
			layout.loadmoreFinish(result);
		} else {
			layout.refreshFinish(result);
		}
	}
}
