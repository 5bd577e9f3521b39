/*
 * Holds one order and its ordered product as read from an addOrder XML reply. parse opens a Result
 * at the result start tag and stores it as validate at the result end tag. Product tags are
 * gathered into a Product between the product start and end tags, and that Product is appended to
 * products at the end tag. Notice counters follow a notice start tag outside any product.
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

/**
 * 订单实体类 (addOrder, OrderList). The server puts the ordered product in a product element
 * of each order, so products holds it at index 0.
 */
public class Order extends Entity {

	private static final long serialVersionUID = 1L;

	// 订单号
	private String orderId = "";
	private int productId;
	// 单价、数量、总价
	private float price;
	/**
	 * price, quantity and amount are each copied from the reply; amount is not computed here from
	 * price times quantity.
	 */
	private int quantity;
	private float amount;
	private int userid;
	// 0 待付款, 1 已付款, 2 出库, 3 已发货, 10 已完成
	private int status;
	// 1 已付款
	private int pay_status;
	// unix 秒
	private long addtime;
	private long paytime;
	/**
	 * Starts empty and is the list parse appends to; getProducts returns it itself, so changes
	 * made by callers show in the order.
	 */
	private ArrayList<Product> products = new ArrayList<Product>();
	// message
	private Result validate;

	public ArrayList<Product> getProducts() {
		return products;
	}

	/**
	 * Parses the addOrder reply: the result block first, then the order fields in the OrderList
	 * schema (product fields as p_*), read only while the result is OK. The stream is always
	 * closed, and XML errors, a non-numeric price or amount among them, become AppException.xml.
	 */
	public static Order parse(InputStream inputStream) throws IOException, AppException {
		Order order = new Order();
		// Null until a result start tag; before that, every other tag fails the res != null tests
		// and is dropped.
		Result res = null;
		Product product = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("result")) {
						res = new Result();
					} else if (res != null && tag.equalsIgnoreCase("errorCode")) {
						res.setErrorCode(StringUtils.toInt(xmlParser.nextText(), -1));
					} else if (res != null && tag.equalsIgnoreCase("errorMessage")) {
						res.setErrorMessage(xmlParser.nextText().trim());
					} else if (res != null && res.OK()) {
						// The order tests come first, so an id, price or quantity tag inside a
						// product element would still set the order; the product's own fields
						// therefore use the p_ names.
						if (tag.equalsIgnoreCase("id")) {
							order.setId(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("OrderId")) {
							order.setOrderId(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("ProductId")) {
							order.setProductId(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("price")) {
							// Unlike the toInt calls there is no 0 fallback: Float.valueOf throws
							// on empty or non-numeric text, here and for p_price, and one bad
							// value fails the whole parse.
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
						} else if (tag.equalsIgnoreCase("notice")) {
							order.setNotice(new Notice());
						} else if (order.getNotice() != null) {
							if (tag.equalsIgnoreCase("atmeCount")) {
								order.getNotice().setAtmeCount(StringUtils.toInt(xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("msgCount")) {
								order.getNotice().setMsgCount(StringUtils.toInt(xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("reviewCount")) {
								order.getNotice().setReviewCount(StringUtils.toInt(xmlParser.nextText(), 0));
							} else if (tag.equalsIgnoreCase("newFansCount")) {
								order.getNotice().setNewFansCount(StringUtils.toInt(xmlParser.nextText(), 0));
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Runs only if a result element was opened; without one, validate stays null
					// and callers must check getValidate() before calling OK().
					if (tag.equalsIgnoreCase("result") && res != null) {
						order.setValidate(res);
					} else if (tag.equalsIgnoreCase("product") && product != null) {
						order.getProducts().add(product);
						product = null;
					}
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException | NumberFormatException e) {
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return order;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPay_status() {
		return pay_status;
	}

	public void setPay_status(int pay_status) {
		this.pay_status = pay_status;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	public long getPaytime() {
		return paytime;
	}

	public void setPaytime(long paytime) {
		this.paytime = paytime;
	}

	public Result getValidate() {
		return validate;
	}

	public void setValidate(Result validate) {
		this.validate = validate;
	}
}
