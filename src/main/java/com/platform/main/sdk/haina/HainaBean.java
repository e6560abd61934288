/*
 * One tracking record in the upload queue: its database row id (0 until stored), the enqueue
 * time, the collector URL, the game alias, the record content and its signature.
 */
package com.platform.main.sdk.haina;

public class HainaBean {

	private int id;
	private String timestamp;
	private String url;
	private String appid;
	private String content;
	private String sign;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	@Override
	public String toString() {
		return "HainaBean{id=" + id + ", timestamp=" + timestamp + ", url=" + url + ", appid=" + appid
				+ ", content=" + content + ", sign=" + sign + "}";
	}
}
