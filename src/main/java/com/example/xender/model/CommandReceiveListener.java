/*
 * Callback through which ServerManager's socket threads deliver received or error command strings.
 */
package com.example.xender.model;

public interface CommandReceiveListener {
	public void handleReceiveCmd(String cmd);
}
