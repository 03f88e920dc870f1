/*
 * An update description in the Umeng update JSON shape that ActivityMainTab / ActivityAboutWx
 * build from a ModelAppUpdate; the update dialog reads its public fields.
 */
package com.renlavex.wxreader.model;

import org.json.JSONObject;

public class ModelUpdateResponse {
	public String version;
	public String path;// apk下载地址
	public String updateLog;
	public String target_size;// 字节数

	public ModelUpdateResponse(JSONObject json) {
		version = json.optString("version");
		path = json.optString("path");
		updateLog = json.optString("update_log");
		target_size = json.optString("target_size");
	}
}
