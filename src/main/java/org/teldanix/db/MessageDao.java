/*
 * Caches MessageInfo objects in the "message" table of the UsrDBHelper database for the given
 * name, keyed by msgid, with read state stored as isread 1 or 0. Most public methods open a handle
 * from the helper, do one piece of work and close it, and the db field just holds the latest
 * handle. insertValues turns one MessageInfo into a row and serves both insert and inserdAll,
 * which reuses one handle for a whole list. Reads turn rows back into MessageInfo objects, id
 * lists, content strings, counts or read flags. Each update method rewrites a different set of
 * columns for rows that match a msgid.
 */
package org.teldanix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.teldanix.bean.MessageDetail;
import org.teldanix.bean.MessageInfo;
import org.teldanix.utils.WtLog;

public class MessageDao {
    private UsrDBHelper helper;
    private SQLiteDatabase db;
    private String name;

    public MessageDao(Context context, String name) {
        helper = new UsrDBHelper(context, name);
        this.name = name;
    }

    /**
     * Writes every column on a handle the caller opened and will close, with isRead stored as 1 or
     * 0. It returns the new row id, or -1 on failure. There is no msgid check, so inserting one
     * message twice gives two rows.
     */
    private long insertValues(SQLiteDatabase db2, MessageInfo info) {
        long ret = 0;
        ContentValues values = new ContentValues();
        values.put("msgid", info.id);
        values.put("msgtitle", info.title);
        values.put("msgdate", info.date);
        values.put("msgauthor", info.author);
        values.put("msgcontent", info.content);
        values.put("msgtype", info.typeId);
        values.put("msgtop", info.msgTop);
        values.put("isread", info.isRead ? 1 : 0);
        ret = db2.insert("message", null, values);
        return ret;
    }

    /**
     * Empties the whole message table, for every type.
     */
    public void deletAll() {
        db = helper.getWritableDatabase();
        db.delete("message", null, null);
        db.close();
    }

    /**
     * Returns the number of rows removed, 0 when the id is not stored.
     */
    public int deleteMsg(String msgId) {
        int ret = 0;
        db = helper.getWritableDatabase();
        String where = "msgid=?";
        String[] whereArgs = new String[]{msgId};
        ret = db.delete("message", where, whereArgs);
        db.close();
        return ret;
    }

    /**
     * Returns all messages of this type as MessageInfo, ordered by _id descending. For rows
     * inserted 5, 6, 7, the list reads 7, 6, 5, newest inserted first. Column positions are looked
     * up by name for each row.
     */
    public ArrayList getAllMessageByType(String msgType) {
        db = helper.getReadableDatabase();
        Cursor cs = db.query("message", null, "msgtype=?",
                new String[]{msgType}, null, null, "_id desc", null);
        ArrayList dataList = new ArrayList();
        while (cs.moveToNext()) {
            MessageInfo info = new MessageInfo();
            int msgidindex = cs.getColumnIndex("msgid");
            String msgid = cs.getString(msgidindex);
            int msgtitleindex = cs.getColumnIndex("msgtitle");
            String msgtitle = cs.getString(msgtitleindex);
            int msgdateindex = cs.getColumnIndex("msgdate");
            String msgdate = cs.getString(msgdateindex);
            int msgauthorindex = cs.getColumnIndex("msgauthor");
            String msgauthor = cs.getString(msgauthorindex);
            int msgcontentindex = cs.getColumnIndex("msgcontent");
            String msgcontent = cs.getString(msgcontentindex);
            int isreadindex = cs.getColumnIndex("isread");
            int isread = cs.getInt(isreadindex);
            int msgtopindex = cs.getColumnIndex("msgtop");
            String msgtop = cs.getString(msgtopindex);
            int msgTypeindex = cs.getColumnIndex("msgtype");
            String msgtid = cs.getString(msgTypeindex);

            info.id = msgid;
            info.title = msgtitle;
            info.date = msgdate;
            info.author = msgauthor;
            info.content = msgcontent;
            info.typeId = msgtid;
            info.msgTop = msgtop;
            // An isread value other than 1 or 0 leaves isRead at whatever the new MessageInfo
            // holds.
            if (isread == 1) {
                info.isRead = true;
            } else if (isread == 0) {
                info.isRead = false;
            }
            dataList.add(info);
        }
        cs.close();
        db.close();
        return dataList;
    }

