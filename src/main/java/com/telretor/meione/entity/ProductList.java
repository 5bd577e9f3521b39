/*
 * Parses a paged product listing from an XML stream into one object that holds the total count,
 * the page size, the parsed products and an optional notice. parse walks the pull-parser events
 * once. A product start tag opens a fresh Product, the child tags that follow fill it in, and the
 * matching end tag appends it to the list and clears it. Notice counters are read only while no
 * product is open. The input stream is closed whether parse returns or throws.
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

/**
 * Carries the page metadata next to the list; the notice is stored through the setNotice and
 * getNotice it inherits from Entity.
 */
public class ProductList extends Entity {

	private static final long serialVersionUID = 1L;

	private int pageSize;

	private int productCount;

	/**
	 * Starts as an empty list so parse can append without a null check; setProductlist replaces
	 * the reference itself.
	 */
	private List<Product> productlist = new ArrayList<Product>();

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getProductCount() {
		return productCount;
	}

	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}

	public List<Product> getProductlist() {
		return productlist;
	}

	public void setProductlist(List<Product> productlist) {
		this.productlist = productlist;
	}

	/**
	 * Tag names of a product's child elements, which parse compares ignoring case.
	 */
	public final static String NODE_ID = "id";
	public final static String NODE_NAME = "name";
	public final static String NODE_DESC = "desc";
	public final static String NODE_PRICE = "price";
	public final static String NODE_QUANTITY = "quantity";
	public final static String NODE_PICTURE_1 = "picture_1";
	public final static String NODE_PICTURE_2 = "picture_2";
	public final static String NODE_PICTURE_3 = "picture_3";
	public final static String NODE_THUMB = "thumb";

	/**
	 * 解析产品列表
	 */
	public static ProductList parse(InputStream inputStream)
			throws IOException, AppException {
		ProductList productList = new ProductList();
		// Holds the product being filled, or null between product elements; this decides whether a
		// child tag is read as a product field or as a notice field.
		Product product = null;

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName gives null at non-tag events, but tag is only dereferenced in the
				// START_TAG and END_TAG cases.
				String tag = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// allCount and pageSize are checked before the product branch, so they are
					// read even if they appear inside a product element.
					if (tag.equalsIgnoreCase("allCount")) {
						// 记录总数
						productList.setProductCount(StringUtils.toInt(
								parser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("pageSize")) {
						// 每页条数
						productList.setPageSize(StringUtils.toInt(
								parser.nextText(), 0));
					} else if (tag.equalsIgnoreCase("product")) {
						// 产品
						product = new Product();
					} else if (product != null) {
						// Other tags inside a product match none of these branches and are
						// skipped, a nested notice included, because this branch is tested before
						// the notice checks.
						if (tag.equalsIgnoreCase(NODE_ID)) {
							product.setId(StringUtils.toInt(parser.nextText(),
									0));
						} else if (tag.equalsIgnoreCase(NODE_NAME)) {
							product.setName(parser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_DESC)) {
							product.setDesc(parser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_PRICE)) {
							// Price has no default. The text goes straight to Float.valueOf, so
							// empty or non-numeric text fails the parse as an XML error.
							product.setPrice(Float.valueOf(parser.nextText()));
						} else if (tag.equalsIgnoreCase(NODE_QUANTITY)) {
							product.setQuantity(StringUtils.toInt(
									parser.nextText(), 0));
						} else if (tag.equalsIgnoreCase(NODE_PICTURE_1)) {
							product.setPicture_1(parser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_PICTURE_2)) {
							product.setPicture_2(parser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_PICTURE_3)) {
							product.setPicture_3(parser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_THUMB)) {
							product.setThumb(parser.nextText());
						}
					} else if (tag.equalsIgnoreCase("notice")) {
						// 通知消息
						productList.setNotice(new Notice());
					} else if (productList.getNotice() != null) {
						if (tag.equalsIgnoreCase("atmeCount")) {
							productList.getNotice().setAtmeCount(
									StringUtils.toInt(parser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("msgCount")) {
							productList.getNotice().setMsgCount(
									StringUtils.toInt(parser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("reviewCount")) {
							productList.getNotice().setReviewCount(
									StringUtils.toInt(parser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("newFansCount")) {
							productList.getNotice().setNewFansCount(
									StringUtils.toInt(parser.nextText(), 0));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// An end tag with no open product adds nothing. Clearing product afterwards
					// keeps stray field tags from changing the stored item; for example,
					// <product><id>7</id></product> gives a list of one Product with id 7.
					if (tag.equalsIgnoreCase("product") && product != null) {
						productList.getProductlist().add(product);
						product = null;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException | NumberFormatException e) {
			// Malformed XML and a non-numeric price both come out as the same AppException.xml
			// error, and the partly built list is dropped.
			throw AppException.xml(e);
		} finally {
			// Runs on success and on failure alike, so callers cannot read the stream again after
			// parse.
			inputStream.close();
		}
		return productList;
	}

}
