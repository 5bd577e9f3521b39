/*
 * Holds one ranked record with user display fields, and parses a single such record from an XML
 * stream. parse uses an Android XmlPullParser and reacts only to start tags. A top tag creates the
 * record, its known child tags set fields, and a nested notice tag attaches a Notice whose counter
 * tags follow. The result is null when no top tag appears, and the stream is always closed.
 */
package com.telretor.meione.entity;

import android.util.Xml;

import com.telretor.meione.AppException;
import com.telretor.meione.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Top extends Entity{
	
	 private static final long serialVersionUID = 1L;
	 
	 /**
	  * These fields are set by parse from child tags with the same names. Numeric fields pass 0 as
	  * the default to StringUtils.toInt.
	  */
	 private int rank;	

     private int favorited;    
     
     private int favorite;
     
     private int score;
     
     private int objid;
     
     private int userid;
     
     private String u_name;
     
     private String u_face;
     
     private String u_signature;
     
     private String u_city;
     
     private int favtimes;
     
     public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getFavorited() {
		return favorited;
	}

	public void setFavorited(int favorited) {
		this.favorited = favorited;
	}

	public int getFavorite() {
		return favorite;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
	
     /**
      * Returns null when the document has no top element, so callers must check the result.
      * XmlPullParserException is rethrown as AppException.
      */
     public static Top parse(InputStream inputStream)throws IOException,AppException{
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
					 // Each top tag creates a fresh object, so if several appear, only the last
					 // one is returned. Fields set earlier are discarded with the old object.
					 if (tag.equalsIgnoreCase("top")) {
					    top = new Top();
					 }else if(top != null){
						if(tag.equalsIgnoreCase("id")){
							// Sets the id field inherited from Entity directly, since this class
							// declares no setter for it.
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
						}else if (tag.equalsIgnoreCase("notice")) {
							// The notice branch sits after every field test, so atmeCount and the
							// other counter tags reach it only when their names match no field
							// above. Counters that appear before the notice tag are ignored.
							top.setNotice(new Notice());
						}else if(top.getNotice() != null){
							if(tag.equalsIgnoreCase("atmeCount")){
								top.getNotice().setAtmeCount(StringUtils.toInt(xmlParser.nextText(), 0));
							}else if (tag.equalsIgnoreCase("msgCount")) {
								top.getNotice().setMsgCount(StringUtils.toInt(xmlParser.nextText(), 0));
							}else if (tag.equalsIgnoreCase("reviewCount")) {
								top.getNotice().setReviewCount(StringUtils.toInt(xmlParser.nextText(), 0));
							}else if (tag.equalsIgnoreCase("newFansCount")) {
								top.getNotice().setNewFansCount(StringUtils.toInt(xmlParser.nextText(), 0));
							}
						}
					 }
					 // End tags are not handled, because the single record needs no step that adds
					 // it to a collection.
					 break;
				 }
				 evtType = xmlParser.next();
			 }
		 }catch(XmlPullParserException e){
			 throw AppException.xml(e);
		 }finally{
			 // Closed in finally, so the stream is released whether parsing succeeds or throws.
			 inputStream.close();
		 }
		 return top;
	 }

	public int getObjid() {
		return objid;
	}

	public void setObjid(int objid) {
		this.objid = objid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getU_name() {
		return u_name;
	}

	public void setU_name(String u_name) {
		this.u_name = u_name;
	}

	public String getU_face() {
		return u_face;
	}

	public void setU_face(String u_face) {
		this.u_face = u_face;
	}

	public String getU_signature() {
		return u_signature;
	}

	public void setU_signature(String u_signature) {
		this.u_signature = u_signature;
	}

	public String getU_city() {
		return u_city;
	}

	public void setU_city(String u_city) {
		this.u_city = u_city;
	}

	public int getFavtimes() {
		return favtimes;
	}

	public void setFavtimes(int favtimes) {
		this.favtimes = favtimes;
	}

}