    /**
     * Returns the msgid of every row of this type, or an empty list when there are none.
     */
    public ArrayList getAllMessageIds(String msgType) {
        String msgId = "";
        ArrayList msgIds = new ArrayList();
        db = helper.getReadableDatabase();
        Cursor cursor = db.query("message", new String[]{"msgid"}, "msgtype=?",
                new String[]{msgType}, null, null, null);
        while (cursor.moveToNext()) {
            int index = cursor.getColumnIndex("msgid");
            msgId = cursor.getString(index);
            msgIds.add(msgId);
        }
        cursor.close();
        db.close();
        return msgIds;
    }

    /**
     * Counts rows of every type by fetching all of them and reading the cursor's count.
     */
    public int getCount() {
        int totalNum = 0;
        db = helper.getReadableDatabase();
        Cursor cursor = db.query("message", null, null, null, null, null, null);
        totalNum = cursor.getCount();
        cursor.close();
        return totalNum;
    }

    /**
     * Returns content of the first row with this id, or null when none exists.
     */
    public String getMsgContent(String msgId) {
        String msgContent = null;
        db = helper.getWritableDatabase();
        Cursor cursor = db.query("message", new String[]{"msgcontent"}, "msgid=?", new String[]{msgId}, null, null, null);
        if (cursor.moveToNext()) {
            msgContent = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return msgContent;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Counts rows with isread 0 across all types and logs the count.
     */
    public int getUnReadNum() {
        int unReadNum = 0;
        db = helper.getReadableDatabase();
        Cursor cs = db.query("message", null, "isread=?", new String[]{"0"},
                null, null, null);
        unReadNum = cs.getCount();
        WtLog.e("!@#", "count--" + unReadNum);
        cs.close();
        db.close();
        return unReadNum;
    }

    /**
     * Same unread count, limited to one msgtype.
     */
    public int getUnReadNum(String msgType) {
        int unReadNum = 0;
        db = helper.getReadableDatabase();
        Cursor cs = db.query("message", null, "isread=? and msgtype=?", new String[]{"0", msgType},
                null, null, null);
        unReadNum = cs.getCount();
        cs.close();
        db.close();
        return unReadNum;
    }

    /**
     * Casts each element to MessageInfo and inserts it on one shared handle. No transaction is
     * opened, so each row is committed on its own.
     */
    public void inserdAll(List msgList) {
        db = helper.getWritableDatabase();
        for (Iterator iterator = msgList.iterator(); iterator.hasNext(); ) {
            MessageInfo info = (MessageInfo) iterator.next();
            insertValues(db, info);
        }
        db.close();
    }

    /**
     * Inserts one message; returns its row id, or -1 on failure.
     */
    public long insert(MessageInfo info) {
        long ret = 0;
        db = helper.getWritableDatabase();
        ret = insertValues(db, info);
        db.close();
        return ret;
    }

    /**
     * True when any row carries this msgid.
     */
    public boolean isMessageExist(String msgId) {
        boolean isExistMsg = false;
        db = helper.getWritableDatabase();
        Cursor c = db.query("message", null, "msgid=?", new String[]{msgId}, null, null, null);
        if (c.moveToNext()) {
            isExistMsg = true;
        }
        c.close();
        db.close();
        return isExistMsg;
    }

    /**
     * Returns false both when the message is absent and when it is unread. An isread other than 0
     * or 1 also gives false.
     */
    public boolean isMessageRead(String msgId) {
        boolean isRead = false;
        db = helper.getWritableDatabase();
        Cursor c = db.query("message", new String[]{"isread"}, "msgid=?", new String[]{msgId},
                null, null, null);
        if (c.moveToNext()) {
            int index = c.getInt(0);
            if (index == 1) {
                isRead = true;
            } else if (index == 0) {
                isRead = false;
            }
        }
        c.close();
        db.close();
        return isRead;
    }

    /**
     * Writes only when StringUtils.isNotBlank(info.id) is true; otherwise nothing changes and 0 is returned. Rewrites
     * every column, including read state, of rows matching the id.
     */
    public int update(MessageInfo info) {
        int ret = 0;
        db = helper.getWritableDatabase();
        if (StringUtils.isNotBlank(info.id)) {
            ContentValues values = new ContentValues();
            values.put("msgid", info.id);
            values.put("msgtitle", info.title);
            values.put("msgdate", info.date);
            values.put("msgauthor", info.author);
            values.put("msgcontent", info.content);
            values.put("msgtype", info.typeId);
            values.put("msgtop", info.msgTop);
            if (info.isRead) {
                values.put("isread", 1);
            } else {
                values.put("isread", 0);
            }
            String whereClause = "msgid=?";
            String[] whereArgs = new String[]{info.id};
            ret = db.update("message", values, whereClause, whereArgs);
        }
        db.close();
        return ret;
    }

    /**
     * Sets read state from the flag and overwrites title, date, author and content for the
     * detail's msgid. msgtype and msgtop keep their values. Returns the number of rows changed.
     */
    public int updateMessageInfo(MessageDetail msgDetail, boolean isRead) {
        int ret = 0;
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (isRead) {
            values.put("isread", 1);
        } else {
            values.put("isread", 0);
        }
        values.put("msgtitle", msgDetail.getMsgTitle());
        values.put("msgdate", msgDetail.getMsgDate());
        values.put("msgauthor", msgDetail.getMsgAuthor());
        values.put("msgcontent", msgDetail.getMsgContent());
        String whereClause = "msgid=?";
        String[] whereArgs = new String[]{msgDetail.getMsgId()};
        ret = db.update("message", values, whereClause, whereArgs);
        db.close();
        return ret;
    }

    /**
     * Refreshes only title, date, author and content, so read state, type and top flag keep their
     * values. Returns 0 when the id is not stored.
     */
    public int updateMessageInfo(MessageInfo msgInfo) {
        int ret = 0;
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("msgtitle", msgInfo.title);
        values.put("msgdate", msgInfo.date);
        values.put("msgauthor", msgInfo.author);
        values.put("msgcontent", msgInfo.content);

        String whereClause = "msgid=?";
        String[] whereArgs = new String[]{msgInfo.id};
        ret = db.update("message", values, whereClause, whereArgs);
        db.close();
        return ret;
    }

    /**
     * Same as the one-argument version, but also sets isread from the flag instead of from
     * msgInfo.isRead.
     */
    public int updateMessageInfo(MessageInfo msgInfo, boolean isRead) {
        int ret = 0;
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (isRead) {
            values.put("isread", 1);
        } else {
            values.put("isread", 0);
        }
        values.put("msgtitle", msgInfo.title);
        values.put("msgdate", msgInfo.date);
        values.put("msgauthor", msgInfo.author);
        values.put("msgcontent", msgInfo.content);
        String whereClause = "msgid=?";
        String[] whereArgs = new String[]{msgInfo.id};
        ret = db.update("message", values, whereClause, whereArgs);
        db.close();
        return ret;
    }

    /**
     * Changes only isread; returns the number of rows with this id.
     */
    public int updateReadStatus(String msgId, boolean isRead) {
        int ret = 0;
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (isRead) {
            values.put("isread", 1);
        } else {
            values.put("isread", 0);
        }
        String whereClause = "msgid=?";
        String[] whereArgs = new String[]{msgId};
        ret = db.update("message", values, whereClause, whereArgs);
        db.close();
        return ret;
    }
}
