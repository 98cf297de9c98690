/*
 * Plain public fields with no checks; ip and name stay null and iconIndex stays 0 until they are
 * filled.
 */
package com.example.xender.bean;

/**
 * The peer announced in the "ip_" handshake: its address, name and avatar index.
 */
public class User {
	public String ip;
	public String name;
	public int iconIndex;
}
