/*
 * Envelope for one server reply, holding status, reason and root. The fields are public, and the
 * three-argument constructor delegates to set.
 */
package com.lanreno.dd.bean;

/**
 * 服务器返回的数据: status 0 表示成功, 否则 reason 说明原因; root 是返回的内容
 */
public class MessageJson {
	public int status;
	public String reason;
	public Object root;

	/**
	 * Leaves status at 0, which the class note reads as success, with reason and root null.
	 */
	public MessageJson() {
	}

	public MessageJson(int status, String reason, Object root) {
		set(status, reason, root);
	}

	public void set(int status, String reason, Object root) {
		this.status = status;
		this.reason = reason;
		this.root = root;
	}

	public int getStatus() {
		return status;
	}

	public String getReason() {
		return reason;
	}

	public Object getRoot() {
		return root;
	}
}
