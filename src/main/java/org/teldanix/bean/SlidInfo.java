/*
 * Serializable bean for one channel node whose items list holds child nodes of the same type, so a
 * channel tree nests to any depth. A node whose items were never set keeps null there, so code
 * walking the tree meets null as well as empty lists.
 */
package org.teldanix.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A channel of the portal's tree and its sub-channels (fastjson bean of TREE_CONTENT_URL's reply).
 */
public class SlidInfo implements Serializable {
	private int id;
	private String title;
	private String type;
	private String url;
	private String imgUrl;
	private List<SlidInfo> items;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public List<SlidInfo> getItems() {
		return items;
	}

	public void setItems(List<SlidInfo> items) {
		this.items = items;
	}
}
