/*
 * Stand-in for the Easemob chat SDK's connection listener. EMChatManager calls onConnected after a
 * login and onDisConnected("conflict") when the account signs in elsewhere.
 */
package com.easemob.chat;

public interface ConnectionListener {

	void onConnected();

	void onConnecting(String progress);

	void onDisConnected(String errorString);

	void onReConnected();

	void onReConnecting();
}
