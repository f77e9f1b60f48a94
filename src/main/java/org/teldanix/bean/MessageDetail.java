/*
 * Plain holder for one message's id, title, date, author and body text, each read and written
 * through a getter and setter pair. The fields have no initial value, so every getter returns null
 * until its setter runs.
 */
package org.teldanix.bean;

public class MessageDetail {

    /**
     * Unlike the beans that start with empty strings, these fields default to null, so callers
     * must check for null before using them.
     */
    private String msgId;               //消息ID
    private String msgTitle;            //消息标题
    private String msgDate;             //消息日期
    private String msgAuthor;           //消息发布者
    private String msgContent;          //消息的正文内容

    public String getMsgAuthor() {

        return msgAuthor;
    }

    public String getMsgContent() {

        return msgContent;
    }

    public String getMsgDate() {

        return msgDate;
    }

    public String getMsgId() {

        return msgId;
    }

    public String getMsgTitle() {

        return msgTitle;
    }

    public void setMsgAuthor(String msgAuthor) {

        this.msgAuthor = msgAuthor;
    }

    public void setMsgContent(String msgContent) {

        this.msgContent = msgContent;
    }

    public void setMsgDate(String msgDate) {

        this.msgDate = msgDate;
    }

    public void setMsgId(String msgId) {

        this.msgId = msgId;
    }

    public void setMsgTitle(String msgTitle) {

        this.msgTitle = msgTitle;
    }

    @Override
    public String toString() {

        // Prints the five fields in declaration order. Any field that was never set appears as the
        // text "null".
        return "MessageDetail [msgId=" + msgId + ", msgTitle=" + msgTitle + ", msgDate=" + msgDate + ", msgAuthor=" +
                msgAuthor + ", msgContent=" + msgContent + "]";
    }
}
