/*
 * Serializable description of one APK to download. JsonUtil fills name and url, and ApkDownLoader
 * sets path to the saved file.
 */
package com.example.xender.update;

import java.io.Serializable;

public class ApkInfo implements Serializable{
	private static final long serialVersionUID = -5358801308867815111L;
	public String packageName;
	public String name;
	public String url;
	public int Id;
	public String path;
	
	@Override
	public String toString() {
		return "ApkInfo [name=" + name + ", url=" + url + ", Id=" + Id
				+ ", path=" + path + "]";
	}
}
