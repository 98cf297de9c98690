/*
 * Helpers for TCP transfer sockets: opening a client connection, setting options on a socket,
 * checking a text reply and closing sockets without throwing.
 */
package com.example.xender.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketUtil {

	private static final String tag = "SocketUtil";

	/** 获取socket，连接超时给10s **/
	public static Socket getSocket(String ip, int port)
			throws UnknownHostException, IOException {
		Socket socket = new Socket();
		socket.setKeepAlive(true);
		InetSocketAddress isa = new InetSocketAddress(ip, port);
		// connect throws on failure or timeout, so a socket that is returned is already connected.
		socket.connect(isa, 10000);
		return socket;
	}

	/** 设置socket属性，超时时间设置为20s **/
	public static void setSocketProperty(Socket socket)
			throws UnknownHostException, IOException {
		if (socket != null) {
			socket.setTcpNoDelay(true);
			socket.setKeepAlive(true);
			// Any read that blocks longer than this throws SocketTimeoutException.
			socket.setSoTimeout(20 * 1000);
		}
	}
	
	public static boolean parseResponse(BufferedReader br) throws IOException {
		String response = IOUtil.getStringFromStream(br);
		Mlog.e(tag, "response : " + response);
		// True only for the exact text "command_response_success"; a null reply or any other reply
		// gives false.
		return "command_response_success".equals(response);
	}

	/** 用于关闭Socket，释放资源 **/
	public static void close(Socket socket) {
		// A null or already closed socket is skipped, so calling this twice has no further effect.
		if (socket != null && !socket.isClosed()) {
			try {
				socket.close();
				Mlog.i(tag, "socket 关闭");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
	/** 用于关闭ServerSocket，释放资源 **/
	public static void close(ServerSocket server) {
		if (server != null && !server.isClosed()) {
			try {
				server.close();
				Mlog.i(tag, "server 关闭");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
