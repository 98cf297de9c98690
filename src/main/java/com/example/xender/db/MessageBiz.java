package com.example.xender.db;

import android.content.Context;
import android.text.format.Formatter;

import com.example.xender.bean.Messages;
import com.example.xender.utils.Mlog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Business layer over MessageDao. Reads run on the calling thread, but every write is handed to
 * one writer thread shared by all instances, so these methods return before the write is made and
 * writes land in the order they were asked for (a transfer's update after its insert).
 */
public class MessageBiz {

	private static final ExecutorService writer = Executors.newSingleThreadExecutor();

	private MessageDao dao;
	private Context context; // 业务类使用的上下文
	
	public MessageBiz(Context context){
		this.context =context;
		dao =new MessageDao(context);
	}
	
	/**
	 * 查询全部的日志
	 * 
	 * @return
	 */
	public ArrayList<Messages> findAll() {
		return dao.findAll();
	}

	/**
	 * 分页查询方法
	 * 
	 * @param start
	 *            查询起始位置,从0开始
	 * @param pageSize
	 *            查询条数
	 */
	public ArrayList<Messages> findMsgByPage(int start, int pageSize) {
		return dao.findMsgByPage(start, pageSize);
	}
	

	/**
	 * 插入单条文件记录
	 * 
	 * @param msg
	 */
	public void insert(final Messages msg) {
		writer.execute(new Runnable() {
			
			@Override
			public void run() {
				// The null check runs inside the task, so a null msg is dropped there without any
				// error.
				if(msg!=null){
					dao.insert(msg);
				}
			}
		});
	}
	
	/**
	 * 插入集合
	 * @param msgs
	 */
	public void insertAll(final List<Messages>  msgs){
		writer.execute(new Runnable() {
			
			@Override
			public void run() {
				// A null or empty list is ignored. Otherwise rows are inserted one by one, and
				// each insert opens and closes the database.
				if (msgs == null || msgs.isEmpty()) {
					return;
				}
				for(Messages msg : msgs){
					dao.insert(msg);
				}
			}
		});
	}

	/**
	 * 批量删除传入的list集合里面的记录（在数据库中删除选中的item）
	 * 
	 * @param messages
	 */
	public void delete(final List<Messages>  messages) {
		writer.execute(new Runnable() {
			
			@Override
			public void run() {
				if (messages == null || messages.isEmpty()) {
					return;
				}
				// 循环删除数据库记录
				for (Messages msg : messages) {
					dao.delete(msg);
				}
			}
		});
	}
	/**
	 *  删除数据库的单条记录
	 * @param msg
	 */
	public void delete(final Messages msg){
		writer.execute(new Runnable() {
			
			@Override
			public void run() {
				if(msg!=null){
					dao.delete(msg);
				}
			}
		});
	}
	
	/**
	 * 删除数据库里面的全部记录
	 */
	public void deleteAll() {
		writer.execute(new Runnable() {
			
			@Override
			public void run() {
				// Removes every row, whatever its msgStatus.
				dao.delete();
			}
		});
	}

	/**
	 * 更新msg
	 * 
	 * @param msg
	 */
	public void update(final Messages  msg ) {
		writer.execute(new Runnable() {
			
			@Override
			public void run() {
				if(msg!=null){
					Mlog.e("messageBiz", "更新单条记录 ");
					dao.update(msg);
				}
			}
		});
	}
	
	/**
	 * 将待处理(msgStatus=2)的记录更新为失败(msgStatus=0)
	 */
	public void updateLoadToFail(){
		writer.execute(new Runnable() {
			
			@Override
			public void run() {
				// 更新数据库
				dao.updateLoadToFail();
			}
		});
	}
	/**
	 * 获取传输所有的文件大小
	 * @return
	 */
	public String getTotalSize(){
		// Only rows with msgStatus=1 are summed. Formatter turns the byte count into a readable
		// size string for this context.
		long size = dao.getAllFileLength();
		return Formatter.formatFileSize(context, size);
	}
	
	/**
	 * 获取发送所有的文件大小
	 * @return
	 */
	public long  getSendSize(){
		return dao.getSendFileLength();
	}
	
	/**
	 * 获取接收所有的文件大小
	 * @return
	 */
	public long  getReceiveSize(){
		return dao.getReceiveFileLength();
	}
	
	/**
	 * 获取所有文件的个数 
	 * @return 
	 */
	public int  getTotalCount(){
		return dao.getAllFileCount();
	}
	
	/**
	 * Sums the size of msgStatus=1 rows whose type equals the given string exactly.
	 */
	public long  getSizeByType(String type){
		return dao.getSizeByType(type);
	}

}
