package org.teldanix.bean;

import java.util.ArrayList;

/**
 * A page of a channel's articles (fastjson bean of ARTICLE_LIST_URL's reply).
 */
public class Arricles {
	/**
	 * Null until fastjson or setItems fills it; getItems returns this same list.
	 */
	private ArrayList<ArticleDesc> items;

	public ArrayList<ArticleDesc> getItems() {
		return items;
	}

	public void setItems(ArrayList<ArticleDesc> items) {
		this.items = items;
	}
}
