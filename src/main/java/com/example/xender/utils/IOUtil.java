/*
 * Thin static wrappers that open socket and file streams, add buffering and wrap byte streams in
 * UTF-8 readers and writers. They also offer a line read, a flushing write and a quiet close. Both
 * ends of a connection must use the same UTF-8 wrappers, or non-ASCII text arrives garbled. None
 * of these methods closes what it wraps: the caller owns every stream and closes it, for example
 * with close.
 */
package com.example.xender.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;

/**
 * Stream helpers for the socket and file code. Text goes through UTF-8 on both ends, one line
 * per command.
 */
public class IOUtil {

	private static final String CHARSET = "UTF-8";

	public static InputStream getSocketInputStream(Socket socket) throws IOException {
		return socket.getInputStream();
	}

	public static OutputStream getSocketOutputStream(Socket socket) throws IOException {
		return socket.getOutputStream();
	}

	public static FileInputStream getFileInputStream(String path) throws IOException {
		return new FileInputStream(path);
	}

	public static FileOutputStream getFileOutputStream(String path) throws IOException {
		// Creates the file, or truncates it if it already exists.
		return new FileOutputStream(path);
	}

	public static BufferedInputStream getBufferedInputStream(InputStream is) {
		return new BufferedInputStream(is);
	}

	public static BufferedOutputStream getBufferedOutputStream(OutputStream os) {
		return new BufferedOutputStream(os);
	}

	public static BufferedReader getStringReader(InputStream is) throws IOException {
		// The charset is named explicitly, so the device's default charset does not matter.
		return new BufferedReader(new InputStreamReader(is, CHARSET));
	}

	public static BufferedWriter getStringWriter(OutputStream os) throws IOException {
		return new BufferedWriter(new OutputStreamWriter(os, CHARSET));
	}

	/** 写入字符串并立即flush **/
	public static void writeStringToStream(BufferedWriter bw, String str) throws IOException {
		// write adds no line break, so the caller must end str with a newline for readLine on the
		// other end to return it.
		bw.write(str);
		bw.flush();
	}

	/** 读取一行，流结束时返回null **/
	public static String getStringFromStream(BufferedReader br) throws IOException {
		// Blocks until a full line arrives, and the line comes back without its terminator.
		return br.readLine();
	}

	/** Accepts null; an IOException while closing is ignored. **/
	public static void close(Closeable c) {
		if (c != null) {
			try {
				// Used in cleanup paths, where a failed close leaves nothing more to do.
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
