/*
 * Parsers for self-test data: test and question lists from JSON into caller-supplied lists, a test
 * rule from XML into an AnsRule, and a scored result from JSON into a caller-supplied AnsResult.
 * The JSON methods throw JSONException to the caller, while the XML parser catches every exception
 * and signals the handler.
 */
package org.teldanix.unknow.parser;

import android.os.Handler;
import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.AnsDetails;
import org.teldanix.bean.AnsItem;
import org.teldanix.bean.AnsOption;
import org.teldanix.bean.AnsQuestion;
import org.teldanix.bean.AnsResult;
import org.teldanix.bean.AnsRule;
import org.teldanix.bean.selftest.TestItem;
import org.teldanix.utils.WtLog;
import org.xmlpull.v1.XmlPullParser;

public class TestsParser {
   private static final String TAG="TestsParser";
   /**
    * Appends one TestItem per element of the "info" array; a response without a true "success"
    * adds nothing, and a missing required field throws partway, leaving earlier items in the list.
    */
   public static void parserTestList(String response,Handler handler,ArrayList inAl)throws JSONException{
       
       JSONObject json= new JSONObject(response);
       if(json.optBoolean("success")){
           JSONArray ja= json.getJSONArray("info");
           for(int i=0;i<ja.length();i++){
               JSONObject jo=(JSONObject)ja.get(i);
               TestItem tr=new TestItem();
               tr.setStartDate(jo.getString("startDate"));
               tr.setEndDate(jo.getString("endDate"));
               // The "score" field becomes the final score and "lastScore" becomes the score, so
               // the two names cross over.
               tr.setFinalScore(jo.getString("score"));
               tr.setScore(jo.getString("lastScore"));
               tr.setTitle(jo.getString("title"));
               tr.setTestID(jo.getString("testID"));
               tr.setTestResult(jo.optString("testResult"));
               inAl.add(tr);    
           }
           
       }
   
   }
   /**
    * Builds an AnsRule from a testrole XML stream: the testrole tag creates the object and each
    * known child tag sets one field from its text.
    */
   public static AnsRule parserRule(InputStream is,Handler handler){
       
       XmlPullParser xmlPullParser = Xml.newPullParser();
       AnsRule anr = null;
       try {
           xmlPullParser.setInput(is, "UTF-8");
           int type = xmlPullParser.getEventType();     
           while(type != XmlPullParser.END_DOCUMENT){
               switch(type){
               case XmlPullParser.START_TAG:
                   String tName=xmlPullParser.getName();
                   if(tName.equals("testrole")){
                       anr = new AnsRule();
                   }else if(xmlPullParser.getName().equals("localtest")){
                       String s = xmlPullParser.nextText();
                       anr.localtest = Boolean.valueOf(s);
                   }else if(xmlPullParser.getName().equals("scoreshownow")){
                       String s = xmlPullParser.nextText();
                       // Integer.valueOf throws NumberFormatException for non-numeric text, which
                       // the catch below turns into message 4 and a partly filled rule.
                       anr.scoreshownow = Integer.valueOf(s);
                   }else if(xmlPullParser.getName().equals("showanswer")){
                       String s = xmlPullParser.nextText();
                       anr.showanswer = s;
                   }else if(tName.equals("onanswerbuttonclick")){
                       String s=xmlPullParser.nextText();
                       anr.onanswerbuttonclick = s;
                   }else if(tName.equals("showpointsofknowledge")){
                       String s=xmlPullParser.nextText();
                       anr.showpointsofknowledge = Boolean.valueOf(s);
                   }
                   break;
               case XmlPullParser.END_TAG:
                   // Each end tag the loop reaches logs the rule so far; if testrole has not been
                   // seen yet the rule is null and the catch below runs.
                   Log.e("SelfTestParser",anr.toString());
                   break;
               default:
                   break;
               }
               type=xmlPullParser.next();
           }   
       } catch (Exception e) {
           // On any failure the handler receives what=4 and the method returns the rule built so
           // far, which is null if testrole was never seen.
           e.printStackTrace();
           handler.sendEmptyMessage(4);
       
       }
       return anr;

   }
   /**
    * Appends one AnsItem per "info" entry, only when "success" is true; most fields use opt
    * getters, so absent keys become 0, an empty string, or NaN for the score.
    */
   public static void parserAnsList(String response,Handler handler,ArrayList inAl) throws JSONException{
       WtLog.d("自测", "------parserAnsList");
       JSONObject json= new JSONObject(response);
       if(json.optBoolean("success")){
           JSONArray ja= json.getJSONArray("info");
           for(int i=0;i<ja.length();i++){
               JSONObject jo=ja.getJSONObject(i);
               AnsItem anm= new AnsItem();
               anm.index=jo.optInt("index");
               anm.questionId=jo.optString("id");
               anm.title=jo.optString("title");
               anm.type=jo.optString("type");
               anm.correctOption=jo.optString("answer");
               anm.solution=jo.optString("note");
               anm.score=(float)jo.optDouble("score");
               // The "question" value is itself a JSON array encoded as a string, so it is parsed
               // a second time to get the options.
               String choice=jo.getString("question");
               WtLog.d(TAG, choice);
               JSONArray jarray= new JSONArray(choice);
               for(int j=0;j<jarray.length();j++){
                   JSONObject optionO =(JSONObject) jarray.get(j);
                   AnsOption anm_op= new AnsOption();
                   anm_op.content= optionO.getString("content");
                   // Each option's id comes from its "index" key, and options are added to the
                   // item's list in array order.
                   anm_op.id=optionO.getString("index");
                   anm.options.add(anm_op);
               }
               inAl.add(anm);
           }
       }
   }
   /**
    * Fills the given AnsResult and returns that same object; every field is required, so any
    * missing key throws JSONException with the result partly filled.
    */
   public static AnsResult parserResult(String response,AnsResult inAnsResult,Handler handler) throws JSONException
   {
      JSONObject json=new JSONObject(response);
      inAnsResult.allowshowanswer=json.getBoolean("allowshowanswer");
      inAnsResult.currentScore=json.getInt("currentScore");
      inAnsResult.maxScore=json.getInt("maxScore");
      inAnsResult.title=json.getString("title");
      inAnsResult.position=json.getString("position");
      ArrayList<AnsDetails> details= new ArrayList<AnsDetails>();     
      // The empty list is attached before the loop, so details added below are already visible
      // through the result; questions are linked to each detail the same way.
      inAnsResult.setPoint(details);
      JSONArray detailArray=json.getJSONArray("details");
      for(int i=0;i<detailArray.length();i++){
          AnsDetails aDetail= new AnsDetails();
          JSONObject jo= (JSONObject)detailArray.get(i);
          aDetail.loreTitle=jo.getString("loreTitle");
          JSONArray qJa = jo.getJSONArray("questions");
          ArrayList<AnsQuestion> qList= new ArrayList<AnsQuestion>();
          aDetail.setQuestions(qList);
          for(int j=0;j<qJa.length();j++){
              AnsQuestion ansQuestion= new AnsQuestion();
              JSONObject questionJson= (JSONObject)qJa.get(j);
              ansQuestion.correctOption=questionJson.getString("correctOption");
              ansQuestion.correctness=questionJson.getInt("correctness");
              ansQuestion.questionIndex=questionJson.getInt("questionIndex");
              ansQuestion.solution=questionJson.getString("solution");
              ansQuestion.userOption=questionJson.getString("userOption");
              qList.add(ansQuestion);
          }
          details.add(aDetail);
      }
      return inAnsResult;
   }
   
   
}
