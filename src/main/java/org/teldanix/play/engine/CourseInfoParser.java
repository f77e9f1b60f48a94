/*
 * Builds VideoInfo records that say where a course's video and slide resources live. getVideoInfo
 * reads video and screen elements from an XML stream, while getVideoInfoOld joins path pieces
 * taken from a course string. getCourseRootPath computes the course folder in the same way as
 * getVideoInfoOld.
 */
package org.teldanix.play.engine;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.teldanix.play.item.VideoInfo;
import org.xmlpull.v1.XmlPullParser;

public class CourseInfoParser
{
	
	public CourseInfoParser()
	{
		
	}
	
	public String getScormPath()
	{
		return null;
	}
	
	public VideoInfo getVideoInfo(InputStream is,String root)
	{
		VideoInfo vi = new VideoInfo();

		try
        {
    		String flag_video = "video";
    		String flag_screen = "screen";

    		int eventType;
    		XmlPullParser pullParser = Xml.newPullParser();
    		pullParser.setInput(is, "UTF-8");
    		eventType = pullParser.getEventType();
    		while( eventType != XmlPullParser.END_DOCUMENT )
    		{
    			// getName is null on text and document events, so only tags named video or screen
    			// match.
    			String nodeName = pullParser.getName();
    			if ( flag_video.equals(nodeName) )
    			{
    				String videoUrl = pullParser.nextText();
    				// A relative path gets a leading slash. Empty text makes subSequence throw,
    				// which ends parsing and returns whatever was filled so far.
    				if (!((String)videoUrl.subSequence(0, 1)).equals("/")) { videoUrl = "/" + videoUrl; }
					vi.videoUrl = videoUrl;
    			}
    			else if ( flag_screen.equals(nodeName) )
    			{
    				String screenUrl = pullParser.nextText();
    				if (!((String)screenUrl.subSequence(0, 1)).equals("/")) { screenUrl = "/" + screenUrl; }
					vi.screenUrl = screenUrl;
    			}
    			eventType = pullParser.next();
    		}
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // The caller's stream is closed here on every path.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return vi;
	}
	
	public VideoInfo getVideoInfoOld(String mt, String cn, String root)
	{
		VideoInfo vi = new VideoInfo();
		String rootSourceURL = root;
		// mt needs at least two slash-separated parts, since items[1] is always read.
		String[] items = mt.split("/");
		
		String videoUrl = rootSourceURL + cn + "/" + items[0] + "/";
		String picSegmentSource = rootSourceURL + cn + "/" + items[0] + "/";
		
		// When the name contains wats, the course name is dropped. With root "base/" and mt
		// "m1/s.xml" the folder becomes "base/m1/s.xml/" instead of "base/c1/m1/".
		if (cn.contains("wats")) { videoUrl = rootSourceURL + items[0] + "/" + items[1] + "/"; picSegmentSource = rootSourceURL + items[0] + "/" + items[1] + "/"; }// WATS
		vi.rootURL = videoUrl;
		vi.videoUrl = videoUrl + "video.mp4";
		vi.slideUrl = picSegmentSource+items[1];
		vi.mediaUrl = picSegmentSource+"media.xml";
		vi.picUrl = picSegmentSource+"pic";
		
		return vi;
	}
	
	public String getCourseRootPath(String mt, String cn, String root)
	{
		String rootSourceURL = root;
		String[] items = mt.split("/");
		String coursePath="";
		// Tests for "_wats", a narrower match than getVideoInfoOld's "wats". Root "base/", cn "c1"
		// and mt "m1/x" give "base/c1/m1", with no trailing slash.
		if (cn.contains("_wats")) { coursePath = rootSourceURL + items[0] + "/" + items[1]; }
		else
		{
			coursePath = rootSourceURL + cn + "/" + items[0];
		}
		return coursePath;
	}
}
