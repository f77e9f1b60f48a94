/*
 * Stores records with content, publish time, images, mentioned friends and comments as rows of a
 * "dynamic" table in a database obtained from UsrDBHelper, addressed by the dynamicId column. Each
 * public method opens a database from the helper, runs one insert, update, delete or query, closes
 * the database again and returns a row id, a row count or mapped Dynamic objects, so the db field
 * only holds the handle of the call in progress. Images, mentioned friends and comments are kept
 * as JSON array text in their columns. The read methods parse that text back into each Dynamic
 * through its init methods, and delComment rewrites the comments text in place.
 */
package org.teldanix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.Dynamic;

public class DynamicDao {
    private UsrDBHelper helper;
    private SQLiteDatabase db;
    private String name;

    /**
     * The name is handed to UsrDBHelper and kept so getName can report it.
     */
    public DynamicDao(Context context, String name){
        this.helper = new UsrDBHelper(context, name);
        this.name = name;
    }

    public String getName(){
        return this.name;
    }

    //新增某条动态
    public long insertDynamic(org.teldanix.bean.Dynamic dynamic){
        // Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails.
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("dynamicId", dynamic.id);
        values.put("userPic", dynamic.userPic);
        values.put("userId", dynamic.userId);
        values.put("userNick", dynamic.nick);
        values.put("content", dynamic.content);
        values.put("publishDate", dynamic.time);
        values.put("imgArray", dynamic.imgArray);
        values.put("toFriends", dynamic.toFriends);
        values.put("comments", dynamic.comments);
        // The boolean is stored as 1 or 0; the read methods map only 1 back to true, any other
        // value to false.
        if (dynamic.isCanDel){
            values.put("isCanDel", 1);
        }else {
            values.put("isCanDel", 0);
        }

        long num = db.insert("dynamic", null, values);
        db.close();
        return num;
    }

    //删除某条动态
    public int delDynamic(String dynamicId){
        db = helper.getWritableDatabase();
        int num = db.delete("dynamic", "dynamicId=?", new String[]{dynamicId});
        db.close();
        return num;
    }

    //更新某条动态
    public int updateDynamic(String dynamicId, org.teldanix.bean.Dynamic dynamic){
        // The row is chosen by the dynamicId argument, not dynamic.id, and the dynamicId column is
        // never rewritten; returns the count of updated rows, 0 when none match.
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userPic", dynamic.userPic);
        values.put("userNick", dynamic.nick);
        values.put("userId", dynamic.userId);
        values.put("content", dynamic.content);
        values.put("publishDate", dynamic.time);
        values.put("imgArray", dynamic.imgArray);
        values.put("toFriends", dynamic.toFriends);
        values.put("comments", dynamic.comments);
        if (dynamic.isCanDel){
            values.put("isCanDel", 1);
        }else {
            values.put("isCanDel", 0);
        }
        int num = db.update("dynamic", values, "dynamicId=?", new String[]{dynamicId});
        db.close();
        return num;
    }

    //删除某条评论
    public int delComment(String dynamicId, String comId) throws JSONException {
        int num = 0;
        db = helper.getWritableDatabase();
        // Only the first matching row is read. Its comments text is parsed as a JSON array, and a
        // JSONException is thrown if it is not one or if any entry lacks a comId string.
        Cursor cursor = db.query("dynamic", null, "dynamicId=?", new String[]{dynamicId}, null, null, null);
        if (cursor.moveToNext()){
            String commentsContent = cursor.getString(cursor.getColumnIndex("comments"));
            JSONArray oldComments = new JSONArray(commentsContent);
            JSONArray newComments = new JSONArray();
            // Every entry whose comId equals comId is dropped and the others keep their order:
            // [{comId:a},{comId:b}] with comId "b" leaves [{comId:a}]. comId must be non-null.
            for(int i=0; i<oldComments.length(); i++){
                JSONObject comment = oldComments.getJSONObject(i);
                if ( !comId.equals(comment.getString("comId")) ){
                    newComments.put(comment);
                }
            }
            ContentValues values = new ContentValues();
            values.put("comments", newComments.toString());
            // The filtered array replaces the comments column of every row with this dynamicId;
            // num stays 0 when the query found no row.
            num = db.update("dynamic", values, "dynamicId=?", new String[]{dynamicId});
        }

        cursor.close();
        db.close();

        return num;
    }

