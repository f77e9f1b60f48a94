/*
 * Parses JSON arrays into Record objects. initRecord fills resultList with one Record per element,
 * and initResultInfo reads only the first element into resultInfo. Both read the keys itemID,
 * title, content and publishDate with getString, so any missing key throws JSONException.
 */
package org.teldanix.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyItem {

    public String   resultType;
    public Record   resultInfo;
    public Record[] resultList;

    /**
     * Record is an inner (non-static) class, so it is created through a StudyItem instance.
     */
    public class Record {

        public String recordId;
        public String recordTitle;
        public String recordContent;
        public String recordDate;
    }

    public void initRecord(JSONArray recordArray) throws JSONException {

        int len = recordArray.length();
        // Each call replaces resultList. An empty array yields a zero-length array, not null.
        resultList = new Record[len];
        for (int i = 0; i < len; i++) {

            Record rc = new Record();
            JSONObject json = recordArray.getJSONObject(i);
            // A missing key throws here and ends the loop, leaving resultList allocated with null
            // in this slot and every slot after it.
            rc.recordId = json.getString("itemID");
            rc.recordTitle = json.getString("title");
            rc.recordContent = json.getString("content");
            rc.recordDate = json.getString("publishDate");
            resultList[i] = rc;
        }
    }

    public void initResultInfo(JSONArray infoArray) throws JSONException {
        
        // resultInfo is replaced before element 0 is read. If the array is empty, getJSONObject(0)
        // throws and resultInfo is left as a Record with all fields null.
        resultInfo = new Record();
        JSONObject json = infoArray.getJSONObject(0);
        resultInfo.recordId = json.getString("itemID");
        resultInfo.recordTitle = json.getString("title");
        resultInfo.recordContent = json.getString("content");
        resultInfo.recordDate = json.getString("publishDate");
        
    }

}
