/*
 * Makes one HTTP request at a time and returns the response body as a UTF-8 string, using a
 * connection that WoConfiguration builds. requesturl sends a GET, and the private postdata sends a
 * UTF-8 body with a mac header. Both keep the connection in the urlConnection field, so cancel()
 * or Finish() can disconnect it from elsewhere, and both disconnect it and set it to null in
 * finally. errType is set to ERR_NONE when a request starts and to ERR_OTHERS when one throws.
 */
package com.talvifen.media.ad.net;

import com.talvifen.media.util.Mylog;
import com.talvifen.media.util.PhoneInfoTools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 *功能描述：Android联网模板
 * <pre><b>技术点：</b>
 *         1.连接网络。
 *         2.读写数据流。
 * <pre><b>使用方法：</b>
 *         调用requesturl()处理http业务 。
 */
public class Correspond {
	/**
	 * Non-null only while a request is running, because each request's finally sets it back to
	 * null.
	 */
	private HttpURLConnection urlConnection = null;
	
	public static final int ERR_NONE = 200; //没有错误 
	public static final int ERR_OTHERS = 999; //其他错误
	public static final int ERR_INVALID_REQUEST =400; //客户端系列错误
	public static final int ERR_VALIDATE_ERROR = 401; //错误的认证数据
	public static final int ERR_REJECT = 403; //授权失败，拒绝执行
	public static final int ERR_BIG_REQUEST = 413; //请求的数据块太大
	public static final int ERR_INVALID_PASSWORD =422; //密码错误
	public static final int ERR_NOLOGIN = 423; //手机没有登录
	public static final int ERR_SERVER =500; //服务端系列错误
	public static final int ERR_SERVER_NOT_AVAILABLE=503; //服务器不可用、网络不通
	
	/**
	 * Static, so every instance shares one value and the latest request to start or fail decides
	 * it.
	 */
	private static int errType = ERR_NONE;
	public static String TAG = Correspond.class.getSimpleName();
	
/**
 * 功能描述：请求中途取消	
 */	
		public  void cancel(){
			if(urlConnection!=null){
				if(urlConnection!=null){
					urlConnection.disconnect();
					urlConnection = null;
				}
				
			}
		}

/**
 * 功能描述：断开连接
 */
	public void Finish() {
		// Unlike cancel(), this disconnects but leaves the field set; the running request's
		// finally then disconnects it again and clears it.
		if (urlConnection != null) {
			urlConnection.disconnect();
		}
	}
	
	public Correspond() {
		
	}

	public void _finalize() {

	}

/**
 * 功能描述：主程序，去请求数据，并且返回文字类型	
 * @param urlString 请求地址
 * @return  返回文字结果（如果失败则返回null）
 */
	public String requesturl(String  urlString) {
		errType = ERR_NONE;
		// Starts as an empty string, so a non-200 response or an empty body returns "" (for
		// example a 404 gives ""). Only an exception returns null.
		String result =  "";
		try {
			urlConnection =WoConfiguration.getInstance().getHttpURLConnection(urlString,"GET","application/octet-stream","");
			urlConnection.connect();
			int responseCode = urlConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				 InputStream receivedstream = urlConnection.getInputStream();
				    ByteArrayOutputStream baos = new ByteArrayOutputStream();
				    byte [] buff = new byte [ 1024 ];
				    int rc = 0 ;
				    // Copies up to 1024 bytes per pass until read returns -1, holding the whole
				    // body in memory before decoding it.
				    while ((rc = receivedstream.read(buff, 0, 1024 )) != -1 )
				      baos.write(buff, 0 ,rc);
				    byte []receivedcontent = baos.toByteArray();
				    // An empty body leaves result as "" instead of decoding zero bytes.
				    if (receivedcontent.length > 0) {
			        	result = new String(receivedcontent,"UTF-8");
				    }
				    receivedstream.close();
				    receivedstream = null;
		     baos.close();
   		     baos= null;
		      buff = null; 	       
			}
		} catch (Exception e) {
			e.printStackTrace();
			Mylog.e("===","得到数据失败" + e.getMessage());
			errType = ERR_OTHERS;
			return null;
		}finally{
			  if(urlConnection!=null){
				  urlConnection.disconnect();
				  urlConnection = null;
			  }
		}
		return result;
	}


/**
 * 功能描述：主程序，去请求数据，并且返回文字类型	
 * @param urlString 请求地址
 * @param aData 请求数据
 * @return 返回文字结果（如果失败则返回null）
 */
	private String postdata(String urlString,String aData)
 	{
		errType = ERR_NONE;
		// Starts as null, unlike requesturl, so a non-200 response or an empty body returns null
		// here.
		String result=null;
      	try {
      		byte[] sendcontent =null;//请求
			byte [] receivedcontent=null;//返回
			sendcontent = aData.getBytes("UTF-8");
			// The length passed is the UTF-8 byte count, not the character count; "中" counts as 3
			// bytes.
			urlConnection =WoConfiguration.getInstance().getHttpURLConnection(urlString,"POST","application/octet-stream",Integer.toString(sendcontent.length));
	        urlConnection.setRequestProperty("mac",PhoneInfoTools.getLocalMacAddress());
		   //向网络推送数据
			DataOutputStream wr =new DataOutputStream(urlConnection.getOutputStream ());			
			wr.write(sendcontent);
			wr.flush();
			wr.close();
			sendcontent = null;
			   //获取返回的数据
			 int responseCode = urlConnection.getResponseCode();
			 if (responseCode == HttpURLConnection.HTTP_OK) {
				 InputStream receivedstream = urlConnection.getInputStream();
				    ByteArrayOutputStream baos = new ByteArrayOutputStream();
				    byte [] buff = new byte [ 1024 ];
				    int rc = 0 ;
				    while ((rc = receivedstream.read(buff, 0, 1024 )) != -1 )
				      baos.write(buff, 0 ,rc);
				    receivedcontent = baos.toByteArray();
				    if (receivedcontent.length > 0) {
			        	result = new String (receivedcontent,"UTF-8");
		        	   
				    }
				    receivedstream.close();
				    receivedstream = null;
				    baos.close();
				    baos= null;   				    
				    receivedcontent = null;
				    buff = null;  	       
				 return result;
			   }else{
				   return null;
			   }     		
			}catch(Exception e){
				errType = ERR_OTHERS;
				return null;
			}finally{
			   if(urlConnection!=null){
				  urlConnection.disconnect();
				  urlConnection = null;
			   }
			}
	 	}

}
