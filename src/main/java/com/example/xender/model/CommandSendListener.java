/*
 * Callback reporting whether sending a command string to the peer succeeded.
 */
package com.example.xender.model;

public interface CommandSendListener {
	public void sendCallBack(String cmd,boolean isSuccess);
}
