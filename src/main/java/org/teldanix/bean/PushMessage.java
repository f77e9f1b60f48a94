/*
 * Holds a push message's type id, date, author, level and push text behind getter and setter
 * pairs, and prints all five in toString.
 */
package org.teldanix.bean;

public class PushMessage {

    /**
     * Each field starts as an empty string, so getters return "" until a setter runs. A setter can
     * still store null.
     */
    private String msgTypeId = "";
    private String msgDate   = "";
    private String msgAuthor = "";
    private String msgLevel  = "";
    private String msgPush   = "";

    public String getMsgAuthor() {

        return msgAuthor;
    }

    public String getMsgDate() {

        return msgDate;
    }

    public String getMsgLevel() {

        return msgLevel;
    }

    public String getMsgPush() {

        return msgPush;
    }

    public String getMsgTypeId() {

        return msgTypeId;
    }

    public void setMsgAuthor(String msgAuthor) {

        this.msgAuthor = msgAuthor;
    }

    public void setMsgDate(String msgDate) {

        this.msgDate = msgDate;
    }

    public void setMsgLevel(String msgLevel) {

        this.msgLevel = msgLevel;
    }

    public void setMsgPush(String msgPush) {

        this.msgPush = msgPush;
    }

    public void setMsgTypeId(String msgTypeId) {

        this.msgTypeId = msgTypeId;
    }

    @Override
    public String toString() {

        // Prints the fields in declaration order. A value stored as null shows up as "null".
        return "PushMessage [msgTypeId=" + msgTypeId + ", msgDate=" + msgDate + ", msgAuthor=" + msgAuthor + ", msgLevel=" + msgLevel + ", msgPush=" +
                msgPush + "]";
    }
}
