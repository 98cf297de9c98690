/*
 * Moves files and short text commands between two devices over TCP, and keeps a heartbeat
 * connection open between them. The send methods open a socket to the peer's ip, and the receive
 * methods work on a socket the caller has already accepted. For a file, the sender writes the
 * message's 8-byte date, waits for one response line, then streams the file. The receiver looks up
 * its pending Messages by that date, checks the name and free space, answers success or error, and
 * writes the bytes to the save path. Both sides count bytes in currSize, set the status from 2
 * (sending) to 1 or 0, and call notifyChange so listeners see the progress.
 */
package com.example.xender.model;

import com.example.xender.bean.Messages;
import com.example.xender.exchange.utils.ExShareFileUtil;
import com.example.xender.utils.Constant;
import com.example.xender.utils.FileUtil;
import com.example.xender.utils.IOUtil;
import com.example.xender.utils.Mlog;
import com.example.xender.utils.NumbleUtil;
import com.example.xender.utils.ShareFileUtil;
import com.example.xender.utils.SocketUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Holds no instance fields: each method works on one socket, either opened to ip or passed in, and
 * closes it in finally.
 */
public class SocketDao {
    private static final String tag = "SocketDao";
    public static final int PORT_EXCHANGE = 9993;
    /**
     * The outgoing ports are PORT_COMMOND for doSendString, PORT_MSG for doSendMsg and PORT_BREAK
     * for doSendBreak.
     */
    public static final int PORT_COMMOND = 17991;
    /**
     * Chunk size for file reads on the sender and for the receive buffer; both transfer loops move
     * at most this many bytes per pass.
     */
    public static final int SEND_SIZE = 4096;
    public static final int PORT_MSG = 9990;
    /**
     * Minimum gap in milliseconds between progress notifications; notifyChange fires only once
     * more than 400 ms have passed since the last one.
     */
    public static final long PERIOD = 400;
    public static final int PORT_BREAK = 9992;

    /**
     * 发送文件方法
     *
     * @param msg
     */
    public void doSendMsg(String ip, Messages msg) {
        Socket socket = null;
        InputStream is = null;
        OutputStream os = null;
        FileInputStream fis = null;
        BufferedWriter bw = null;
        BufferedReader br = null;
        BufferedInputStream bis = null;
        try {
            socket = SocketUtil.getSocket(ip, PORT_MSG);
            is = IOUtil.getSocketInputStream(socket);
            os = IOUtil.getSocketOutputStream(socket);
            Mlog.e("socketdao", "msg.getFilePath()=" + msg.getFilePath());
            Mlog.e("socketdao", "FileUtil.getOldSavePath(msg.getName())=" + FileUtil.getOldSavePath(msg.getName()));
            fis = IOUtil.getFileInputStream(msg.getFilePath());
            bis = IOUtil.getBufferedInputStream(fis);
            br = IOUtil.getStringReader(is);
            bw = IOUtil.getStringWriter(os);
            Mlog.e("SendFile", "开始传输");
            // The date goes first because it is the only key the peer uses to find its matching
            // message (doReceiveMsg passes it to getReceiveMsg).
            writeDateToStream(os, msg.getDate());
            // A false result, as when the peer has no message for the date, rejects the name or
            // lacks space, ends with status 0 before any file bytes are sent; the finally block
            // still closes everything.
            if (SocketUtil.parseResponse(br)) {
                Mlog.e("SendFile", "响应成功");
            } else {
                Mlog.e("SendFile", "异常或者对方未找到对应的msg对象");
                msg.setMsgStatus(0);
                return;
            }
            byte[] buf = new byte[SEND_SIZE];
            int len;
            // Reset so that progress, and the final comparison with getSize, count only the bytes
            // written on this connection.
            msg.currSize = 0;
            long time = System.currentTimeMillis();
            // Ends on end of file, when isClick() turns true, or when another thread moves the
            // status away from 2; the outcome is then judged only by currSize against getSize.
            while (msg.getMsgStatus() == 2) {
                len = bis.read(buf, 0, SEND_SIZE);
                if (len == -1 || msg.isClick()) {
                    break;
                } else {
                    os.write(buf, 0, len);
                    msg.currSize += len;
                    if (System.currentTimeMillis() - time > PERIOD) {
                        time = System.currentTimeMillis();
                        msg.notifyChange();
                    }
                }
            }
            // Example: when each read fills the buffer, a 10000-byte file goes out as 4096 + 4096
            // + 1808 bytes, currSize reaches 10000 and the status becomes 1; a stop after the
            // first chunk leaves 4096 and status 0.
            if (msg.currSize == msg.getSize()) {
                msg.setMsgStatus(1);
            } else {
                msg.setMsgStatus(0);
            }
            msg.notifyChange();
            Mlog.e("SendFile", "传输完成");
            // The flush comes after the status is set, so if it throws, the catch below rewrites
            // the status.
            os.flush();
        } catch (Exception e) {
            Mlog.e("SendFile", "异常");
            String error = e.getMessage();
            // A peer reset with this exact message after every byte was sent is recorded as
            // success (1). Any other exception, or a reset partway through, is recorded as failure
            // (0). An exception may carry no message.
            if (error != null && error.contains("sendto failed: ECONNRESET (Connection reset by peer)")
                    && msg.currSize == msg.getSize()) {
                msg.setMsgStatus(1);
            } else {
                msg.setMsgStatus(0);
            }
            msg.notifyChange();

            e.printStackTrace();
        } finally {
            Mlog.e("SendFile", "传输结束");
            IOUtil.close(fis);
            IOUtil.close(os);
            IOUtil.close(bw);
            IOUtil.close(bis);
            SocketUtil.close(socket);
        }
    }

