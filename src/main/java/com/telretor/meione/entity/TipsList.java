/*
 * Turns an XML stream into a page of Tips entries plus page-level counts and an optional Notice.
 * parse walks the document with an Android XmlPullParser. A tips start tag opens a fresh Tips, the
 * child tags that follow fill it, and the matching tips end tag appends it to the list and clears
 * it. Tags outside an open tips element fill the list object itself. The stream is closed when
 * parsing ends, whether it succeeds or throws.
 */
package com.telretor.meione.entity;

import android.util.Xml;

import com.telretor.meione.AppException;
import com.telretor.meione.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TipsList extends Entity {
	
	 private static final long serialVersionUID = 1L;
	
     private int pageSize;
     
     private int tipsCount;
     
     /**
      * Starts as an empty list so parse can append entries directly; the getter hands out this
      * same list, and setTipslist replaces it.
      */
     private List<Tips> tipslist = new ArrayList<Tips>();
     
     public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public List<Tips> getTipslist() {
		return tipslist;
	}

	public void setTipslist(List<Tips> tipslist) {
		this.tipslist = tipslist;
	}

	/**
	 * Wraps XmlPullParserException in AppException; IOException passes through. The input stream
	 * is closed in all cases, so callers must not reuse it.
	 */
	public static TipsList parse(InputStream inputStream)throws IOException,AppException{
		 TipsList tipslist = new TipsList();
		 Tips tips = null;
		 //获得xml解析类的引用
		 XmlPullParser xmlParser = Xml.newPullParser();
		 try{
			 xmlParser.setInput(inputStream, "UTF-8");
			 //触发第一个事件
			 int evtType = xmlParser.getEventType();
			 //当事件不是结束事件的时候，一直解析
			 while(evtType != XmlPullParser.END_DOCUMENT){
				 String tag = xmlParser.getName();
				 switch(evtType){
				 case XmlPullParser.START_TAG:
					// tipsCount and pageSize are tested before the tips branch, so they land on
					// the list even if they appear inside a tips element.
					if(tag.equalsIgnoreCase("tipsCount")){
						tipslist.setTipsCount(StringUtils.toInt(xmlParser.nextText(), 0));
					}else if (tag.equalsIgnoreCase("pageSize")) {
						tipslist.setPageSize(StringUtils.toInt(xmlParser.nextText(), 0));
					}else if (tag.equalsIgnoreCase("tips")) {
						tips = new Tips();
					}else if(tips != null){
						// Reached only while a Tips is open. Any child tag not named below,
						// including notice, is skipped here rather than falling through to the
						// notice branch.
						if (tag.equalsIgnoreCase("id")) {
							tips.setId(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if (tag.equalsIgnoreCase("title")) {
							tips.setTitle(xmlParser.nextText());
						}else if (tag.equalsIgnoreCase("content")) {
							tips.setContent(xmlParser.nextText());
						}else if (tag.equalsIgnoreCase("pubDate")) {
							tips.setPubDate(xmlParser.nextText());
						}else if (tag.equalsIgnoreCase("age_group")) {
							tips.setAge_group(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if (tag.equalsIgnoreCase("zone_group")) {
							tips.setZone_group(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if (tag.equalsIgnoreCase("skin_group")) {
							tips.setSkin_group(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if (tag.equalsIgnoreCase("user_status_group")) {
							tips.setUser_status_group(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if (tag.equalsIgnoreCase("weather_gorup")) {
							tips.setWeather_gorup(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if (tag.equalsIgnoreCase("boday_group")) {
							tips.setBoday_group(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("use_status")) {
							tips.setUse_status(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("tflage")) {
							tips.setTflage(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("inputtime")) {
							// The parsed number is multiplied by 1000, so a text of 1700 is stored
							// as 1700000.
							tips.setInputtime(StringUtils.toLong(xmlParser.nextText())*1000);
						}
					}else if (tag.equalsIgnoreCase("notice")) {
						// Because of the else-if order, notice and its counters are handled only
						// when no tips element is open. A later notice tag replaces any earlier
						// Notice.
						tipslist.setNotice(new Notice());
					}else if(tipslist.getNotice() != null){
						if(tag.equalsIgnoreCase("atmeCount")){
							tipslist.getNotice().setAtmeCount(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if (tag.equalsIgnoreCase("msgCount")) {
							tipslist.getNotice().setMsgCount(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if (tag.equalsIgnoreCase("reviewCount")) {
							tipslist.getNotice().setReviewCount(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if (tag.equalsIgnoreCase("newFansCount")) {
							tipslist.getNotice().setNewFansCount(StringUtils.toInt(xmlParser.nextText(), 0));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					//遇到tips结束节点时，说明一条tips解析完毕，将其加入tipslist中
					if (tag.equalsIgnoreCase("tips") && tips != null) {
						// The entry is added only on its closing tag and then cleared, so a tips
						// element left unclosed is never added to the list.
						tipslist.getTipslist().add(tips);
						tips = null;
					}
					break;
				 }
				 evtType = xmlParser.next();
			 }
		 }catch(XmlPullParserException e){
			 throw AppException.xml(e);
		 }finally{
			 // Closing here rather than after the loop also covers the path where AppException is
			 // thrown.
			 inputStream.close();
		 }
		 return tipslist;
	 }

	public int getTipsCount() {
		return tipsCount;
	}

	public void setTipsCount(int tipsCount) {
		this.tipsCount = tipsCount;
	}

}
