package org.lordetia.matcher;

import org.htmlcleaner.TagNode;

/**
 * Selects the tag nodes a validation rule applies to.
 */
public interface TagMatcher {
	/**
	 * judge whether the {@code tagNode} belongs to this TagMatcher
	 */
	boolean matches(TagNode tagNode);
}
