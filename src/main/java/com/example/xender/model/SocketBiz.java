package com.example.xender.model;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.Messages;
import com.example.xender.db.MessageBiz;
import com.example.xender.utils.Mlog;
import com.example.xender.utils.ThreadUtil;

import java.net.Socket;
import java.util.Vector;

/**
 * Thin front for SocketDao: the send calls run on the ThreadUtil pool, while doReceiveString,
 * doReceiveMsg and doReceiveBreak run on the caller's thread.
 */
public class SocketBiz {
    private static final String tag = "SocketBiz";
    private SocketDao dao = new SocketDao();
    private MessageBiz msgDBBiz = new MessageBiz(MyApplication.context);

    /**
     * 启动一个发送消息的线程 作用：发送一条消息
     *
     * @param ip
     */
    public void doSendMsg(String ip) {
        Mlog.i(tag, "正在启动发送线程");
        ThreadUtil.execute(new SendMsgThread(ip));
    }

    /**
     * 发送一个字符串线程
     * @param ip
     * @param str
     * @param listener
     */
    public void doSendString(String ip, String str, final CommandSendListener listener) {
        ThreadUtil.execute(new SendStringThread(ip, str, listener));
    }

    /**
     * 接收一个字符串，交给监听处理
     *
     * @param socket
     * @param listener
     */
    public void doReceiveString(Socket socket, CommandReceiveListener listener) {
        dao.doReceiveString(socket, listener);
    }

    class SendStringThread implements Runnable {

        private String ip;
        private String str;
        private CommandSendListener listener;

        public SendStringThread(String ip, String str, CommandSendListener listener) {
            this.ip = ip;
            this.str = str;
            this.listener = listener;
        }

        @Override
        public void run() {
            // doSendString catches I/O failures and returns false, so a refused or timed-out
            // connection reaches the listener as isSuccess false.
            boolean isSuccess = dao.doSendString(ip, str);
            Mlog.i(tag, "SendStringThread发送成功: " +isSuccess);
            if (listener!= null) {
                listener.sendCallBack(str,isSuccess);
            }
        }

    }

    /**
     * 发送消息的线程
     */
    class SendMsgThread implements Runnable {
        private String ip;

        public SendMsgThread(String ip) {
            this.ip = ip;
        }

        @Override
        public void run() {
            Mlog.i(tag, "发送线程已启动");
            HandlerManager manager;
            Messages msg;
            Vector<Messages> sendMsgs;
            // A thread that finds isSending set returns at once and leaves the queue to the thread
            // already draining it. The check and the claim are one step, so two threads started
            // together cannot both drain the queue.
            boolean idle;
            synchronized (SocketBiz.class) {
                idle = !isSending;
                isSending = true;
            }
            if (idle) {
                manager = HandlerManager.getHandlerManager();
                sendMsgs = manager.getSendMsgs();
                // Each pass takes element 0, and nothing here removes it, so the loop ends only
                // once updateSendMsg or another thread empties sendMsgs.
                while (sendMsgs.size() > 0) {
                    isSending = true;
                    msg = sendMsgs.get(0);
                    Mlog.i("Send", "正在发送" + msg.getName());
                    dao.doSendMsg(ip, msg);
                    setMsgState(msg);
                    msg.notifyChange();
                    manager.updateSendMsg(msg);
                    msgDBBiz.update(msg);
                }

                isSending = false;
            }
        }

        // 状态 2 为发送中，1 为成功，0 为失败
        private void setMsgState(Messages msg) {
            if (msg.getMsgStatus() == 2) {
                if (msg.currSize == msg.getSize()) {
                    Mlog.e("发送结果", "成功");
                    msg.setMsgStatus(1);
                } else {
                    Mlog.e("发送结果", "失败");
                    msg.setMsgStatus(0);
                }
            }
        }

    }

    public static volatile boolean isSending = false;

    /**
     * 接收一条消息
     *
     * @param socket
     * @return 返回接收到的消息
     * @throws IllegalAccessException
     */
    public Messages doReceiveMsg(Socket socket) throws IllegalAccessException {
        return dao.doReceiveMsg(socket);
    }

    public void doSendBreak(String ip, CommandReceiveListener listener) {
        ThreadUtil.execute(new SendBreakThread(ip, listener));
    }

    public void doReceiveBreak(Socket socket, CommandReceiveListener listener) {
        dao.doReceiveBreak(socket, listener);
    }

    public static final int SOCKET_SUCCESS = 0;
    public static final int SOCKET_FAIL = 1;

    /**
     * 发送心跳包的线程
     */
    class SendBreakThread implements Runnable {
        private CommandReceiveListener listener;
        private String ip;

        public SendBreakThread(String ip, CommandReceiveListener listener) {
            this.ip = ip;
            this.listener = listener;
        }

        @Override
        public void run() {
            dao.doSendBreak(ip, listener);
        }

    }
}
