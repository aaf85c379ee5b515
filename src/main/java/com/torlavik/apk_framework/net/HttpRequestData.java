/*
 * Holds the target URL, method, body encoding and parameter map for one request, which
 * HttpRequest.sync reads to choose how to send it.
 */
package com.torlavik.apk_framework.net;

import java.util.Map;

public class HttpRequestData {

	public final static int POST = 1;

	/**
	 * 普通form表单提交
	 */
	public final static int ENC_TYPE_DATA = 2;

	/**
	 * url编码
	 */
	public final static int ENC_TYPE_URLENCODE = 1;

	private String url; // 目标URL

	private int method; // 请求方式

	/**
	 * The map is stored as given and not copied, so later changes by the caller show up in the
	 * request.
	 */
	private Map<String, Object> data; // 被请求的数据

	private int encType;// 传输编码

	public HttpRequestData(String url, int method, int encType, Map<String, Object> mData) {
		this.url = url;
		this.method = method;
		this.data = mData;
		this.encType = encType;
	}

	public String getUrl() {
		return url;
	}

	public int getMethod() {
		return method;
	}

	public int getEncType() {
		return encType;
	}

	public Map<String, Object> getData() {
		return data;
	}
}
