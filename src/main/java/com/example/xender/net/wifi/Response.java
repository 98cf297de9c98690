/*
 * Writes the HTTP reply for one parsed Request: a listing page for /index.html built by
 * CreateFile.getFileList, or the file at WEB_ROOT for /xender.apk, with a 404 when that file is
 * missing. Any other URI gets no bytes written. Exceptions while writing are printed and
 * swallowed, and the file stream is closed in finally.
 */
package com.example.xender.net.wifi;

import android.util.Log;

import com.example.xender.utils.Mlog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Response {
	private static final int BUFFER_SIZE = 1024;
	private String WEB_ROOT;
	Request request;
	OutputStream output;
	public Response(OutputStream output, String web_root) {
		this.output = output;
		WEB_ROOT = web_root;
		
	}
	public void setRequest(Request request) {
		this.request = request;
	}
	
	public void sendStaticResource() throws IOException {
		byte[] bytes = new byte[BUFFER_SIZE];
		FileInputStream fis = null;
		try {
			String ok_header = "HTTP/1.1 200 OK\r\n" + "Server: EyeTHS\r\n";
			Mlog.e("send", request.getUri());
			if("/index.html".equals(request.getUri())){
				ok_header += "Content-Type: text/html\r\n";
				String str = CreateFile.getFileList(WEB_ROOT);
				Mlog.e("send", "fileList = " + str);
				// The length counts the bytes written, so a page with non-ASCII text is sent whole.
				ok_header += "Content-Length: " + str.getBytes().length + "\r\n"+ "\r\n";
				ok_header += str;
				output.write(ok_header.getBytes());
			}
			else if("/xender.apk".equals(request.getUri())){
				File file = new File(WEB_ROOT);
				Log.e("xender.apk", "file:" + WEB_ROOT);
				if (!file.exists()) {
					String errMsg = "HTTP/1.1 404 File Not Found\r\n"
						       + "Content-Type: text/html\r\n" + "Content-Length: 20\r\n"
						       + "\r\n" + "<h1>Error 404 !</h1>";
					output.write(errMsg.getBytes());
					
				}
				else{
					fis = new FileInputStream(file); 
					// In this branch the URI is always /xender.apk, so the octet-stream type is
					// the one sent.
					if((request.getUri().indexOf(".html") != -1) || (request.getUri().indexOf(".htm") != -1))
						ok_header += "Content-Type: text/html\r\n";
					else
						ok_header += "Content-Type: application/octet-stream\r\n";
					    // These lines run after either Content-Type branch. The file is then
					    // copied in chunks of up to 1024 bytes until read returns -1.
					    ok_header += "Content-Length: " + fis.available() + "\r\n"+ "\r\n";
					    output.write(ok_header.getBytes(), 0, ok_header.length());
					    int len = fis.read(bytes, 0, BUFFER_SIZE);
					    while (len!=-1) {
						    output.write(bytes, 0, len);
						    len = fis.read(bytes, 0, BUFFER_SIZE);
					    }
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace(); 
		}
		finally{
			if(fis!=null)
				fis.close();
		}
	}
	
}
