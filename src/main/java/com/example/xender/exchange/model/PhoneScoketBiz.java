/*
 * Sends a chosen list of data types to a peer and hands incoming transfers to PhoneSocketDao.
 * doSendType runs SendTypeThread on ThreadUtil. Contacts and SMS each go as one prefixed JSON
 * string through SocketBiz. App, music, video and photo types stream their files through the
 * shared dao, and each is followed by a "one_type_finished_" marker. After the whole list, a
 * finish command and a local broadcast close the exchange. getAPIP gives the DHCP server address
 * in dotted form.
 */
package com.example.xender.exchange.model;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.exchange.bean.SmsContent;
import com.example.xender.exchange.bean.TypeInfo;
import com.example.xender.model.SocketBiz;
import com.example.xender.utils.Constant;
import com.example.xender.utils.JsonUtil;
import com.example.xender.utils.ThreadUtil;

import java.net.Socket;
import java.util.ArrayList;

public class PhoneScoketBiz {
	private PhoneSocketDao dao = new PhoneSocketDao();

	public String getAPIP() {
		WifiManager mWifiManager = (WifiManager) MyApplication.context.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
		int addr = dhcpInfo.serverAddress;
		return new StringBuilder().append(addr & 0xff).append(".").append((addr >> 8) & 0xff).append(".")
				.append((addr >> 16) & 0xff).append(".").append((addr >> 24) & 0xff).toString();
	}

	public void doReceiveType(Socket socket) {
		dao.doReceivePhoneMsg(socket);
	}
	
	public void doSendType(String ip,ArrayList<TypeInfo> infos){
		ThreadUtil.execute(new SendTypeThread(infos, ip));
	}
	
	/**
	 * Walks the list in order, so each type is fully sent before the next starts.
	 */
	class SendTypeThread implements Runnable{
		private ArrayList<TypeInfo> infos;
		private String ip;

		public SendTypeThread(ArrayList<TypeInfo> infos, String ip) {
			super();
			this.infos = infos;
			this.ip = ip;
		}

		@Override
		public void run() {
			SocketBiz biz = new SocketBiz();
			for (int i = 0; i < infos.size(); i++) {
				TypeInfo info = infos.get(i);
				if (Constant.CONTACT.equals(info.typeStr)) {
					// The "contact_" and "sms_" prefixes tag each payload so its kind can be told
					// from the string alone.
					biz.doSendString(ip, "contact_"+JsonUtil.getContactJson(MyApplication.getInstance().getPhoneData().getContactList()), null);
				} else if (Constant.SMS.equals(info.typeStr)) {
					biz.doSendString(ip, "sms_"+SmsContent.GenerateSmsJson(MyApplication.getInstance().getPhoneData().getSmsList()), null);
				} else if (Constant.APP.equals(info.typeStr)) {
					// The dao sends each file over its own connection. The marker follows even
					// when the dao has set the type to MSG_FAIL.
					dao.doSendPhoneMsg(info,ip);
					biz.doSendString(ip, "one_type_finished_"+info.typeStr, null);
				} else if (Constant.MUSIC.equals(info.typeStr)) {
					dao.doSendPhoneMsg(info,ip);
					biz.doSendString(ip, "one_type_finished_"+info.typeStr, null);
				} else if (Constant.VIDEO.equals(info.typeStr)) {
					dao.doSendPhoneMsg(info,ip);
					biz.doSendString(ip, "one_type_finished_"+info.typeStr, null);
				} else if (Constant.PHOTO.equals(info.typeStr)) {
					dao.doSendPhoneMsg(info,ip);
					biz.doSendString(ip, "one_type_finished_"+info.typeStr, null);
				}
				// Runs for every type, including unmatched ones; a type whose transfer failed keeps 4.
				if (info.statue != TypeInfo.MSG_FAIL) info.setStatue(TypeInfo.MSG_FINISH);
			}
			// Sent once after every type has been tried, whatever their results.
			biz.doSendString(ip, "command_exchange_finished", null);
			Intent intent = new Intent("com_buding_action_data_send_finished");
			MyApplication.context.sendBroadcast(intent);
		}
	}

}
