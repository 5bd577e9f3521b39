/*
 * Holds one page of orders read from an XML reply, together with a total count, a page size and an
 * optional notice. parse walks the pull-parser events once and keeps at most one open order and
 * one open product: a start tag creates each one, leaf tags fill whichever is open, and the
 * matching end tag moves the product into its order and the order into the list. Notice counters
 * are read only while no order is open.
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

public class OrderList extends Entity {

	/**
	 * Filled from the topicCount element, not from an element named orderCount, and stays 0 when
	 * that element is absent.
	 */
	private int orderCount;

	private int pageSize;

	/**
	 * Starts empty rather than null, so parse can append to it directly; setOrderlist swaps in the
	 * caller's list reference.
	 */
	private ArrayList<Order> orderlist = new ArrayList<Order>();

	public ArrayList<Order> getOrderlist() {
		return orderlist;
	}

	public void setOrderlist(ArrayList<Order> orderlist) {
		this.orderlist = orderlist;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}

	/**
	 * Builds the list in one streaming pass, matching element names case-insensitively. The stream
	 * is always closed, so callers must not read it again. XML errors, non-numeric price or amount
	 * text among them, are rethrown as AppException.xml.
	 */
	public static OrderList parse(InputStream inputStream)
			throws IOException, AppException {
		OrderList list = new OrderList();
		// The order being filled, null between order elements; whether it is null decides if leaf
		// tags go to an order or to the notice.
		Order order = null;
		Product product = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			// 判断结束标志,如果是结束,则跳出循环
			// 这里的详细结构请参见返回的XML文档
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName() gives null for text and document events, so tag is dereferenced only
				// inside the START_TAG and END_TAG cases.
				String tag = xmlParser.getName();
				switch (evtType) {
				// 判断进入某个标签
				case XmlPullParser.START_TAG: {

					// Tested before the order branch, so topicCount and pageSize are read at any
					// depth, even inside an order.
					if (tag.equalsIgnoreCase("topicCount")) {
						// nextText reads the element's text and leaves the parser on its end tag,
						// so the next() at the loop bottom steps past it and only container end
						// tags reach the END_TAG case.
						list.orderCount = StringUtils.toInt(xmlParser.nextText(), 0);

					} else if (tag.equalsIgnoreCase("pageSize")) {
						list.pageSize = StringUtils.toInt(xmlParser.nextText(), 0);

					} else if (tag.equalsIgnoreCase("order")) {
						// Each order start tag begins a fresh Order; the list gains it only at the
						// matching end tag.
						order = new Order();

					} else if (order != null) {
						// Order fields are tested before the product branch, so inside a product
						// an unprefixed tag such as price or id would land on the order; product
						// children therefore use the p_ prefix.
						if (tag.equalsIgnoreCase("id")) {
							order.setId(StringUtils.toInt(xmlParser.nextText(), 0));

						} else if (tag.equalsIgnoreCase("OrderId")) {
							order.setOrderId(xmlParser.nextText());

						} else if (tag.equalsIgnoreCase("ProductId")) {
							order.setProductId(StringUtils.toInt(xmlParser.nextText(), 0));

						} else if (tag.equalsIgnoreCase("price")) {
							order.setPrice(Float.valueOf(xmlParser.nextText()));
						} else if (tag.equalsIgnoreCase("quantity")) {
							order.setQuantity(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("amount")) {
							order.setAmount(Float.valueOf(xmlParser.nextText()));
						} else if (tag.equalsIgnoreCase("userid")) {
							order.setUserid(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("status")) {
							order.setStatus(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("pay_status")) {
							order.setPay_status(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("addtime")) {
							order.setAddtime(StringUtils.toLong(xmlParser.nextText()));
						} else if (tag.equalsIgnoreCase("paytime")) {
							order.setPaytime(StringUtils.toLong(xmlParser.nextText()));
						} else if (tag.equalsIgnoreCase("product")) {
							product = new Product();
						} else if (product != null) {
							if (tag.equalsIgnoreCase("p_id")) {
								product.setId(StringUtils.toInt(xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("p_name")) {
								product.setName(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("p_desc")) {
								product.setDesc(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("p_price")) {
								product.setPrice(Float.valueOf(xmlParser.nextText()));
							} else if (tag.equalsIgnoreCase("p_quantity")) {
								product.setQuantity(StringUtils.toInt(xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("p_picture_1")) {
								product.setPicture_1(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("p_picture_2")) {
								product.setPicture_2(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("p_picture_3")) {
								product.setPicture_3(xmlParser.nextText());
							} else if (tag.equalsIgnoreCase("p_thumb")) {
								product.setThumb(xmlParser.nextText());
							}
						}
					} else if (tag.equalsIgnoreCase("notice")) {
						// Reached only while no order is open, so notice elements nested inside an
						// order are ignored.
						list.setNotice(new Notice());

					} else if (list.getNotice() != null) {

						if (tag.equalsIgnoreCase("atmeCount")) {
							list.getNotice().setAtmeCount(
									StringUtils.toInt(xmlParser.nextText(), 0));

						} else if (tag.equalsIgnoreCase("msgCount")) {
							list.getNotice().setMsgCount(
									StringUtils.toInt(xmlParser.nextText(), 0));

						} else if (tag.equalsIgnoreCase("reviewCount")) {
							list.getNotice().setReviewCount(
									StringUtils.toInt(xmlParser.nextText(), 0));

						} else if (tag.equalsIgnoreCase("newFansCount")) {
							list.getNotice().setNewFansCount(
									StringUtils.toInt(xmlParser.nextText(), 0));

						}
					}
					break;
				}
				// 判断结束某个标签
				case XmlPullParser.END_TAG: {
					// The null check keeps a closing order tag with no open order from adding a
					// null entry.
					if (tag.equalsIgnoreCase("order") && order != null) {

						list.getOrderlist().add(order);
						order = null;

					} else if (tag.equalsIgnoreCase("product") && product != null) {

						// The product goes to whichever order is open when the product's end tag
						// arrives, then is cleared so the next product starts empty.
						order.getProducts().add(product);
						product = null;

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
			inputStream.close();
		}

		return list;
	}
}
