/*
 * Lets a screen register a callback for emoji picks from a panel it hosts.
 */
package com.hx.parenting.listener;

/**
 * 界面上的事件源（如表情面板）：把事件交给界面登记的回调
 */
public interface ActivityListener {

	void setEmojiPanelCallback(EmojiPanelCallback callback);

	/**
	 * 表情面板的回调
	 */
	interface EmojiPanelCallback {

		/**
		 * @param emoji 选中的表情
		 */
		void onEmojiSelected(String emoji);
	}
}
