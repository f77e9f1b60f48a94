/*
 * visit receives a matcher with a node, and the three report methods each pass a node and a
 * TagError at error, warning or notice level.
 */
package org.lordetia.tag;

import org.htmlcleaner.TagNode;
import org.lordetia.matcher.TagMatcher;

public interface TagIssueListener {
	void visit(TagMatcher matcher,TagNode tagNode);

	void reportError(boolean forChild, TagNode tagNode, TagError error);

	void reportWarning(boolean forChild, TagNode tagNode, TagError error);

	void reportNotice(boolean forChild, TagNode tagNode, TagError error);
}
