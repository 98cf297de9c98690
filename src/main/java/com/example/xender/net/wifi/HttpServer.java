/*
 * Accepts TCP connections on a fixed port and hands each socket to its own thread, which parses
 * the request with Request and answers through Response using the web root passed in. await blocks
 * the calling thread until accept throws, so it must run off the UI thread. Closing serverSocket
 * from another thread is what ends the loop.
 */
package com.example.xender.net.wifi;

import android.util.Log;

import com.example.xender.utils.Mlog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class HttpServer {

  
  /**
   * Must match the port written into the activity's address text.
   */
  private static final int PORT = 3693;
  private String WEB_ROOT;
  private String HOST_ADDR;
  public ServerSocket serverSocket = null;
  private boolean shutdown = false;
  
  
  public HttpServer(String web_root, String host_addr){
	  WEB_ROOT = web_root;
	  HOST_ADDR = host_addr;
  }
  
  
  public  void await() {
    try{
    	Mlog.e("await", "await");
    	serverSocket = new ServerSocket(PORT);
    	Mlog.e("await", "初始化成功");
    }catch (Exception e) { 
    	e.printStackTrace(); 
    }
    // If the ServerSocket could not be created, serverSocket is null, accept throws, and the loop
    // ends on its first pass.
    while(!shutdown) {
      try {
    	Mlog.e("await", "等待接收socket");
        Socket socket = serverSocket.accept();
        Log.e("ip", "接收到socket");
        new Thread(new ThreadHandler(socket)).start();
      } 
      catch (Exception e) {
        shutdown = true;
      }
    }
  }
  
  public class ThreadHandler implements Runnable {
    private Socket socket;
    public ThreadHandler(Socket socket){
    	this.socket = socket;
    }
    
    @Override
    public void run() {
      try {
        InputStream input   = socket.getInputStream();
        OutputStream output = socket.getOutputStream();
        
        Request request = new Request(input, WEB_ROOT);
        request.parse();
        
        Response response = new Response (output, WEB_ROOT);
        response.setRequest (request);
        response.sendStaticResource();
                                         
        // Exceptions in the handler are dropped silently; the socket is closed either way.
        socket.close();
      } 
      catch (Exception e) {}
      finally {
        try { socket.close(); } catch (Exception e) {}
      }
    }
  }
}
