package com.tallefen.car.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tallefen.car.model.PushMessage;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * DAO for the Message table. It maps each PushMessage to one row, keyed by a Long id stored in
 * _id. Only the "messages-db" database uses it.
 */
public class MessageDao extends AbstractDao<PushMessage, Long> {

	public static final String TAG = "MessageDao";

	public static final String TABLENAME = "Message";

	/**
	 * Property ordinals must match the column order in createTable, bindValues and readEntity.
	 * CREATE_TIME is a Date, stored as milliseconds in an INTEGER column.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property UID = new Property(1, String.class, "uid", false, "UID");
		public final static Property MESSAGE_PRODUCER = new Property(2, String.class, "messageProducer", false, "MESSAGE_PRODUCER");
		public final static Property URL = new Property(3, String.class, "url", false, "URL");
		public final static Property TYPE = new Property(4, int.class, "type", false, "TYPE");
		public final static Property UE_SN = new Property(5, String.class, "ueSn", false, "UE_SN");
		public final static Property STATUS = new Property(6, int.class, "status", false, "STATUS");
		public final static Property CONTENT = new Property(7, String.class, "content", false, "CONTENT");
		public final static Property UE_TYPE = new Property(8, String.class, "ueType", false, "UE_TYPE");
		public final static Property CREATE_TIME = new Property(9, Date.class, "createTime", false, "CREATE_TIME");
	}

	/**
	 * Built once on the first loadAllMsg call and reused afterwards.
	 */
	private Query<PushMessage> allMsgQuery;
	/**
	 * Built once on the first loadLatelyMsg call and reused afterwards.
	 */
	private Query<PushMessage> latelyMsgQuery;

	public MessageDao(DaoConfig config) {
		super(config);
	}

	public MessageDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// type and status are plain ints on the entity, so their columns are NOT NULL.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'UID' TEXT," + // 1: uid
				"'MESSAGE_PRODUCER' TEXT," + // 2: messageProducer
				"'URL' TEXT," + // 3: url
				"'TYPE' INTEGER NOT NULL ," + // 4: type
				"'UE_SN' TEXT," + // 5: ueSn
				"'STATUS' INTEGER NOT NULL ," + // 6: status
				"'CONTENT' TEXT," + // 7: content
				"'UE_TYPE' TEXT," + // 8: ueType
				"'CREATE_TIME' INTEGER);"); // 9: createTime
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, PushMessage entity) {
		// The statement is reused, so old bindings must go before null fields are skipped.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String uid = entity.getUid();
		if (uid != null) {
			stmt.bindString(2, uid);
		}

		String messageProducer = entity.getMessageProducer();
		if (messageProducer != null) {
			stmt.bindString(3, messageProducer);
		}

		String url = entity.getUrl();
		if (url != null) {
			stmt.bindString(4, url);
		}

		stmt.bindLong(5, entity.getType());

		String ueSn = entity.getUeSn();
		if (ueSn != null) {
			stmt.bindString(6, ueSn);
		}

		stmt.bindLong(7, entity.getStatus());

		String content = entity.getContent();
		if (content != null) {
			stmt.bindString(8, content);
		}

		String ueType = entity.getUeType();
		if (ueType != null) {
			stmt.bindString(9, ueType);
		}

		Date createTime = entity.getCreateTime();
		if (createTime != null) {
			stmt.bindLong(10, createTime.getTime());
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public PushMessage readEntity(Cursor cursor, int offset) {
		PushMessage entity = new PushMessage( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // messageProducer
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
				cursor.getInt(offset + 4), // type
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // ueSn
				cursor.getInt(offset + 6), // status
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // content
				cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // ueType
				cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)) // createTime
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, PushMessage entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setMessageProducer(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setType(cursor.getInt(offset + 4));
		entity.setUeSn(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setStatus(cursor.getInt(offset + 6));
		entity.setContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setUeType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setCreateTime(cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)));
	}

	@Override
	protected Long updateKeyAfterInsert(PushMessage entity, long rowId) {
		// Copies the SQLite-assigned rowid back onto the entity after insert.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(PushMessage entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/**
	 * 查询所有消息，按创建时间倒序
	 * @return List, newest first
	 */
	public List<PushMessage> loadAllMsg() {
		synchronized (this) {
			if (allMsgQuery == null) {
				QueryBuilder<PushMessage> queryBuilder = queryBuilder();
				queryBuilder.orderDesc(Properties.CREATE_TIME);

				allMsgQuery = queryBuilder.build();
			}
		}
		Query<PushMessage> query = allMsgQuery.forCurrentThread();
		return query.list();
	}

	/**
	 * 查询最近的一条消息
	 * @return the message with the latest CREATE_TIME, or null when the table is empty
	 */
	public PushMessage loadLatelyMsg() {
		synchronized (this) {
			if (latelyMsgQuery == null) {
				QueryBuilder<PushMessage> queryBuilder = queryBuilder();
				queryBuilder.orderDesc(Properties.CREATE_TIME);
				queryBuilder.limit(1);

				latelyMsgQuery = queryBuilder.build();
			}
		}
		Query<PushMessage> query = latelyMsgQuery.forCurrentThread();
		List<PushMessage> msgList = query.list();
		if ((msgList != null) && (msgList.size() > 0)) {
			return msgList.get(0);
		} else {
			return null;
		}
	}

	/**
	 * 根据消息uid删除消息
	 * @param uids
	 */
	public void deleteMsgByMsgIds(Set<String> uids) {
		// The number of ids changes from call to call, so this query is built each time rather
		// than cached.
		QueryBuilder<PushMessage> queryBuilder = queryBuilder();
		queryBuilder.where(Properties.UID.in(uids));
		queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
	}
}
