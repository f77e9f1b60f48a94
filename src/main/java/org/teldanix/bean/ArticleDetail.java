package org.teldanix.bean;

/**
 * An article of the portal (fastjson bean of ARTICLE_DETAIL_URL's reply).
 */
public class ArticleDetail {
	private String title;
	/**
	 * fastjson sets title and content through these setters; renaming a property changes the key
	 * it reads.
	 */
	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
