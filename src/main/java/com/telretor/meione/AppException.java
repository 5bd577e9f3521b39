package com.telretor.meione;

import android.content.Context;
import android.widget.Toast;

/**
 * 应用程序异常类：every failure of a server call (HTTP status, network, XML, IO, runtime) is
 * turned into one of these, so callers only ever catch AppException.
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	/** 定义异常类型 */
	public final static byte TYPE_NETWORK = 0x01;
	public final static byte TYPE_HTTP_CODE = 0x02;
	public final static byte TYPE_XML = 0x03;
	public final static byte TYPE_IO = 0x04;
	public final static byte TYPE_RUN = 0x05;

	private byte type;
	// HTTP status for TYPE_HTTP_CODE, 0 otherwise
	private int code;

	private AppException(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
	}


	public int getType() {
		return this.type;
	}

	/**
	 * 提示友好的错误信息: a short Chinese text chosen by the exception type.
	 */
	public void makeToast(Context ctx) {
		Toast.makeText(ctx, getFriendlyMessage(), Toast.LENGTH_SHORT).show();
	}

	/**
	 * The text makeToast shows.
	 */
	private String getFriendlyMessage() {
		switch (this.type) {
		case TYPE_HTTP_CODE:
			return "服务器异常，错误码：" + this.code;
		case TYPE_NETWORK:
			return "网络连接失败，请检查网络设置";
		case TYPE_XML:
			return "数据解析异常";
		case TYPE_IO:
			return "文件流异常";
		default:
			return "应用程序运行时异常";
		}
	}

	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	public static AppException network(Exception e) {
		return new AppException(TYPE_NETWORK, 0, e);
	}

	public static AppException xml(Exception e) {
		return new AppException(TYPE_XML, 0, e);
	}

	public static AppException io(Exception e) {
		return new AppException(TYPE_IO, 0, e);
	}

	public static AppException run(Exception e) {
		return new AppException(TYPE_RUN, 0, e);
	}
}
