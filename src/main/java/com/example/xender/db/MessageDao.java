/*
 * Stores and reads file-transfer records in the "message" table and turns rows into Messages
 * objects. Every method opens a database handle from the helper, runs one query, insert, update or
 * delete, and closes the handle before it returns. The methods are synchronized on the instance,
 * so calls on one DAO never overlap. The sums and the count only include rows with msgStatus 1.
 * The status column is 0 for received files and 1 for sent ones, and update uses it to decide
 * which row it changes.
 */
package com.example.xender.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.xender.bean.Messages;
import com.example.xender.utils.Mlog;

import java.util.ArrayList;

/**
 * Data access for the message table. Each call opens its own database handle from MessageDBHelper
 * and closes it at the end; the helper hands every call the same handle, so calls on one instance
 * (made from pool threads) run one at a time, or one call's close ends another's query.
 */
public class MessageDao {

	/**
	 * The table name is joined into each SQL string as text, not bound as an argument, so it must
	 * stay a plain identifier.
	 */
	private String Table = "message";
	/**
	 * Every method gets its database handle from this helper, which is built once per DAO and
	 * reused.
	 */
	private MessageDBHelper helper;
	private Context context;

	/**
	 * 业务类调用的是Dao ,所以需要传入上下文
	 */
	public MessageDao(Context context) {
		super();
		this.context = context;
		helper = new MessageDBHelper(context);
	}

