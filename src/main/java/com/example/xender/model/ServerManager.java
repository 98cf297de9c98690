/*
 * Runs four socket listeners, each on a ThreadUtil thread with its own ServerSocket and run flag:
 * messages with file data, command strings, a break channel and the phone data exchange. Each
 * start method sets its flag before launching the thread, and stopServer clears the flag and
 * closes the socket, which makes a blocked accept throw and ends the thread. Received commands go
 * to the CommandReceiveListener given at start, and received messages are finished in
 * HandlerManager and the database. getInstance hands out one shared instance.
 */
package com.example.xender.model;

import android.content.Intent;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.Messages;
import com.example.xender.db.MessageBiz;
import com.example.xender.exchange.model.PhoneScoketBiz;
import com.example.xender.utils.FileUtil;
import com.example.xender.utils.Mlog;
import com.example.xender.utils.SocketUtil;
import com.example.xender.utils.ThreadUtil;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerManager {
	public static final int SERVER_MSG = 0;
	public static final int SERVER_STRING = 1;
	public static final int SERVER_BREAK = 2;
	public static final int SERVER_EXCHANGE = 3;
	private boolean isMsgServerRunnable;
	private boolean isStringServerRunnable;
	private boolean isBreakServerRunnable;
	private boolean isExchangeServerRunnable;

	private MessageBiz msgDBBiz;
	private ShareBiz shareBiz;
	private SocketBiz socketBiz;

	private ServerSocket msgServer;
	private ServerSocket stringServer;
	private ServerSocket breakServer;
	private ServerSocket exchangeServer;
	private static ServerManager instance;
	private static final String tag = "ServerManager";

	private ServerManager() {
		socketBiz = new SocketBiz();
		msgDBBiz = new MessageBiz(MyApplication.context);
		shareBiz = new ShareBiz();
	}

	public static ServerManager getInstance() {
		if (instance == null) {
			instance = new ServerManager();
		}
		return instance;
	}

	public void startMsgServer(CommandReceiveListener listener) {
		isMsgServerRunnable = true;
		ThreadUtil.execute(new MsgServerThread(listener));
	}

	public void startStringServer(CommandReceiveListener listener) {
		isStringServerRunnable = true;
		ThreadUtil.execute(new StringServerThread(listener));
	}

	public void startBreakServer(CommandReceiveListener listener) {
		Mlog.e(tag, "startBreakServer");
		isBreakServerRunnable = true;
		ThreadUtil.execute(new BreakServerThread(listener));
	}

	public void startExchangeServer() {
		isExchangeServerRunnable = true;
		ThreadUtil.execute(new ExchangeServerThread());
	}

	/**
	 * Closing the server socket is what wakes a thread blocked in accept; clearing the flag alone
	 * would leave it waiting for one more connection. For SERVER_MSG the flag is cleared first, so
	 * MsgServerThread's catch sees it false and reports no error.
	 */
	public void stopServer(int which) {
		switch (which) {
		case SERVER_MSG:
			isMsgServerRunnable = false;
			SocketUtil.close(msgServer);
			break;
		case SERVER_STRING:
			SocketUtil.close(stringServer);
			isStringServerRunnable = false;
			break;
		case SERVER_BREAK:
			SocketUtil.close(breakServer);
			isBreakServerRunnable = false;
			break;
		case SERVER_EXCHANGE:
			SocketUtil.close(exchangeServer);
			isExchangeServerRunnable = false;
			break;
		}
	}

	public void stopAllServer() {
		stopServer(SERVER_MSG);
		stopServer(SERVER_STRING);
		stopServer(SERVER_BREAK);
		stopServer(SERVER_EXCHANGE);
	}

	/**
	 * Only a message still at status 2 is settled: a complete size gives 1 and anything else gives
	 * 0; e.g. size 500 with currSize 300 becomes 0.
	 */
	private void setMsgState(Messages msg) {
		if (msg != null) {
			if (msg.getMsgStatus() == 2) {
				if (msg.currSize == msg.getSize()) {
					msg.setMsgStatus(1);
				} else {
					msg.setMsgStatus(0);
				}
			}
		}
	}

	class BreakServerThread implements Runnable {
		CommandReceiveListener listener;

		public BreakServerThread(CommandReceiveListener listener) {
			this.listener = listener;
		}

		@Override
		public void run() {
			try {
				breakServer = new ServerSocket(SocketDao.PORT_BREAK);
				// Accepts a single connection, after which the thread ends; if the flag was
				// cleared in the meantime, that connection is left unhandled.
				Socket socket = breakServer.accept();
				SocketUtil.setSocketProperty(socket);
				if (isBreakServerRunnable) {
					socketBiz.doReceiveBreak(socket, listener);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	class ExchangeServerThread implements Runnable {

		@Override
		public void run() {
			try {
				exchangeServer = new ServerSocket(SocketDao.PORT_EXCHANGE);
				// Each connection is handled to completion on this thread before the next accept.
				while (isExchangeServerRunnable) {
					Socket socket = exchangeServer.accept();
					SocketUtil.setSocketProperty(socket);
					Mlog.i(tag, "开始接收");
					PhoneScoketBiz biz = new PhoneScoketBiz();
					biz.doReceiveType(socket);
				}
				isExchangeServerRunnable = false;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	class StringServerThread implements Runnable {
		private CommandReceiveListener listener;

		public StringServerThread(CommandReceiveListener listener) {
			this.listener = listener;
		}

		@Override
		public void run() {
			try {
				// A port already in use surfaces as BindException and is reported to the listener
				// as the server-used command.
				stringServer = new ServerSocket(SocketDao.PORT_COMMOND);
				while (isStringServerRunnable) {
					Socket socket = stringServer.accept();
					socketBiz.doReceiveString(socket, listener);
				}
			} catch (BindException e) {
				listener.handleReceiveCmd(CommandConstant.COMMAND_STRING_SERVER_USED);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	class MsgServerThread implements Runnable {
		private CommandReceiveListener listener;

		
		
		public MsgServerThread(CommandReceiveListener listener) {
			this.listener = listener;
		}

		@Override
		public void run() {
			try {
				msgServer = new ServerSocket(SocketDao.PORT_MSG);
				while (isMsgServerRunnable) {
					Socket socket = msgServer.accept();
					Mlog.i(tag, "开始接收");
					Messages msg = null;
					try {
						// An IllegalAccessException here is treated as lack of storage: the peer
						// gets the no-space command, every pending receive is cancelled, and an
						// error broadcast marked receive is sent.
						msg = socketBiz.doReceiveMsg(socket);
					} catch (IllegalAccessException e) {
						Mlog.e(tag, "空间不足");
						socketBiz
								.doSendString(
										shareBiz.getIp(),CommandConstant.COMMAND_CONTENT_NO_SPACE, null);
						// 发送传输错误广播
						Intent intent = new Intent("com_buding_action_data_tran_error");
						intent.putExtra("which", "receive");
						HandlerManager.getHandlerManager().cancelReceiveAll();
						MyApplication.context.sendBroadcast(intent);
					}
					// msg stays null after that failure, so nothing is updated; a completed
					// message moves from tempMsgs to msgs, and its stored row gets the final
					// status and save path.
					if (msg != null) {
						Mlog.i(tag, "循环");
						setMsgState(msg);
						HandlerManager.getHandlerManager().updateTempMsg(msg);
						msg.setFilePath(FileUtil.getOldSavePath(msg.getName()));
						msgDBBiz.update(msg);
					}
				}
				isMsgServerRunnable = false;
			} catch (IOException e) {
				e.printStackTrace();
				// A stop (stopServer) closes the socket on purpose: only other failures are errors.
				if (isMsgServerRunnable) {
					listener.handleReceiveCmd(CommandConstant.COMMAND_FILE_RECEIVE_ERROR);
				}
			}
		}
	}

}
