/*
 * Serializable question record with string fields that start empty, plus image data.
 * initImageArray takes a JSON array of image objects and fills an ImageData list and three
 * parallel URL arrays, all with one entry per element. Index i in each array comes from element i,
 * so the same position refers to the same image in every collection.
 */
package org.teldanix.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Question implements Serializable {

    public String        id               = "";
    public String        title = "";
    public String        body             = "";
    public String        keyword          = "";
    public String        publishDate      = "";
    public String        courseId         = "";
    public String        submituserId     = "";
    public String        submituserName   = "";
    public String        submituserType   = "";
    public String        siteCode         = "";
    public String        lastReplyDate    = "";
    public String        lastReplyUserName= "";
    public String        lastReplyUserId  = "";
    public String        replyCount       = "";
    public String        teacherReplyCount   = "";
    public String        teacherRecommendCount= "";
    public String        groupId          = "";
    public String        userPic          = "";
    public String        type             = "";
    /**
     * The existing note marks this as a teacher-side field. Like the other strings, it starts
     * empty.
     */
    public String        answers          = "";         //教师端
    public boolean       isCollect        = false;
    /**
     * Raw list that holds ImageData items once initImageArray runs. It is null before that, as are
     * the three arrays below.
     */
    public ArrayList     images;
    /**
     * originalUrls, smallSquareUrls and smallScaleUrls are parallel to images and always have the
     * array's length after initImageArray.
     */
    public String[]      originalUrls;
    public String[]      smallSquareUrls;
    public String[]      smallScaleUrls;
    public String        imgArray         = "";
   

    public void initImageArray(JSONArray array) throws JSONException{
        
        // Every call replaces the list and all three arrays, so images from an earlier call are
        // discarded rather than merged.
        images = new ArrayList();
        int length = array.length();
        originalUrls = new String[length];
        smallSquareUrls = new String[length];
        smallScaleUrls = new String[length];
        int len = array.length();
        for(int i=0;i<len;i++){
            
            ImageData item = new ImageData();
            // getJSONObject throws JSONException when an element is not an object. optString
            // returns "" for a missing key, so an image lacking a key still gets an entry.
            JSONObject json = array.getJSONObject(i);
            item.originalUrl      = json.optString("originalImage");
            // The key mapping crosses over: "squareImage" goes into smallScaleUrl and "smallImage"
            // goes into smallSquareUrl. The arrays copy the item fields, so smallScaleUrls ends up
            // holding the squareImage values.
            item.smallScaleUrl      = json.optString("squareImage");
            item.smallSquareUrl      = json.optString("smallImage");
            images.add(item);
            originalUrls[i]  = item.originalUrl;
            smallScaleUrls[i]  = item.smallScaleUrl;
            smallSquareUrls[i]  = item.smallSquareUrl;

        }
        
    }



}
