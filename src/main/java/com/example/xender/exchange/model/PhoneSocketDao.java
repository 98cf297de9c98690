/*
 * Streams the files of one type between peers over SocketDao.PORT_EXCHANGE, using one connection
 * per file. The sender writes a header line "type&&name\r\n" and waits for parseResponse. It then
 * copies the file in SEND_SIZE blocks and closes the socket. That close is the only end-of-file
 * signal. The receiver reads the header and looks up the shared TypeInfo in Constant.typeMap. It
 * answers success or error, then writes the bytes until the stream ends. Both sides add to
 * info.currutsize and set MSG_PROGRESS at most about once per PERIOD milliseconds.
 */
package com.example.xender.exchange.model;

import com.example.xender.exchange.bean.TypeInfo;
import com.example.xender.model.SocketDao;
import com.example.xender.utils.Constant;
import com.example.xender.utils.FileUtil;
import com.example.xender.utils.IOUtil;
import com.example.xender.utils.Mlog;
import com.example.xender.utils.SocketUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class PhoneSocketDao {
	private static final String tag = "PhoneSocketDao";
	/**
	 * Buffer size for both copy loops.
	 */
	public static final int SEND_SIZE = 4096;
	// 发送间隔
	public static final long PERIOD = 400;
	
	public void doSendPhoneMsg(TypeInfo info, String ipAddress) {
		Socket socket = null;
		OutputStream os = null;
		InputStream is = null;
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		BufferedWriter bw= null;
		BufferedReader br = null;
		// fileNames is read with the same index as filePaths, so it needs at least as many
		// entries.
		for (int i = 0; i < info.filePaths.size(); i++) {
			try {
				Mlog.e(tag, "开始传输:" + info.fileNames.get(i));
				socket = SocketUtil.getSocket(ipAddress, SocketDao.PORT_EXCHANGE);
				os = IOUtil.getSocketOutputStream(socket);
				is = IOUtil.getSocketInputStream(socket);
				br = IOUtil.getStringReader(is);
				bw = IOUtil.getStringWriter(os);
				fis = IOUtil.getFileInputStream(info.filePaths.get(i));
				bis = IOUtil.getBufferedInputStream(fis);
				IOUtil.writeStringToStream(bw, info.typeStr+"&&"+info.fileNames.get(i)+'\r'+'\n');
				// Returning skips the remaining files of this type. The finally block still closes
				// this connection.
				if(!SocketUtil.parseResponse(br)){
					info.setStatue(TypeInfo.MSG_FAIL);
					Mlog.e(tag, "响应失败");
					return;
				}
				byte[] buf = new byte[SEND_SIZE];
				int len = 0;
				long time = System.currentTimeMillis();
				Mlog.e(tag, "由此进入while循环");
				while ((len = bis.read(buf,0,buf.length)) != -1) {
					os.write(buf, 0, len);
					// currutsize is not reset between files, so it counts the whole type.
					info.currutsize += len;
					// With PERIOD 400, writes finishing at 100, 300 and 500 ms change the status
					// only at 500.
					if (System.currentTimeMillis() - time > PERIOD) {
						time = System.currentTimeMillis();
						Mlog.e(tag, "开始发送:" + info.fileNames.get(i)+"currSize = "+info.currutsize);
						info.setStatue(TypeInfo.MSG_PROGRESS);
					}

				}
				// No length or trailer is sent. The receiver's read loop ends only when the
				// finally block closes the socket.
				os.flush();
			} catch (Exception e) {
				e.printStackTrace();
				// The loop then goes on with the next file.
				info.setStatue(TypeInfo.MSG_FAIL);
			} finally {
				Mlog.e(tag, "传输结束");
				IOUtil.close(is);
				IOUtil.close(os);
				IOUtil.close(br);
				IOUtil.close(bw);
				IOUtil.close(fis);
				IOUtil.close(bis);
				SocketUtil.close(socket);
			}
		}
	}

	public void doReceivePhoneMsg(Socket socket) {
		InputStream is = null;
		OutputStream os = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		BufferedWriter bw = null;
		BufferedReader br = null;
		TypeInfo info = null;
		try {
			Mlog.e(tag, "传输开始");
			Mlog.e(tag, "Constant.typeMap : "+Constant.typeMap.toString());
			is = IOUtil.getSocketInputStream(socket);
			os = IOUtil.getSocketOutputStream(socket);
			br = IOUtil.getStringReader(is);
			bw = IOUtil.getStringWriter(os);
			// The header line must arrive before any file bytes.
			String head_str = IOUtil.getStringFromStream(IOUtil.getStringReader(is));
			// Without "&&" the index is -1, substring throws, and the catch runs with info still
			// null.
			int index = head_str.indexOf("&&");
			String type = head_str.substring(0, index);
			// A header "x&&dir/pic.jpg" gives type "x" and name "pic.jpg", so a sent path never
			// picks the save folder.
			String name = baseName(head_str.substring(index +"&&".length()));
			Mlog.e(tag, "开始接收: name = "+name+"type = "+type);
			if(name == null || !Constant.typeMap.containsKey(type)){
				// The sender's parseResponse reads this line and stops the type's transfer.
				IOUtil.writeStringToStream(bw, "command_response_error\r\n");
				return;
			}else{
				info = Constant.typeMap.get(type);
			}
			IOUtil.writeStringToStream(bw, "command_response_success\r\n");
			String path = FileUtil.getAviablePath(name);
			fos = IOUtil.getFileOutputStream(path);
			bos = IOUtil.getBufferedOutputStream(fos);
			byte[] buf = new byte[SEND_SIZE];
			int len = 0;
			long time = System.currentTimeMillis();
			Mlog.e(tag, "由此进入while循环");
			// Reads until the sender closes its socket.
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
				info.currutsize += len;
				if (System.currentTimeMillis() - time > PERIOD) {
					time = System.currentTimeMillis();
					Mlog.e(tag, "开始接收:" + name+"currSize = "+info.currutsize);
					info.setStatue(TypeInfo.MSG_PROGRESS);
				}
			}
			bos.flush();
			Mlog.e("扫描文件", "扫描文件：" + path);
			// Runs only after the flush, so the scan sees the whole file.
			FileUtil.scanFiles(path);
		} catch (Exception e) {
			e.printStackTrace();
			Mlog.e(tag, "接收异常");
			if(info != null){
				info.setStatue(TypeInfo.MSG_FAIL);
			}
		} finally {
			Mlog.e(tag, "传输结束");
			IOUtil.close(is);IOUtil.close(os);IOUtil.close(bw);IOUtil.close(br);IOUtil.close(fos);IOUtil.close(bos);
			SocketUtil.close(socket);
		}
	}

	/**
	 * Keeps the text after the last '/' or '\\'. "..\\a.txt" gives "a.txt", while "dir/", "." and
	 * ".." give null, and the caller rejects null.
	 */
	private static String baseName(String name) {
		int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String base = name.substring(cut + 1);
		if (base.length() == 0 || ".".equals(base) || "..".equals(base)) {
			return null;
		}
		return base;
	}
}
