/*
 * Stand-in for the app's own HTTP server (which cannot be had): the XML writer for its replies.
 * Every reply is one <meione> document in UTF-8; leaves are escaped text, never child elements.
 */
package com.telretor.meione.server;

final class XmlOut {

	private final StringBuilder sb = new StringBuilder(
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<meione>");

	XmlOut open(String tag) {
		sb.append('<').append(tag).append('>');
		return this;
	}

	XmlOut close(String tag) {
		sb.append("</").append(tag).append('>');
		return this;
	}

	XmlOut leaf(String tag, Object value) {
		open(tag);
		String s = value == null ? "" : String.valueOf(value);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default:
				// characters XML 1.0 cannot carry are dropped
				if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r')
					sb.append(c);
			}
		}
		return close(tag);
	}

	/** The result block: errorCode 1 means OK. */
	XmlOut result(int code, String message) {
		return open("result").leaf("errorCode", code).leaf("errorMessage", message).close("result");
	}

	/** The notice block with the four counters (atme, msg, review, new fans). */
	XmlOut notice(int[] n) {
		return open("notice").leaf("atmeCount", n[0]).leaf("msgCount", n[1])
				.leaf("reviewCount", n[2]).leaf("newFansCount", n[3]).close("notice");
	}

	String end() {
		return sb.append("</meione>").toString();
	}
}
