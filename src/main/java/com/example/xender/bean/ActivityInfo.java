/*
 * Holds only an id, which stays 0 until it is assigned.
 */
package com.example.xender.bean;

/**
 * A row of the activity list, known by its id.
 */
public class ActivityInfo {
	private int id;

	public int getId() {
		return id;
	}
}
