/*
 * Holds a year's list of periods plus a period count and an optional notice, built by parse from
 * an XML reply. parse steps through pull-parser events. It opens a Period at each period start
 * tag, fills its id, year, userid and twelve trimmed month strings from child elements, and
 * appends it when the period end tag arrives. A year tag outside any period sets the list's own
 * year, and notice counters are read only while no period is open.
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

public class PeriodList extends Entity {

	private static final long serialVersionUID = 1L;

	private int year;

	private int periodCount;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	/**
	 * Never null after construction, so parse can append without a check.
	 */
	private ArrayList<Period> periodlist = new ArrayList<Period>();

	public ArrayList<Period> getPeriodlist() {
		return periodlist;
	}

	public void setPeriodlist(ArrayList<Period> periodlist) {
		this.periodlist = periodlist;
	}

	public static PeriodList parse(InputStream inputStream)throws IOException, AppException {
		PeriodList list = new PeriodList();
		// The period being filled, null outside period elements; while it is null, year and notice
		// tags go to the list instead.
		Period period = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();

			while (evtType != XmlPullParser.END_DOCUMENT) {
				// Null for text and document events, so it is used only in the tag cases below.
				String tag = xmlParser.getName();
				switch (evtType) {
				// 判断进入某个标签
				case XmlPullParser.START_TAG: {

					// Matched first, so periodCount is read whether or not a period is open.
					if (tag.equalsIgnoreCase("periodCount")) {
						list.setPeriodCount(StringUtils.toInt(xmlParser.nextText(), 0));

					} else if (period == null && tag.equalsIgnoreCase("year")) {
						// A year element outside a period sets the list's year.
						list.year = StringUtils.toInt(xmlParser.nextText(), 0);

					} else if (tag.equalsIgnoreCase("period")) {
						// A period start tag always begins a fresh Period; the list gains it only
						// at the end tag.
						period = new Period();

					} else if (period != null) {
						if (tag.equalsIgnoreCase("id")) {
							period.setId(StringUtils.toInt(xmlParser.nextText(), 0));

						} else if (tag.equalsIgnoreCase("year")) {
							// Inside a period, year goes to the period, because the earlier year
							// branch fires only while period is null.
							period.setYear(StringUtils.toInt(xmlParser.nextText(), 0));

						} else if (tag.equalsIgnoreCase("userid")) {
							period.setUserid(StringUtils.toInt(xmlParser.nextText(), 0));
						}
						else if (tag.equalsIgnoreCase("month_1")) {
							// Months stay strings, and trim drops surrounding whitespace, so text
							// " 5 " is stored as "5".
							period.setMonth_1(xmlParser.nextText().trim());
						}else if (tag.equalsIgnoreCase("month_2")) {
							period.setMonth_2(xmlParser.nextText().trim());
						}else if (tag.equalsIgnoreCase("month_3")) {
							period.setMonth_3(xmlParser.nextText().trim());
						}else if (tag.equalsIgnoreCase("month_4")) {
							period.setMonth_4(xmlParser.nextText().trim());
						}else if (tag.equalsIgnoreCase("month_5")) {
							period.setMonth_5(xmlParser.nextText().trim());
						}else if (tag.equalsIgnoreCase("month_6")) {
							period.setMonth_6(xmlParser.nextText().trim());
						}else if (tag.equalsIgnoreCase("month_7")) {
							period.setMonth_7(xmlParser.nextText().trim());
						}else if (tag.equalsIgnoreCase("month_8")) {
							period.setMonth_8(xmlParser.nextText().trim());
						}else if (tag.equalsIgnoreCase("month_9")) {
							period.setMonth_9(xmlParser.nextText().trim());
						}else if (tag.equalsIgnoreCase("month_10")) {
							period.setMonth_10(xmlParser.nextText().trim());
						}else if (tag.equalsIgnoreCase("month_11")) {
							period.setMonth_11(xmlParser.nextText().trim());
						}else if (tag.equalsIgnoreCase("month_12")) {
							period.setMonth_12(xmlParser.nextText().trim());
						}
					} else if (tag.equalsIgnoreCase("notice")) {
						// Reached only when no period is open, so notice blocks inside a period
						// are skipped.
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
					// The null check stops a closing period tag with no open period from adding
					// null.
					if (tag.equalsIgnoreCase("period") && period != null) {

						list.getPeriodlist().add(period);
						period = null;

					}

					break;
				}
				}
				// 如果xml没有结束，则导航到下一个节点
				evtType = xmlParser.next();
			}

		} catch (XmlPullParserException e) {
			// Only parser exceptions are wrapped; an IOException from reading or from the close in
			// finally propagates as declared.
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}

		return list;
	}
	public int getPeriodCount() {
		return periodCount;
	}

	public void setPeriodCount(int periodCount) {
		this.periodCount = periodCount;
	}
}
