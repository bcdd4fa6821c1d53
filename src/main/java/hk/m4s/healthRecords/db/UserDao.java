/*
 * Stores chat contacts in one table keyed by username, through the shared DbOpenHelper. Writes go
 * through save, which updates the row for a username and inserts only when no row matched, so
 * saving never adds a second row for the same name. saveContactList does this for a whole list in
 * one transaction. getContactList reads the table back into a map keyed by username.
 */
package hk.m4s.healthRecords.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hk.m4s.healthRecords.channel.carbusiness.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天联系人（环信账号、昵称、头像），按 username 保存
 */
public class UserDao {
	public static final String TABLE_NAME = "uers";
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_AVATAR = "avatar";

	private DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 保存联系人列表：已有的 username 被更新，其余联系人保留
	 */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// One transaction makes the batch all or nothing: if any save throws, endTransaction
			// runs without setTransactionSuccessful and rolls back the earlier saves.
			db.beginTransaction();
			try {
				for (User user : contactList) {
					save(db, user);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * 获取联系人，key 为 username
	 */
	public Map<String, User> getContactList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, User> users = new HashMap<String, User>();
		if (db.isOpen()) {
			// Reads all columns of every row, in no set order; each column index is looked up by
			// name.
			Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				String username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
				User user = new User();
				user.setUsername(username);
				user.setNick(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK)));
				user.setAvatar(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AVATAR)));
				users.put(username, user);
			}
			cursor.close();
		}
		return users;
	}

	/**
	 * 保存一个联系人
	 */
	public void saveContact(User user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			save(db, user);
		}
	}

	/**
	 * 已有该 username 时只更新给出的字段，否则插入
	 */
	private void save(SQLiteDatabase db, User user) {
		ContentValues values = toValues(user);
		// update returns the number of rows changed, and zero means the username is new. A user
		// whose nick is null keeps the stored nick, because toValues leaves out null fields.
		if (db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?",
				new String[] { user.getUsername() }) == 0) {
			db.insert(TABLE_NAME, null, values);
		}
	}

	private ContentValues toValues(User user) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, user.getUsername());
		if (user.getNick() != null) {
			values.put(COLUMN_NAME_NICK, user.getNick());
		}
		if (user.getAvatar() != null) {
			values.put(COLUMN_NAME_AVATAR, user.getAvatar());
		}
		return values;
	}
}
