/*
 * Enumerates the courseware kinds, each carrying a display name, three path fields and an int
 * value.
 */
package org.teldanix.enums;

public enum CourseType {
	/**
	 * All seven constants start with empty paths and a value of 0.
	 */
	WTX("WTX课件","","","",0),
	PPT("PPT课件","","","",0),
	SINGLEVIDEO("大视频课件","","","",0),
	SCREEN("双视频课件","","","",0),
	OTHER("其他类型课件","","","",0),
	
	WEBDIRECT("网页课件A","","","",0),
	WEBWITHMODEL("网页课件B","","","",0);
	
	private String name;
	private int value;
	private String mediapath;
	private String videopath;
	private String screenpath;
	
	
	private CourseType(String name,String mediapath,String videopath,String screenpath,int value) {
		this.name=name;
		this.value=value;
		this.mediapath = mediapath;
		this.videopath = videopath;
		this.screenpath = screenpath;
	}


	public String getMediapath() {
		return mediapath;
	}


	public String getName() {
		return name;
	}


	public String getScreenpath() {
		return screenpath;
	}


	public int getValue() {
		return value;
	}


	public String getVideopath() {
		return videopath;
	}


	/**
	 * Enum constants are singletons, so a value set here is seen everywhere the constant is used
	 * until it is set again.
	 */
	public void setMediapath(String mediapath) {
		this.mediapath = mediapath;
	}


	public void setName(String name) {
		this.name = name;
	}


	public void setScreenpath(String screenpath) {
		this.screenpath = screenpath;
	}


	public void setValue(int value) {
		this.value = value;
	}


	public void setVideopath(String videopath) {
		this.videopath = videopath;
	}
	
	@Override
	public String toString() {
		// Only name and value appear here, and the three paths are left out.
		return "name= "+name+" ; value= "+value;
	}
}