    /**
     * Receiving half of doSendMsg. Returns the message found for the date with its status set, or
     * null when no message matches or setup fails before the lookup. IllegalAccessException passes
     * both catch blocks and leaves the message's status unchanged.
     */
    public Messages doReceiveMsg(Socket socket) throws IllegalAccessException {
        InputStream is = null;
        OutputStream os = null;
        BufferedWriter bw = null;
        BufferedReader br = null;
        FileOutputStream fos = null;
        Messages msg = null;
        try {
            SocketUtil.setSocketProperty(socket);

            is = IOUtil.getSocketInputStream(socket);
            os = IOUtil.getSocketOutputStream(socket);
            br = IOUtil.getStringReader(is);
            bw = IOUtil.getStringWriter(os);

            // Must match writeDateToStream on the sender, since the first 8 bytes on the
            // connection are the date key.
            long date = readDateFromStream(is);
            // Null means no pending message has this date; the final else answers with an error
            // line.
            msg = HandlerManager.getHandlerManager().getReceiveMsg(date);
            if (msg != null) {
                // Checked before any file is opened: a name that is null, empty, '.', '..' or
                // contains a directory part is refused with an error line and status 0, so the
                // sender's parseResponse fails.
                if (!isPlainFileName(msg.getName())) {
                    Mlog.e("SendFile", "响应失败");
                    IOUtil.writeStringToStream(bw, "command_response_error\r\n");
                    msg.setMsgStatus(0);
                    msg.notifyChange();
                    return msg;
                }
                Mlog.e("SocketDao", "计算路径:"+ShareFileUtil.getShareFileUtil().getKuanChuanPath(msg.getName()));
                // When space is short, the error line goes out first so the sender stops, and then
                // the exception leaves the method.
                if (ExShareFileUtil.getShareFileUtil().isSDCardFull(msg.getSize())) {
                    // 反馈对方，本机sd空间不足
                    IOUtil.writeStringToStream(bw, "command_response_error\r\n");
                    throw new IllegalAccessException();
                } else {
                    Mlog.e("SendFile", "响应成功");
                    IOUtil.writeStringToStream(bw, "command_response_success\r\n");
                }
                fos = IOUtil.getFileOutputStream(FileUtil.getSavePath(msg.getName()));
                BufferedOutputStream bos = IOUtil.getBufferedOutputStream(fos);
                Mlog.e("ReceiveFile", "开始接收");
                byte[] buf = new byte[SEND_SIZE];
                int len;
                msg.currSize = 0;
                long time = System.currentTimeMillis();
                // Same loop shape as the sender: it stops at -1 (the sender closed its side), on
                // isClick, or when the status leaves 2. Each read returns whatever has arrived,
                // often less than 4096 bytes.
                while (msg.getMsgStatus() == 2) {
                    len = is.read(buf);
                    if (len == -1 || msg.isClick()) {
                        break;
                    } else {
                        bos.write(buf, 0, len);
                        msg.currSize += len;
                        if (System.currentTimeMillis() - time > PERIOD) {
                            time = System.currentTimeMillis();
                            msg.notifyChange();
                        }
                    }
                }
                // Example: expecting 10000 bytes, a sender that stops after 4096 leaves currSize
                // at 4096 and status 0; extra bytes also give 0. Only an exact 10000 triggers the
                // media scan and status 1.
                if (msg.currSize != msg.getSize()) {
                    Mlog.e("ReceiveFile", "取消接收");
                    msg.setMsgStatus(0);
                } else {
                    Mlog.e("ReceiveFile", "接收成功");
                    FileUtil.scanFiles(FileUtil.getOldSavePath(msg.getName()));
                    msg.setMsgStatus(1);
                }
                msg.notifyChange();
                // Flushed after the status is set; an IOException here falls to the catch below,
                // which resets the status to 0.
                bos.flush();
            } else {
                Mlog.e("SendFile", "响应失败");
                IOUtil.writeStringToStream(bw,
                        "command_response_error\r\n");
            }
        } catch (SocketTimeoutException e) {
            // Timeouts and other I/O errors are handled the same way: status 0 and a notification,
            // but only when a message was found.
            e.printStackTrace();
            Mlog.e("ReceiveFile", "接收异常");
            if (msg != null) {
                msg.setMsgStatus(0);
                msg.notifyChange();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Mlog.e("ReceiveFile", "接收异常");
            if (msg != null) {
                msg.setMsgStatus(0);
                msg.notifyChange();
            }
        } finally {
            Mlog.e("ReceiveFile", "接收完成");
            IOUtil.close(is);
            IOUtil.close(fos);
            IOUtil.close(os);
            IOUtil.close(bw);
            IOUtil.close(br);
            SocketUtil.close(socket);
        }

        return msg;
    }

    /**
     * 发送一个字符串，返回对方是否响应成功
     *
     * @param ip
     * @param str
     */
    public boolean doSendString(String ip, String str) {
        // Connects on PORT_COMMOND, writes str as one CRLF-terminated line and returns what
        // parseResponse reports. An IOException at any step leaves the result false, and the
        // finally block still closes the socket.
        Mlog.i(tag, "doSendString正在发送 : " + str+"\n对方ip:"+ip);
        Socket socket = null;
        InputStream is = null;
        OutputStream os = null;
        BufferedReader br = null;
        BufferedWriter bw = null;
        boolean isSuccess = false;
        try {
            socket = SocketUtil.getSocket(ip, PORT_COMMOND);
            os = IOUtil.getSocketOutputStream(socket);
            is = IOUtil.getSocketInputStream(socket);
            bw = IOUtil.getStringWriter(os);
            br = IOUtil.getStringReader(is);
            IOUtil.writeStringToStream(bw, str + "\r\n");
            isSuccess = SocketUtil.parseResponse(br);
        } catch (SocketTimeoutException e) {
            Mlog.e(tag, "doSendString : socket超时");
            e.printStackTrace();
        } catch (IOException e) {
            Mlog.e(tag, "doSendString : 异常");
            e.printStackTrace();
        } finally {
            IOUtil.close(is);
            IOUtil.close(os);
            IOUtil.close(bw);
            IOUtil.close(br);
            SocketUtil.close(socket);
        }
        Mlog.e("SocketDao", "doSendString发送成功 : " + isSuccess);
        return isSuccess;
    }

    /**
     * 接收一个字符串，交给监听处理后回复成功
     *
     * @param socket
     * @param listener
     */
    public void doReceiveString(Socket socket, CommandReceiveListener listener) {
        // Counterpart of doSendString: reads one line, hands it to the listener, then writes the
        // success text. Any exception, including one the listener throws, skips that reply and is
        // only printed, so the sender gets no success line.
        InputStream is = null;
        OutputStream os = null;
        BufferedWriter bw = null;
        BufferedReader br = null;

        try {
            SocketUtil.setSocketProperty(socket);
            is = IOUtil.getSocketInputStream(socket);
            os = IOUtil.getSocketOutputStream(socket);
            br = IOUtil.getStringReader(is);
            bw = IOUtil.getStringWriter(os);
            String str = IOUtil.getStringFromStream(br);
            Mlog.e(tag, "已接收到字符串: " + str);
            listener.handleReceiveCmd(str);
            IOUtil.writeStringToStream(bw, "command_response_success");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtil.close(is);
            IOUtil.close(os);
            IOUtil.close(bw);
            IOUtil.close(br);
            SocketUtil.close(socket);
        }
    }

    /**
     * Accepts only a bare name: 'a.txt' passes, while 'dir/a.txt', '..' and '' fail. The
     * File.getName comparison also rejects names split on the platform's own separator.
     */
    private static boolean isPlainFileName(String name) {
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")) {
            return false;
        }
        return name.indexOf('/') < 0 && new File(name).getName().equals(name);
    }

