/*
 * A runtime permission to ask for, with the title and reason shown in the permission prompt.
 */
package com.renlavex.wxreader.model;

public class ModelPermission {
	private String title;// 权限名称
	private String permission;// Manifest.permission.*
	private String prompt;// 需要此权限的原因

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}
}
