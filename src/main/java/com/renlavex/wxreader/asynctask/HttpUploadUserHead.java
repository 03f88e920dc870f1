/*
 * Uploads a local image as a head image of the signed-in user (更换头像 on ActivityEditMyInfo). The
 * image is scaled down to at most 400 px a side and sent as JPEG, Base64 in a POST form with the
 * openId. The reply's value is the image's address on the server, which HttpUpdateUserHead (head
 * id 0) then makes the current head.
 */
package com.renlavex.wxreader.asynctask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUploadUserHead extends HttpRequestBaseTask<String> {
	private static final int MAX_SIDE = 400;

	private String path;
	private String postData;

	public static void runTask(String path,
			OnHttpRequestListener<String> listener){
		HttpUploadUserHead task=new HttpUploadUserHead();
		task.path=path;
		task.setListener(listener);
		task.executeMyExecutor();
	}

	/** Reads and encodes the image here, off the main thread, before the request is sent. */
	@Override
	protected Object doInBackground(Void... params) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		while ((longSide + options.inSampleSize - 1) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return new Exception("读取图片失败");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		bitmap.recycle();
		String openId = "";
		if(AccountManager.getInstance().getUserInfo()!=null)
			openId=AccountManager.getInstance().getUserInfo().getOpenId();
		try {
			postData="openId="+URLEncoder.encode(openId, "utf-8")
					+"&image="+URLEncoder.encode(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP), "utf-8");
		} catch (UnsupportedEncodingException e) {
			return e;
		}
		return super.doInBackground(params);
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/uploadUserHead.php";
	}

	@Override
	protected boolean isPost() {
		return true;
	}

	@Override
	public String getStringEntryPostData() {
		return postData;
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if(mListener!=null)
			mListener.responseSuccess(json.getString("value"), this);
	}
}