    /**
     * Writes exactly the bytes from longToByte. readDateFromStream reads an 8-byte array and
     * converts it with byteToLong, so both sides must agree on this layout.
     */
    public void writeDateToStream(OutputStream os, long date)
            throws IOException {
        byte[] dateArr = NumbleUtil.longToByte(date);
        os.write(dateArr);
        // Flushed at once because the sender next blocks in parseResponse, and the peer cannot
        // answer until it holds these bytes.
        os.flush();
    }

    /**
     * Fills an 8-byte array with one read call and converts it with byteToLong; the result is the
     * key passed to getReceiveMsg.
     */
    public long readDateFromStream(InputStream is) throws IOException {
        byte[] dateArr = new byte[8];
        is.read(dateArr);
        return NumbleUtil.byteToLong(dateArr);
    }

    /**
     * 发送心跳包，返回监听
     *
     * @param listener
     */
    public void doSendBreak(String ip, CommandReceiveListener listener) {
        // Keeps one PORT_BREAK connection open for the whole heartbeat. The listener gets
        // 'command_response_connecterror' when the connection is refused, which is caught before
        // the general IOException. It gets 'command_response_error' on each timeout, and once more
        // when an I/O error ends the loop.
        Mlog.i("发送心跳包", "doSendBreak");
        Socket socket = null;
        OutputStream os = null;
        InputStream is = null;
        BufferedWriter bw = null;
        BufferedReader br = null;
        try {
            socket = SocketUtil.getSocket(ip, PORT_BREAK);
            SocketUtil.setSocketProperty(socket);
            os = IOUtil.getSocketOutputStream(socket);
            is = IOUtil.getSocketInputStream(socket);
            br = IOUtil.getStringReader(is);
            bw = IOUtil.getStringWriter(os);
            // Sends one heartbeat line and waits for the echo every 3000 ms while
            // Constant.isConnectedAP holds. A timeout is reported to the listener but the loop
            // continues, and a broken pipe ends it as any other I/O error does.
            while (Constant.isConnectedAP) {
                Mlog.e("info", "发送心跳");
                try {
                    IOUtil.writeStringToStream(bw, "command_break\r\n");
                    IOUtil.getStringFromStream(br);
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    listener.handleReceiveCmd("command_response_error");
                } catch (IOException e) {
                    if (e.getMessage() != null && e.getMessage().contains(
                            "sendto failed: EPIPE (Broken pipe)")) {
                        e.printStackTrace();
                        throw e;
                    } else {
                        // Any other I/O error is replaced by a new IOException without a message;
                        // both paths reach the outer IOException catch.
                        throw new IOException();
                    }
                }
                try {
                    // An interrupt during the 3000 ms pause is printed and ignored, so the loop
                    // still rechecks isConnectedAP and carries on.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (ConnectException e) {
            Mlog.e("SocketDao", "请求连接被拒绝");
            e.printStackTrace();
            listener.handleReceiveCmd("command_response_connecterror");
        } catch (IOException e) {
            Mlog.e("SocketDao", "心跳Io异常");
            e.printStackTrace();
            listener.handleReceiveCmd("command_response_error");
        } catch (Exception e) {
            Mlog.e("SocketDao", "心跳异常");
            e.printStackTrace();
        } finally {
            // Close errors are caught and printed, so cleanup never throws out of the method.
            try {
                IOUtil.close(is);
                IOUtil.close(os);
                IOUtil.close(bw);
                IOUtil.close(br);
                SocketUtil.close(socket);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirror of doSendBreak on an accepted socket, running while Constant.isConnectedAP holds.
     * Each timeout reports 'command_response_error' and the loop goes on. Any other I/O error ends
     * the loop, and the outer catch reports that text once more. Unlike doSendBreak, it makes no
     * setSocketProperty call.
     */
    public void doReceiveBreak(Socket socket, CommandReceiveListener listener) {
        Mlog.e("info", "doReceiveBreak接收心跳");
        OutputStream os = null;
        InputStream is = null;
        BufferedWriter bw = null;
        BufferedReader br = null;
        try {
            os = IOUtil.getSocketOutputStream(socket);
            is = IOUtil.getSocketInputStream(socket);
            br = IOUtil.getStringReader(is);
            bw = IOUtil.getStringWriter(os);
            while (Constant.isConnectedAP) {
                Mlog.e("info", "接收心跳");
                try {
                    // Reads before writing, the reverse of doSendBreak, so each heartbeat line
                    // from the sender gets exactly one echo before the 3000 ms pause.
                    IOUtil.getStringFromStream(br);
                    IOUtil.writeStringToStream(bw, "command_break\r\n");
                } catch (SocketTimeoutException e) {
                    listener.handleReceiveCmd("command_response_error");
                    e.printStackTrace();
                } catch (IOException e) {
                    if (e.getMessage() != null && e.getMessage().contains(
                            "sendto failed: EPIPE (Broken pipe)")) {
                        e.printStackTrace();
                        throw e;
                    } else {
                        throw new IOException();
                    }
                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            listener.handleReceiveCmd("command_response_error");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                IOUtil.close(is);
                IOUtil.close(os);
                IOUtil.close(bw);
                IOUtil.close(br);
                SocketUtil.close(socket);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
