/*
 * Models one product and parses it from an XML reply that carries a result block with an error
 * code and a message. parse creates a Result when the result element starts and stores it on the
 * product as its validate value when that element ends. Product fields and notice counters are
 * read only after a result exists and its OK() check passes. Fields that come before the result
 * element, or while OK() returns false, are left unset.
 */
package com.telretor.meione.entity;

import android.util.Xml;

import com.telretor.meione.AppException;
import com.telretor.meione.Base;
import com.telretor.meione.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Product extends Base {
	/**
	 * Element-name constants for the product fields; parse below compares against string literals
	 * with the same text rather than against these constants.
	 */
	public static final String NODE_START = "product";
	public static final String NODE_ID = "id";
	public static final String NODE_NAME = "name";
	public static final String NODE_DESC = "desc";
	public static final String NODE_PRICE = "price";
	public static final String NODE_QUANTITY = "quantity";
	public static final String NODE_PICTURE_1 = "picture_1";
	public static final String NODE_PICTURE_2 = "picture_2";
	public static final String NODE_PICTURE_3 = "picture_3";
	public static final String NODE_THUMB = "thumb";

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String desc;
	/**
	 * Boxed, so it is null until set; unboxing getPrice() into a float before a price has been
	 * parsed throws NullPointerException.
	 */
	private Float price;
	private int quantity;
	private String picture_1;
	private String picture_2;
	private String picture_3;
	private String thumb;

	/**
	 * Set from the parsed result element when that element closes; null if the reply has none.
	 */
	private Result validate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public static Product parse(InputStream inputStream) throws IOException,
			AppException {
		Product product = new Product();
		// Null until a result element starts; while it is null, every product field and notice tag
		// is skipped.
		Result res = null;
		XmlPullParser xmlParser = Xml.newPullParser();

		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();

			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
				// 判断进入某个标签
				case XmlPullParser.START_TAG: {

					if (tag.equalsIgnoreCase("result")) {
						res = new Result();
					}
					else if (tag.equalsIgnoreCase("errorCode")) {
						// Passes -1 as the second argument to toInt, where the numeric product
						// fields pass 0.
						res.setErrorCode(StringUtils.toInt(xmlParser.nextText(), -1));
					} else if (tag.equalsIgnoreCase("errorMessage")) {
						// Trimmed, so whitespace around the message text is dropped.
						res.setErrorMessage(xmlParser.nextText().trim());
					}

					else if (res != null && res.OK()) {
					// Reached only after the OK() check passes; id is written straight to the
					// field rather than through setId.
					if (tag.equalsIgnoreCase("id")) {
						product.id = StringUtils.toInt(xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("name")) {
						product.setName(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("desc")) {
						product.setDesc(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("price")) {
						// Empty or non-numeric text fails the parse as an XML error.
						product.setPrice(Float.valueOf(xmlParser.nextText()));
					} else if (tag.equalsIgnoreCase("quantity")) {
						product.setQuantity(StringUtils.toInt(xmlParser
								.nextText(), 0));
					} else if (tag.equalsIgnoreCase("picture_1")) {
						product.setPicture_1(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("picture_2")) {
						product.setPicture_2(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("picture_3")) {
						product.setPicture_3(xmlParser.nextText());
					} else if (tag.equalsIgnoreCase("thumb")) {
						product.setThumb(xmlParser.nextText());
					}

					else if (tag.equalsIgnoreCase("notice")) {
						// The notice branch sits inside the OK branch too, so notice counters are
						// read only after a passing result.
						product.setNotice(new Notice());

					} else if (product.getNotice() != null) {

						if (tag.equalsIgnoreCase("atmeCount")) {
							product.getNotice().setAtmeCount(
									StringUtils.toInt(xmlParser.nextText(), 0));

						} else if (tag.equalsIgnoreCase("msgCount")) {
							product.getNotice().setMsgCount(
									StringUtils.toInt(xmlParser.nextText(), 0));

						} else if (tag.equalsIgnoreCase("reviewCount")) {
							product.getNotice().setReviewCount(
									StringUtils.toInt(xmlParser.nextText(), 0));

						} else if (tag.equalsIgnoreCase("newFansCount")) {
							product.getNotice().setNewFansCount(
									StringUtils.toInt(xmlParser.nextText(), 0));

						}
					}
				}
					break;
				}
				// 判断结束某个标签
				case XmlPullParser.END_TAG: {
					// The result is attached when the result element closes, after its errorCode
					// and errorMessage children have been filled.
					if (tag.equalsIgnoreCase("result") && res != null) {

						product.setValidate(res);
					}

					break;
				}
				}
				// 如果xml没有结束，则导航到下一个节点
				evtType = xmlParser.next();
			}

		} catch (XmlPullParserException | NumberFormatException e) {
			throw AppException.xml(e);
		} finally {
			// The stream is closed on every path, including after an exception, so callers need a
			// new stream to parse again.
			inputStream.close();
		}

		return product;
	}

	public Result getValidate() {
		return validate;
	}

	public void setValidate(Result validate) {
		this.validate = validate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Float getPrice() {
		return price;
	}

	public void setPrice(Float price) {
		this.price = price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getPicture_1() {
		return picture_1;
	}

	public void setPicture_1(String picture_1) {
		this.picture_1 = picture_1;
	}

	public String getPicture_2() {
		return picture_2;
	}

	public void setPicture_2(String picture_2) {
		this.picture_2 = picture_2;
	}

	public String getPicture_3() {
		return picture_3;
	}

	public void setPicture_3(String picture_3) {
		this.picture_3 = picture_3;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
