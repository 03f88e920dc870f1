/*
 * Stores topic drafts as rows of id and content, using a shared singleton on the same DBHelper
 * database. loadAll lists drafts with the highest id first. updateDraft chooses between insert and
 * update based on the draft's id.
 */
package com.renlavex.wxreader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.model.ModelTopicDraft;

import java.util.List;

/**
 * 话题草稿数据库操作类， 注意: dao实例建议放在application层或controller层，数据库版本由DBHelper指定
 * 
 */
public class TopicDraftDao extends BaseDaoImpl<ModelTopicDraft> {

	public TopicDraftDao(SQLiteOpenHelper helper) {
		super(helper);
	}

	// 单例
	private static TopicDraftDao instance;

	public static TopicDraftDao getInstance() {
		synchronized (TopicDraftDao.class) {
			if (instance == null) {
				synchronized (TopicDraftDao.class) {
					instance = new TopicDraftDao(new DBHelper(MyApp.mInstance));
				}
			}
		}
		return instance;
	}

	@Override
	public ModelTopicDraft getInstanceFromCursor(Cursor c) {
		ModelTopicDraft entity = new ModelTopicDraft();
		// The id is read without checking its column index, unlike content, so any projection used
		// with this DAO must include id.
		entity.setId(c.getInt(c.getColumnIndex("id")));
		int index = c.getColumnIndex("content");
		if (index != -1) {
			entity.setContent(c.getString(index));
		}
		return entity;
	}

	@Override
	public String setContentValues(ModelTopicDraft entity, ContentValues values, int updateType, int pkValueType) throws IllegalAccessException {
		if (pkValueType == 1) {
			values.put("id", entity.getId());
		}
		// A null content is left out of values rather than written.
		if (entity.getContent() != null) {
			values.put("content", entity.getContent());
		}
		return "";
	}

	public List<ModelTopicDraft> loadAll() {
		return find(null, null, null, null, null, "id DESC", null);
	}

	public void updateDraft(ModelTopicDraft topicDraft) {
		// An id of 0 marks a draft that has never been saved; any other id is updated in place.
		if (topicDraft.getId() == 0) {
			insert(topicDraft);
		} else {
			update(topicDraft);
		}
	}
}
