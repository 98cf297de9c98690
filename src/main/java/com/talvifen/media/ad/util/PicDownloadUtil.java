/*
 * Downloads one image over HTTP GET into the local path named by a FileDownload, writing from the
 * start of the file. When the stream ends, it records the local path and URL through PicDownDao.
 * The connection comes from WoConfiguration and redirects are not followed. Any exception is
 * printed and swallowed, which skips the record, and the method returns null in every case.
 */
package com.talvifen.media.ad.util;

import com.talvifen.media.ad.dao.PicDownDao;
import com.talvifen.media.ad.net.FileDownload;
import com.talvifen.media.ad.net.WoConfiguration;
import com.talvifen.media.manager.integrate.send.BootService;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * 下载图片
 */
public class PicDownloadUtil{
	//下载文件
	public String download(FileDownload mDownFile) {
		int MAX_BUFFER_SIZE = 1*1024;//1K
		HttpURLConnection httpConn = null;
		RandomAccessFile downloadFile = null;
		InputStream in = null;
		int startPos = 0, endPos = -1;
		try {
			httpConn = WoConfiguration.getInstance().getHttpURLConnection(
					mDownFile.getDownloadurl(), "GET",
					"application/x-www-form-urlencoded", "");
			httpConn.setInstanceFollowRedirects(false);// 不自动跟随重定向
			httpConn.connect();
			
			int length = httpConn.getContentLength();
			// endPos is always -1 at this point, so the range becomes the content length counted
			// from offset 0.
			if (endPos == -1) {
				endPos = startPos + length;
			}
			downloadFile = new RandomAccessFile(
					mDownFile.getLocalpath(), "rw");
			downloadFile.seek(startPos);
			int offset = 0;
			long total = endPos - startPos;
			in = httpConn.getInputStream();
			while (true) {
				byte buffer[];
				// With a known length, buffers shrink to what remains: for 2500 bytes the reads
				// ask for 1024, 1024 and then 452, and the next buffer has length zero. With no
				// length, 1K buffers are used until read returns -1.
				if (length == -1 || total - offset > MAX_BUFFER_SIZE) {
					buffer = new byte[MAX_BUFFER_SIZE];
				} else {
					buffer = new byte[(int) (total - offset)];
				}
				int readSize = in.read(buffer);
				// 流结束或已读满Content-Length时记录图片
				if (readSize == -1 || buffer.length == 0) {
					PicDownDao.addPic(BootService.ctx, mDownFile.getLocalpath(), mDownFile.getDownloadurl());
					break;
				}
				downloadFile.write(buffer, 0, readSize);
				offset = offset + readSize;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			
			// Each close swallows its own failure, so a failing file close still lets the stream
			// close.
			if (downloadFile != null) {
				try {
					downloadFile.close();
				} catch (Exception e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}
}
