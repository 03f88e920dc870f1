/*
 * One row of a function list (ActivityReader, ActivityAboutWx): a name and what a tap does.
 */
package com.renlavex.wxreader.model;

public class ModelFunction {
	private String name;
	private OnClickListener listener;

	public interface OnClickListener {
		void onClicked();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public OnClickListener getListener() {
		return listener;
	}

	public void setListener(OnClickListener listener) {
		this.listener = listener;
	}
}
