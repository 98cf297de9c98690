package com.talvifen.media.ad.bean;

import java.util.List;

/**
 * 搜索关键字信息 (one entry of the server's "searchs" list).
 */
public class SearchInfo {
	private List<String> keyWords;
	private String searchURL;
	private int searchCount;

	public void setKeyWords(List<String> keyWords) {
		this.keyWords = keyWords;
	}

	public void setSearchURL(String searchURL) {
		this.searchURL = searchURL;
	}

	public void setSearchCount(int searchCount) {
		this.searchCount = searchCount;
	}
}
