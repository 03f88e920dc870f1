/*
 * Reads and writes read-record rows through BaseDaoImpl and maps the columns by hand in both
 * directions. Rows with wait=0 form the history list, read newest first and capped at 500 by
 * insertRecord. Rows with wait=1 form a queue that is read oldest first. The list queries leave
 * out the content column, and getRecord fetches it for one id.
 */
package com.renlavex.wxreader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;
import com.renlavex.readernovel.db.BookMarkDao;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.model.ModelReadRecord;

import java.util.List;

/**
 * 阅读记录数据库操作类， 注意: dao实例建议放在application层或controller层，数据库版本由DBHelper指定
 * 
 */
public class ReadRecordDao extends BaseDaoImpl<ModelReadRecord> {

	public ReadRecordDao(SQLiteOpenHelper helper) {
		super(helper);
	}

	// 单例
	private static ReadRecordDao instance;

	/**
	 * Builds the shared instance on the first call with MyApp.mInstance as its context, so that
	 * field must be set before any caller gets here.
	 */
	public static ReadRecordDao getInstance() {
		synchronized (BookMarkDao.class) {
			if (instance == null) {
				synchronized (ReadRecordDao.class) {
					instance = new ReadRecordDao(new DBHelper(MyApp.mInstance));
				}
			}
		}
		return instance;
	}

	@Override
	public ModelReadRecord getInstanceFromCursor(Cursor c) {
		ModelReadRecord entity = new ModelReadRecord();
		// Each column is copied only if the cursor contains it, so projections that omit columns,
		// such as the list queries without content, leave those fields at their defaults.
		int index = c.getColumnIndex("id");
		if (index != -1) {
			entity.setId(c.getInt(index));
		}
		index = c.getColumnIndex("time");
		if (index != -1) {
			entity.setTime(c.getLong(index));
		}
		index = c.getColumnIndex("content");
		if (index != -1) {
			entity.setContent(c.getString(index));
		}
		index = c.getColumnIndex("shortContent");
		if (index != -1) {
			entity.setShortContent(c.getString(index));
		}
		index = c.getColumnIndex("type");
		if (index != -1) {
			entity.setType(c.getInt(index));
		}
		index = c.getColumnIndex("wait");
		if (index != -1) {
			entity.setWait(c.getInt(index));
		}
		index = c.getColumnIndex("url");
		if (index != -1) {
			entity.setUrl(c.getString(index));
		}
		index = c.getColumnIndex("tags");
		if (index != -1) {
			entity.setTags(c.getString(index));
		}
		return entity;
	}

	@Override
	public String setContentValues(ModelReadRecord entity, ContentValues values, int updateType, int pkValueType) throws IllegalAccessException {
		// The id is put only when pkValueType is 1; otherwise values gets no id at all.
		if (pkValueType == 1) {
			values.put("id", entity.getId());
		}
		values.put("time", entity.getTime());
		values.put("type", entity.getType());
		values.put("wait", entity.getWait());
		// Null strings are left out of values entirely rather than stored as null.
		if (entity.getContent() != null) {
			values.put("content", entity.getContent());
		}
		if (entity.getShortContent() != null) {
			values.put("shortContent", entity.getShortContent());
		}
		if (entity.getUrl() != null) {
			values.put("url", entity.getUrl());
		}
		if (entity.getTags() != null) {
			values.put("tags", entity.getTags());
		}
		return "";
	}

	public List<ModelReadRecord> getHistoryRecords() {
		return find(new String[] { "id", "time", "shortContent", "url", "tags", "type", "wait" }, "wait=" + 0, null, null, null, " id DESC ", null);
	}

	public List<ModelReadRecord> getWaitArray() {
		return find(new String[] { "id", "time", "shortContent", "url", "tags", "type", "wait" }, "wait=" + 1, null, null, null, " id ASC ", null);
	}

	public String getRecord(int articleIndex) {
		// Returns the content of the single matching row, or an empty string when no row has that
		// id.
		List<ModelReadRecord> tempArray = find(new String[] { "content" }, "id=" + articleIndex, null, null, null, null, null);
		if (tempArray != null && tempArray.size() > 0) {
			return tempArray.get(0).getContent();
		}
		return "";
	}

	public void deleteAllHistory() {
		execSql("DELETE FROM readRecord WHERE wait=0", null);
	}

	public void insertRecord(ModelReadRecord modelReadRecord) {
		insert(modelReadRecord);
		// 只保留最近500条历史记录
		List<ModelReadRecord> tempArray = find(null, "wait=0", null, null, null, " id DESC ", " 500,1 ");
		if (tempArray != null && tempArray.size() > 0) {
			// The wait=0 filter keeps queued rows even when their ids are lower than the cutoff.
			execSql("DELETE FROM readRecord WHERE id<=" + tempArray.get(0).getId() + " AND wait=0", null);
		}
	}

	public boolean isUrlExist(String url) {
		// The url is passed as a bound argument, and a row in either history or the queue counts
		// as a match.
		List<ModelReadRecord> tempArray = find(new String[] { "id" }, "url=?", new String[] { url }, null, null, null, null);
		if (tempArray != null && tempArray.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
}
