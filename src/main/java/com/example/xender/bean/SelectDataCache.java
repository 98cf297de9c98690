/*
 * sendNames and sendPaths are parallel lists: index i in each describes the same pick, so they
 * must be added to and cleared together.
 */
package com.example.xender.bean;

import java.util.ArrayList;

/**
 * The names and paths picked in the sort tab, kept index by index for the next send.
 */
public class SelectDataCache {
	public ArrayList<String> sendNames = new ArrayList<String>();
	public ArrayList<String> sendPaths = new ArrayList<String>();

	public void clearSendCache() {
		sendNames.clear();
		sendPaths.clear();
	}

	/**
	 * The cache holds only the send lists, so this empties the same two.
	 */
	public void clearAllCache() {
		clearSendCache();
	}
}