    //查询某条动态
    public org.teldanix.bean.Dynamic getDynamic(String dynamicId) throws JSONException {
        // Stays null and is returned as null when no row has this dynamicId.
        org.teldanix.bean.Dynamic dynamic = null;
        db = helper.getReadableDatabase();
        Cursor cursor = db.query("dynamic", null, "dynamicId=?", new String[]{dynamicId}, null, null, null);
        if (cursor.moveToNext()){
            dynamic = new org.teldanix.bean.Dynamic();
            dynamic.id = dynamicId;
            dynamic.userPic = cursor.getString(cursor.getColumnIndex("userPic"));
            dynamic.nick = cursor.getString(cursor.getColumnIndex("userNick"));
            dynamic.content = cursor.getString(cursor.getColumnIndex("content"));
            dynamic.userId = cursor.getString(cursor.getColumnIndex("userId"));
            dynamic.time = cursor.getString(cursor.getColumnIndex("publishDate"));
            dynamic.imgArray = cursor.getString(cursor.getColumnIndex("imgArray"));
            dynamic.toFriends = cursor.getString(cursor.getColumnIndex("toFriends"));
            int isCanDel = cursor.getInt(cursor.getColumnIndex("isCanDel"));
            if (isCanDel == 1){
                dynamic.isCanDel = true;
            }else {
                dynamic.isCanDel = false;
            }
            // The at-friends list and images are parsed only when StringUtils.isNotBlank accepts the text; comments
            // below are parsed unconditionally and must hold a valid JSON array.
            if (StringUtils.isNotBlank(dynamic.toFriends)){
                JSONArray atFriendArray = new JSONArray(dynamic.toFriends);
                dynamic.initAtFriend(atFriendArray);
            }
            if (StringUtils.isNotBlank(dynamic.imgArray)){
                JSONArray imgArray = new JSONArray(dynamic.imgArray);
                dynamic.initImageArray(imgArray);
            }
            dynamic.comments = cursor.getString(cursor.getColumnIndex("comments"));
            JSONArray comments = new JSONArray(dynamic.comments);
            dynamic.initComments(comments);
        }

        cursor.close();
        db.close();

        return dynamic;
    }

    //判断某条动态是否存在
    public boolean isDynamicExist(String dynamicId){
        // True when at least one row has the dynamicId; both branches close the cursor and the
        // database before returning.
        db = helper.getReadableDatabase();
        Cursor cursor = db.query("dynamic", null, "dynamicId=?", new String[]{dynamicId}, null, null, null);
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

    //查询所有动态
    public ArrayList getDynamics() throws JSONException {
        db = helper.getReadableDatabase();
        //降序方式获取前20条数据
        String TOP_NEWSREPORT = "SELECT * FROM dynamic ORDER BY publishDate DESC LIMIT 20";
        Cursor cursor = db.rawQuery(TOP_NEWSREPORT,null);
        org.teldanix.bean.Dynamic item;
        ArrayList<org.teldanix.bean.Dynamic> dynamics = new ArrayList<>();

        while (cursor.moveToNext()){
            item = new org.teldanix.bean.Dynamic();
            item.id = cursor.getString(cursor.getColumnIndex("dynamicId"));
            item.userPic = cursor.getString(cursor.getColumnIndex("userPic"));
            item.nick = cursor.getString(cursor.getColumnIndex("userNick"));
            item.userId = cursor.getString(cursor.getColumnIndex("userId"));
            item.content = cursor.getString(cursor.getColumnIndex("content"));
            item.time = cursor.getString(cursor.getColumnIndex("publishDate"));
            item.imgArray = cursor.getString(cursor.getColumnIndex("imgArray"));
            // As in getDynamic, images are parsed only when StringUtils.isNotBlank accepts the text.
            if (StringUtils.isNotBlank(item.imgArray)){
                JSONArray imgArray = new JSONArray(item.imgArray);
                item.initImageArray(imgArray);
            }
            item.toFriends = cursor.getString(cursor.getColumnIndex("toFriends"));
            if (StringUtils.isNotBlank(item.toFriends)){
                JSONArray atFriendArray = new JSONArray(item.toFriends);
                item.initAtFriend(atFriendArray);
            }
            // Comments are parsed without a blank check, so every row read here needs a valid JSON
            // array in its comments column or the whole call throws.
            item.comments = cursor.getString(cursor.getColumnIndex("comments"));
            JSONArray comments = new JSONArray(item.comments);
            item.initComments(comments);
            int isCanDel = cursor.getInt(cursor.getColumnIndex("isCanDel"));
            if (isCanDel == 1){
                item.isCanDel = true;
            }else {
                item.isCanDel = false;
            }


            dynamics.add(item);
        }

        cursor.close();
        db.close();

        return  dynamics;
    }

    //查询最新动态
    public String getNewDynamicTime(){
        db = helper.getReadableDatabase();
        // With LIMIT 1 the loop runs at most once; latestTime stays "" when the table has no rows.
        String TOP_NEWSREPORT = "SELECT * FROM dynamic ORDER BY publishDate DESC LIMIT 1";
        Cursor cursor = db.rawQuery(TOP_NEWSREPORT,null);
        String latestTime = "";
        while (cursor.moveToNext()){
            latestTime = cursor.getString(cursor.getColumnIndex("publishDate"));
        }

        cursor.close();
        db.close();
        return latestTime;
    }

    //查询数据库中所有动态个数
    public int getDynamicCount(){
        int count = 0;
        db = helper.getWritableDatabase();
        // Counts by stepping through every row of an unfiltered query, giving 0 for an empty
        // table.
        Cursor cursor = db.query("dynamic", null, null, null, null, null, null);
        while (cursor.moveToNext()){
            count++;
        }
        cursor.close();
        db.close();
        return count;
    }
}
