/*
 * Keeps contacts in a "friend" table of the database from UsrDBHelper, where the lookups address a
 * row by userId together with type, so one user can be stored once per type. Each method opens a
 * database, runs one statement and closes it again. Insert, update, delete and the existence check
 * work on the userId and type pair, while getFriend matches userId alone and getFriends lists
 * every row of one type.
 */
package org.teldanix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.teldanix.bean.Friend;

public class FriendDao {
    private UsrDBHelper helper;
    private SQLiteDatabase db;
    private String name;

    public FriendDao(Context context, String name) {
        this.helper = new UsrDBHelper(context, name);
        this.name = name;
    }

    public String getName(){
        return this.name;
    }

    //新建某人
    public long insertFriend(Friend friend, String type){
        // type comes from the argument rather than friend.type. No duplicate check is made, so
        // isFriendExist can be called first. Returns the new row id, or -1 when the insert fails.
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userId", friend.id);
        values.put("userPic", friend.userPic);
        values.put("userNick", friend.userName);
        values.put("status", friend.status);
        values.put("userRange", friend.range);
        values.put("type", type);
        long num = db.insert("friend",null,values);
        db.close();
        return num;
    }

    //判断某人是否存在
    public boolean isFriendExist(String userId, String type){
        db = helper.getReadableDatabase();
        Cursor cursor = db.query("friend", null, "userId=? and type=?", new String[]{userId, type}, null, null, null);
        if (cursor.moveToNext()){
            cursor.close();
            db.close();
            return true;
        }else {
            cursor.close();
            db.close();
            return false;
        }
    }

    //查询好友
    public Friend getFriend(String userId){
        Friend friend = null;
        db = helper.getReadableDatabase();
        // Matches on userId only, so when the user is stored under several types the first row
        // returned is used and its type is copied into friend; the method returns null when no row
        // matches.
        Cursor cursor = db.query("friend",null,"userId=?",new String[]{userId},null,null,null);
        if (cursor.moveToNext()){
            friend = new Friend();
            friend.id = userId;
            friend.userPic = cursor.getString(cursor.getColumnIndex("userPic"));
            friend.userName = cursor.getString(cursor.getColumnIndex("userNick"));
            friend.status = cursor.getString(cursor.getColumnIndex("status"));
            friend.range = cursor.getString(cursor.getColumnIndex("userRange"));
            friend.type = cursor.getString(cursor.getColumnIndex("type"));
            if (StringUtils.isNotBlank(friend.range)){
                // userRange is the comma-separated range split into parts, e.g. "a,b" gives two
                // entries; left unset when StringUtils.isNotBlank rejects the range.
                friend.userRange = friend.range.split(",");
            }

        }
        cursor.close();
        db.close();

        return friend;
    }

    //查询某种类型的好友
    public ArrayList getFriends(String type){
        db = helper.getReadableDatabase();
        // type is copied from the argument instead of the column, since every returned row matched
        // it; the list is empty when no row has this type.
        Cursor cursor = db.query("friend", null, "type=?", new String[]{type}, null, null, null);
        Friend user;
        ArrayList<Friend> friends = new ArrayList<>();
        while (cursor.moveToNext()){
            user = new Friend();
            user.id = cursor.getString(cursor.getColumnIndex("userId"));
            user.userPic = cursor.getString(cursor.getColumnIndex("userPic"));
            user.userName = cursor.getString(cursor.getColumnIndex("userNick"));
            user.status = cursor.getString(cursor.getColumnIndex("status"));
            user.range = cursor.getString(cursor.getColumnIndex("userRange"));
            user.type = type;
            // Same split as in getFriend: a blank range leaves userRange unset.
            if (StringUtils.isNotBlank(user.range)){
                user.userRange = user.range.split(",");
            }
            friends.add(user);
        }
        cursor.close();
        db.close();
        return friends;
    }

    //更新某人
    public int updateFriend(String oldUserId, Friend friend, String type){
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userPic", friend.userPic);
        values.put("userNick", friend.userName);
        values.put("status", friend.status);
        values.put("userRange", friend.range);
        values.put("type", type);

        // oldUserId and type select the row. userId itself is never rewritten and type is written
        // back with the value it was matched on, so only picture, nick, status and range change.
        // Returns the updated row count.
        int num = db.update("friend", values, "userId=? and type=?", new String[]{oldUserId, type});
        db.close();
        return num;
    }

    //删除某人
    public int delFriend(String userId, String type){
        db = helper.getWritableDatabase();
        // Deletes only the row stored under this type; returns the number of rows removed.
        int num = db.delete("friend","userId=? and type=?",new String[]{userId, type});
        db.close();
        return num;
    }

}
