/*
 * Read-only description of the newest version: its code and name, the update notes, a force-update
 * flag and a download link.
 */
package com.lanreno.dd.bean;

/**
 * 服务器上的最新版本
 */
public class VersionBean {

	/** forceUpdate 为此值时必须更新 */
	public static final int FORCE_UPDATE = 1;

	private int versionCode;
	private String versionName;
	private String content;// 更新内容
	/**
	 * The update counts as forced only when this equals FORCE_UPDATE; the default 0 does not.
	 */
	private int forceUpdate;
	private String downLoadLink;

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getContent() {
		return content;
	}

	public int getForceUpdate() {
		return forceUpdate;
	}

	public String getDownLoadLink() {
		return downLoadLink;
	}
}