	/**
	 * 查询传输成功的全部历史记录
	 * 
	 * @return
	 */
	public synchronized ArrayList<Messages> findAll() {
		ArrayList<Messages> msgList = new ArrayList<Messages>();
		Cursor c = null;
		SQLiteDatabase db = null;
		// Exceptions are printed and swallowed, so a failed query returns the rows read before the
		// failure. The result may be an empty list, but it is never null.
		try {
			db = helper.getWritableDatabase();
			// 发起查询
			c = db.rawQuery("select * from " + Table
					+ " where msgStatus = 1 order by date desc", null);
			if (c != null) {
				// Each row is mapped by column name, so the order of columns in the table does not
				// matter. If a column is missing, getColumnIndex returns -1, the getter throws,
				// and the catch ends the loop.
				while (c.moveToNext()) {
					Messages msg = new Messages();
					msg.setUserName(c.getString(c
							.getColumnIndex("userName")));
					msg.setId(c.getInt(c.getColumnIndex("_id")));
					msg.setUserIcon(c.getInt(c
							.getColumnIndex("userIcon")));
					msg.setStatus(c.getInt(c.getColumnIndex("status")));
					msg.setName(c.getString(c.getColumnIndex("name")));
					msg.setSize(c.getLong(c.getColumnIndex("size")));
					msg.setIconPath(c.getString(c
							.getColumnIndex("iconPath")));
					msg.setFilePath(c.getString(c
							.getColumnIndex("filePath")));
					msg.setDate(c.getLong(c.getColumnIndex("date")));
					msg.setMsgStatus(c.getInt(c
							.getColumnIndex("msgStatus")));
					msg.setType(c.getString(c.getColumnIndex("type")));
					msgList.add(msg);
					Mlog.e("messageDao","msg.getName="+msg.getName());
					Mlog.e("messageDao","msg.getDate="+msg.getDate());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed before the database it reads from.
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return msgList;
	}

	/**
	 * 查询用户的历史记录 (数据库实现分页)
	 * 
	 * @return
	 */
	public synchronized ArrayList<Messages> findMsgByPage(int start, int pageSize) {
		ArrayList<Messages> msgList = new ArrayList<Messages>();
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// 发起查询
			c = db.rawQuery("select * from " + Table + " order by date desc"
					+ " limit " + pageSize + " offset " + start, null);
			// Rows come newest first. start and pageSize are joined into the SQL, so start 20 with
			// pageSize 10 gives limit 10 offset 20, the third page. This query has no msgStatus
			// filter, so unlike findAll its pages also hold pending and failed records.
			if (c != null) {
				while (c.moveToNext()) {
					Messages msg = new Messages();
					msg.setUserName(c.getString(c
							.getColumnIndex("userName")));
					msg.setId(c.getInt(c.getColumnIndex("_id")));
					msg.setUserIcon(c.getInt(c
							.getColumnIndex("userIcon")));
					msg.setStatus(c.getInt(c.getColumnIndex("status")));
					msg.setName(c.getString(c.getColumnIndex("name")));
					msg.setSize(c.getLong(c.getColumnIndex("size")));
					msg.setIconPath(c.getString(c
							.getColumnIndex("iconPath")));
					msg.setFilePath(c.getString(c
							.getColumnIndex("filePath")));
					msg.setDate(c.getLong(c.getColumnIndex("date")));
					msg.setMsgStatus(c.getInt(c
							.getColumnIndex("msgStatus")));
					msg.setType(c.getString(c.getColumnIndex("type")));
					
					Mlog.e("---------message-------", msg.toString());
					msgList.add(msg);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return msgList;
	}

	/**
	 * 数据库中添加一条文件传输记录
	 * @param msg
	 */
	public synchronized void insert(Messages msg) {
		SQLiteDatabase db = null;
		// Every field, date included, is copied into the values. _id is not set here.
		ContentValues values = new ContentValues();
		values.put("userName", msg.getUserName());
		Mlog.e("添加历史记录", "userName:" + msg.getUserName());
		values.put("date", msg.getDate());
		Mlog.e("添加历史记录",
				"date:" + msg.getDate());
		values.put("filePath", msg.getFilePath());
		Mlog.e("添加历史记录",
				"filePath" + msg.getFilePath());
		values.put("iconPath", msg.getIconPath());
		Mlog.e("添加历史记录",
				"iconPath:" + msg.getIconPath());
		values.put("size", msg.getSize());
		Mlog.e("添加历史记录", "size:" + msg.getSize());
		values.put("type", msg.getType());
		Mlog.e("添加历史记录", "type:" + msg.getType());
		values.put("name", msg.getName());
		Mlog.e("添加历史记录", "name:" + msg.getName());
		values.put("msgStatus", msg.getMsgStatus());
		Mlog.e("添加历史记录",
				"msgStatus:" + msg.getMsgStatus());
		values.put("status", msg.getStatus());
		Mlog.e("添加历史记录", "status:"
				+ msg.getStatus());
		values.put("userIcon", msg.getUserIcon());
		Mlog.e("添加历史记录", "userIcon:" + msg.getUserIcon());
		// 插入
		try {
			// insert's return value is ignored, whether it is the new row id or -1. Exceptions are
			// dropped too, so the caller gets no sign that the row was not written.
			db = helper.getWritableDatabase();
			db.insert(Table, null, values);
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

    /**
     * 删除单条历史记录 
     */
	public synchronized void delete(Messages msg) {
		SQLiteDatabase db = null;
		try {
			// Only the id is used to find the row, so msg must carry the _id that findAll or
			// findMsgByPage read back. A null msg throws inside the try, and the exception is
			// swallowed.
			db = helper.getWritableDatabase();
			// 删除1条记录
			db.execSQL("delete from " + Table + " where _id =?",
					new Object[] { msg.getId() });
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * 删除全部历史记录
	 */
	public synchronized void delete() {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Removes every row whatever its status, while the table itself stays.
			db.execSQL("delete from " + Table);
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * 更新单条传输记录
	 * @param msg
	 */
	public synchronized void update(final Messages msg){
		if(msg!=null){      
			SQLiteDatabase db = null;
	    	// _id and date are left out of the values, so an updated record keeps its original id
	    	// and date.
	    	ContentValues values = new ContentValues();
			values.put("userName", msg.getUserName());
			values.put("filePath", msg.getFilePath());
			Mlog.e("更新数据库", "filePath:"+msg.getFilePath());
			values.put("iconPath", msg.getIconPath());
			values.put("size", msg.getSize());
			values.put("type", msg.getType());
			values.put("name", msg.getName());
			Mlog.e("更新数据库", "name:"+msg.getName());
			values.put("msgStatus", msg.getMsgStatus());
			Mlog.e("更新数据库", "接收或发送状态:"+msg.getMsgStatus());
			values.put("status", msg.getStatus());
			Mlog.e("更新数据库", "接收或发送:"+msg.getStatus());
			values.put("userIcon", msg.getUserIcon());
			try {
				db=helper.getWritableDatabase();
			// A status of 0 updates only the newest row with the same name. For example, if two
			// rows named a.jpg have _id 5 and 9, only row 9 changes. Any other status updates
			// every row whose filePath and status both match, which can be several rows.
			if(msg.getStatus() == 0) {
				// 接收：按文件名查找最新的一条记录并更新
				String sqlstr = "select _id from message where name = ? order by _id desc limit 1 ";
				Mlog.e("sql语句","sqlstr"+sqlstr);
		    	Cursor cur = db.rawQuery(sqlstr, new String[]{msg.getName()});
		    	// If no row has this name, nothing is updated and no new row is added.
		    	if(cur != null && cur.getCount()>0){
		    		cur.moveToFirst();
		    		int _id = cur.getInt(0);
		    		Mlog.e("sql语句","_id="+cur.getInt(0));
	    			db.update(Table, values, "_id=?", new String[]{_id + ""});
		    	}
		    	// The cursor is closed here because the database it reads from is closed in the
		    	// finally block.
		    	if(cur != null) cur.close();
			}else {
			// 发送：根据文件的保存路径和状态确定记录   状态为0为接收  1为发送
				db.update(Table, values, "filePath=? and status=?",
						new String[]{msg.getFilePath(),(msg.getStatus() + "")});
			}	
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(db!=null){
					db.close();
				}
			}
		}
	}
	
	
	
	
	/**
	 * 将待处理(msgStatus=2)的记录更新为失败(msgStatus=0)
	 */
	public synchronized void updateLoadToFail(){
		SQLiteDatabase db = null;
		ContentValues values = new ContentValues();
		values.put("msgStatus", 0);
		try{
			db=helper.getWritableDatabase();
			// One statement changes all matching rows at once, and rows in any other msgStatus are
			// left as they are.
			db.update(Table, values, "msgStatus=?", new String[]{"2"});
		}catch(Exception e){
			
		}finally{
			if(db!=null){
				db.close();
			}
		}
			
	}	
	
	/**
	 * 获取传输成功的所有的文件大小<br>
	 * @return 返回long类型的大小
	 */
	public synchronized long getAllFileLength(){
		long len = 0;
		// These aggregate methods have no try/finally. If the query throws, the exception reaches
		// the caller and this handle is not closed.
		SQLiteDatabase db =helper.getReadableDatabase();
		// 条件   传输成功  msgStatus =1
		Cursor c = db.query(Table, new String[] {"size"}, "msgStatus=?", new String[]{"1"}, null, null, null);
		if(c!=null){
			// Sizes are added up in Java one row at a time. For example, rows of 1000 and 2500
			// bytes give 3500.
			while(c.moveToNext()){
			    // 通过索引来取得
			    len += c.getLong(0);
			}
			c.close();
		}
		Mlog.e("getAllFileLength", "len = "+len);
		db.close();
		return len;
	}
	
	/**
	 * 获取发送成功的发送的size
	 * @return long类型的发送的size
	 */
	public synchronized long getSendFileLength(){
		long len = 0;
		// A status of 1 limits the sum to sent records. getReceiveFileLength asks for 0 instead to
		// sum received records.
		SQLiteDatabase db =helper.getReadableDatabase();
		// 条件   传输成功  msgStatus =1
		Cursor c = db.query(Table, new String[] {"size"}, "msgStatus=? and status=?", new String[]{"1","1"}, null, null, null);
		if(c!=null){
			while(c.moveToNext()){
			    // 通过索引来取得
			    len += c.getLong(0);
			}
			c.close();
		}
		db.close();
		return len;
	}
	
	/**
	 * 获取接收成功的接收的size
	 * @return long类型的接收的size
	 */
	public synchronized long getReceiveFileLength(){
		long len = 0;
		SQLiteDatabase db =helper.getReadableDatabase();
		// 条件   传输成功  msgStatus =1
		Cursor c = db.query(Table, new String[] {"size"}, "msgStatus=? and status=?", new String[]{"1","0"}, null, null, null);
		if(c!=null){
			while(c.moveToNext()){
			    // 通过索引来取得
			    len += c.getLong(0);
			}
			c.close();
		}
		db.close();
		return len;
	}
	
	/**
	 * 通过筛选获取传输成功的文件的size<br>
	 * @param type 根据类型筛选。
	 */
	public synchronized long getSizeByType(String type){
		long len = 0;
		// type has to match exactly and is bound as an argument, so values that differ only in
		// case count as different types.
		SQLiteDatabase db =helper.getReadableDatabase();
		// 条件   传输成功  msgStatus =1
		Cursor c = db.query(Table, new String[] {"size"}, "msgStatus=? and type=?", new String[]{"1",type}, null, null, null);
		if(c!=null){
			while(c.moveToNext()){
			    // 通过索引来取得
			    len += c.getLong(0);
			}
			c.close();
		}
		db.close();
		return len;
	}
	
	/**
	 * 获取所有传输成功的文件的个数 <br>
	 * @return
	 */
	public synchronized int getAllFileCount(){
		int count = 0;
		// The rows are counted by stepping through the cursor, not with count(*). The size column
		// is fetched but never read.
		SQLiteDatabase db =helper.getReadableDatabase();
		// 条件   传输成功  msgStatus =1
		Cursor c = db.query(Table, new String[] {"size"}, "msgStatus=?", new String[]{"1"}, null, null, null);
		if(c!=null){
			while(c.moveToNext()){
			    count ++;
			}
			c.close();
		}
		db.close();
		return count;
	}
	
}
