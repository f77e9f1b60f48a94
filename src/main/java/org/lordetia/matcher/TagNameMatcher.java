/*
 * Matches a node when it is non-null and its name equals the given tag name ignoring case, so a
 * null node never matches.
 */
package org.lordetia.matcher;

import org.htmlcleaner.TagNode;

public class TagNameMatcher implements TagMatcher {
    private String tagName;
    /**
     * 仅用于匹配一类标签名
     *
     * @param tagName 标签元素的tag名名字，忽略大小写
     */
    public TagNameMatcher(String tagName) {
        this.tagName = tagName;
    }

    @Override
    public boolean matches(TagNode tagNode) {
        return tagNode != null && tagNode.getName().equalsIgnoreCase(tagName);
    }
}
