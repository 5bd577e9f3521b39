/*
 * Parses a page of Top records from an XML stream, together with topCount, pageSize and an
 * optional list-level Notice. Each top start tag opens a new Top, the known child tags fill it,
 * and the top end tag appends it to the list. Unlike Top.parse, notice tags count only outside an
 * open top element. The stream is closed when parsing ends, even on error.
 */
package com.telretor.meione.entity;

import android.util.Xml;

import com.telretor.meione.AppException;
import com.telretor.meione.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TopList extends Entity {

	 private static final long serialVersionUID = 1L;
     
     private int pageSize;
     
     private int topCount;
     
     /**
      * Starts empty so parse can append to it directly; getToplist exposes this same list rather
      * than a copy.
      */
     private ArrayList<Top> toplist = new ArrayList<Top>();
     
     public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

    public int getTopCount() {
		return topCount;
	}

	public void setTopCount(int topCount) {
		this.topCount = topCount;
	}

	public ArrayList<Top> getToplist() {
		return toplist;
	}

	public void setToplist(ArrayList<Top> toplist) {
		this.toplist = toplist;
	}
     
     /**
      * Wraps XmlPullParserException in AppException. The list is never null, but it is empty if no
      * complete top element was seen.
      */
     public static TopList parse(InputStream inputStream)throws IOException,AppException{
		 TopList toplist = new TopList();
		 Top top = null;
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
					// These page counts are tested first, so a topCount or pageSize tag inside a
					// top element still goes to the list.
					if(tag.equalsIgnoreCase("topCount")){
						toplist.setTopCount(StringUtils.toInt(xmlParser.nextText(), 0));
				    }else if (tag.equalsIgnoreCase("pageSize")) {
						toplist.setPageSize(StringUtils.toInt(xmlParser.nextText(), 0));
					}else if (tag.equalsIgnoreCase("top")) {
						top = new Top();
					}else if(top != null){
						// Within an open top element, notice and counter tags match nothing here
						// and are skipped, so entries parsed this way never carry a Notice.
						if(tag.equalsIgnoreCase("id")){
							top.id = StringUtils.toInt(xmlParser.nextText(), 0);
						}else if (tag.equalsIgnoreCase("rank")) {
							top.setRank(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if (tag.equalsIgnoreCase("favorited")) {
							top.setFavorited(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if (tag.equalsIgnoreCase("favorite")) {
							top.setFavorite(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if (tag.equalsIgnoreCase("favtimes")) {
							top.setFavtimes(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if (tag.equalsIgnoreCase("score")) {
							top.setScore(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if (tag.equalsIgnoreCase("objid")) {
							top.setObjid(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if (tag.equalsIgnoreCase("userid")) {
							top.setUserid(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if (tag.equalsIgnoreCase("u_name")) {
							top.setU_name(xmlParser.nextText());
						}else if (tag.equalsIgnoreCase("u_face")) {
							top.setU_face(xmlParser.nextText());
						}else if (tag.equalsIgnoreCase("u_signature")) {
							top.setU_signature(xmlParser.nextText());
						}else if (tag.equalsIgnoreCase("u_city")) {
							top.setU_city(xmlParser.nextText());
						}
					}else if (tag.equalsIgnoreCase("notice")) {
						// Reached only when no top is open. The Notice belongs to the list object,
						// and a repeated notice tag replaces the earlier one.
						toplist.setNotice(new Notice());
					}else if(toplist.getNotice() != null){
						if(tag.equalsIgnoreCase("atmeCount")){
							toplist.getNotice().setAtmeCount(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if (tag.equalsIgnoreCase("msgCount")) {
							toplist.getNotice().setMsgCount(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if (tag.equalsIgnoreCase("reviewCount")) {
							toplist.getNotice().setReviewCount(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if (tag.equalsIgnoreCase("newFansCount")) {
							toplist.getNotice().setNewFansCount(StringUtils.toInt(xmlParser.nextText(), 0));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					//遇到top结束节点时，说明一条top解析完毕，将其加入toplist中
					if (tag.equalsIgnoreCase("top") && top != null) {
						// An entry is added only when its end tag is seen, and clearing it
						// afterwards keeps later tags from changing it.
						toplist.getToplist().add(top);
						top = null;
					}
					break;
				 }
				 evtType = xmlParser.next();
			 }
		 }catch(XmlPullParserException e){
			 throw AppException.xml(e);
		 }finally{
			 // Runs after a normal return or an AppException alike.
			 inputStream.close();
		 }
		 return toplist;
	 }

}
