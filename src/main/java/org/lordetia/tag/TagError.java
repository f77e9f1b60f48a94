/*
 * Kinds of tag problem that a TagIssueListener receives as an error, warning or notice, from
 * missing or duplicated tags to unknown ones.
 */
package org.lordetia.tag;

public enum TagError {
    FatalTagMissing,
    /**
     * 被禁用标签
     */
    NotAllowedTag,
    /**
     * 不正确的父标签
     */
    RequiredParentMissing,
    /**
     * 非成对的标签
     */
    UnclosedTag,
    /**
     * 唯一标签出现多次
     */
    UniqueTagDuplicated,
    /**
     * 过期的标签
     */
    Deprecated,
    /**
     * 不允许该子标签
     */
    UnpermittedChild, 
    Unknown
}
