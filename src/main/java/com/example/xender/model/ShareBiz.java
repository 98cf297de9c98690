/*
 * Builds and moves transfer messages for sending and receiving. createSendMsgs turns chosen files
 * into queued messages, registers them in HandlerManager and saves them in the background;
 * sendMsgs then sends the whole send queue as a JSON command and, only once that succeeds, the
 * file data. On the receiving side parseMsgsJson turns that JSON into receive entries. getIp picks
 * the peer address, and parseShareIntent pulls a file path from a share intent.
 */
package com.example.xender.model;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.Messages;
import com.example.xender.db.MessageBiz;
import com.example.xender.exchange.utils.ExShareFileUtil;
import com.example.xender.fragment.MainHomeFragment;
import com.example.xender.utils.Constant;
import com.example.xender.utils.FileUtil;
import com.example.xender.utils.JsonUtil;
import com.example.xender.utils.Mlog;
import com.example.xender.utils.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class ShareBiz {
	private final String tag = "ShareBiz";
	private SocketBiz socketBiz;
	private MessageBiz biz;
	
	public ShareBiz() {
		biz= new MessageBiz(MyApplication.context);
		socketBiz = new SocketBiz();
	}
	
	public void createSendMsgs(ArrayList<String> sendNames, ArrayList<String> sendPaths) {
		// The copies keep later changes to the caller's lists from affecting the loop; sendPaths
		// must have at least as many entries as sendNames.
		sendNames = new ArrayList<String>(sendNames);
		sendPaths = new ArrayList<String>(sendPaths);
		ArrayList<Messages> msgs = new ArrayList<Messages>();
		// All files of one call share this date; e.g. three files at time T get joinDate T, T+1
		// and T+2.
		long time = System.currentTimeMillis();
		for (int i = 0; i < sendNames.size(); i++) {
			long fileSize = new File(sendPaths.get(i)).length();
			Messages msg = new Messages();
			msg.setDate(time);
			// joinDate is the cancel key, so each file of a send gets its own.
			msg.setJoinDate(time + i);
			msg.setName(sendNames.get(i));
			msg.setFilePath(sendPaths.get(i));
			msg.setSize(fileSize);
			msg.setMsgStatus(2);
			msg.setUserName(MyApplication.getInstance().getResources().getString(MyApplication.resourceExchange.getstring("buding_me")));
			msg.setUserIcon(MyApplication.getUserPhoto());
			msg.setStatus(1);
			msg.setType(ExShareFileUtil.getFileTypePath(sendPaths.get(i)));
			Mlog.e("添加到传输队列", "type:"+msg.getType()+";path:"+sendPaths.get(i));
			msg.addChangeListenner(MainHomeFragment.mainHomeFragment);
			HandlerManager.getHandlerManager().addSendMsg(msg);
			msgs.add(msg);
		}
		saveMsgsToDB(msgs);
	}
	
	private void saveMsgsToDB(final ArrayList<Messages> msgs) {
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				// Runs off the caller's thread, so the rows may not be stored yet when
				// createSendMsgs returns.
				biz.insertAll(msgs);
			}
		});
	}
	
	public void sendMsgs() {
		final String ip = getIp();
		if (ip == null) {
			Mlog.e(tag, "ip 为空");
			return;
		}
		Vector<Messages> sendMsgs = HandlerManager.getHandlerManager().getSendMsgs();
		String msgsStr = JsonUtil.getMessagesJson(sendMsgs);
		Mlog.i(tag, "发送的msgs Json : " + msgsStr);
		socketBiz.doSendString(ip, "messages_"+msgsStr, new CommandSendListener() {
			@Override
			public void sendCallBack(String cmd, boolean isSuccess) {
				Mlog.e(tag, "Json发送成功:" + isSuccess);
				if (isSuccess) {
					socketBiz.doSendMsg(ip);
				}
			}
		});
	}
	
	public String getIp() {
		// In AP mode the peer is at Constant.IP, otherwise at Constant.APIP; the result is null
		// when that field is unset, and sendMsgs then sends nothing.
		if (Constant.isAP) {
			if (Constant.IP!=null) {
				return Constant.IP;
			}
		} else {
			if (Constant.APIP!=null) {
				return Constant.APIP;
			}
		}
		return null;
	}
	
	public void parseMsgsJson(String json) {
		ArrayList<Messages> receiveMsgs = JsonUtil.parseMessagesJson(json);
		for (int i = 0; i < receiveMsgs.size(); i++) {
			Messages msg = receiveMsgs.get(i);
			msg.setMsgStatus(2);
			msg.setUserName(Constant.APUSERNAME);
			msg.setUserIcon(Constant.AP_USER_PHOTO);
			msg.setStatus(0);
			msg.addChangeListenner(MainHomeFragment.mainHomeFragment);
			HandlerManager.getHandlerManager().addTempMsg(msg);
		}
		// Unlike saveMsgsToDB, this insert runs on the caller's thread.
		biz.insertAll(receiveMsgs);
	}
	
	public String parseShareIntent(Intent intent) {
		// Stays empty unless the intent is ACTION_SEND with EXTRA_STREAM and a file or content
		// URI.
		String paths = "";
		if (intent != null
				&& Intent.ACTION_SEND.equals(intent.getAction())
				&& intent.getExtras()
						.containsKey(Intent.EXTRA_STREAM)) {
			Uri uri = (Uri) intent.getExtras().get(
					Intent.EXTRA_STREAM);
			String scheme = uri.getScheme();
			if (ContentResolver.SCHEME_FILE
					.equals(scheme)) {// 直接分享
				paths += uri.getPath();
				Mlog.e(tag, paths);
			} else if (ContentResolver.SCHEME_CONTENT
					.equals(scheme)) {// 通过内容提供商
				paths += FileUtil.getPathFromUri(uri);
			}
		}
		return paths;
	}
}
