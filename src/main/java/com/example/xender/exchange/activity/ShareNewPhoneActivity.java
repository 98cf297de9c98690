/*
 * Runs the new-phone side of a phone-to-phone data move: it turns on Wi-Fi, scans for the other
 * phone's hotspot, connects to the one the user taps, and starts servers that take string commands
 * from the other phone. Commands arrive through receiveListener and are mostly forwarded as
 * messages to mHandler, which also receives scan and connection events from WifiApAdmin, so all
 * view updates go through one switch. When the other phone reports its data categories,
 * handleTypeJson fills the shared Constant.typeMap and the category tiles; the user's picks
 * collect in typeNameList, and doExchange sends them back and opens the transfer screen. Every
 * finish path clears Constant.typeMap, and onDestroy stops the timers and all servers started in
 * init.
 */
package com.example.xender.exchange.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xender.activity.base.BaseActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.dialog.MyDialog;
import com.example.xender.exchange.adapter.WifiGridAdapter;
import com.example.xender.exchange.bean.SmsContent;
import com.example.xender.exchange.bean.SmsInfo;
import com.example.xender.exchange.bean.TypeInfo;
import com.example.xender.exchange.model.ExchangeBiz;
import com.example.xender.exchange.model.PhoneScoketBiz;
import com.example.xender.exchange.utils.ExShareFileUtil;
import com.example.xender.model.CommandConstant;
import com.example.xender.model.CommandReceiveListener;
import com.example.xender.model.CommandSendListener;
import com.example.xender.model.ServerManager;
import com.example.xender.model.SocketBiz;
import com.example.xender.net.WifiApAdmin;
import com.example.xender.utils.Constant;
import com.example.xender.utils.JsonUtil;
import com.example.xender.utils.Mlog;
import com.example.xender.utils.ShareFileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新手机
 */
@SuppressLint("HandlerLeak")
public class ShareNewPhoneActivity extends BaseActivity implements View.OnClickListener {

    private Button back;
    private TextView title;
    private LinearLayout share_scan;
    private RelativeLayout share_phone;
    private GridView wifiGrid;

    /**
     * One tile per data category; each tap toggles the category in typeNameList through onClick,
     * and handleTypeJson turns a tile off when its category is empty.
     */
    private RelativeLayout phone_contact, phone_sms, phone_app, phone_photo, phone_music, phone_video;
    private Button btn_transmit;

    /**
     * Created in init with mHandler, so its scan results, connection events and not-found reports
     * come back as Handler messages; set to null in onDestroy, which is why the Handler branches
     * check it first.
     */
    private WifiApAdmin mWifiApAdmin;

    /**
     * True from the moment doExchange sends the chosen types until MSG_EXCHANGE_FINISHED; while
     * true, tile taps and new exchanges only show a wait toast.
     */
    private boolean exchangeing = false;
    /**
     * Cached address of the other phone's hotspot; filled lazily from phoneSocketBiz the first
     * time it is needed while null or empty, and reset in onDestroy.
     */
    private String APIP = null;

    /**
     * Assigned in onCreate, so it always points to the most recently created instance of this
     * screen.
     */
    public static ShareNewPhoneActivity shareNewPhoneActivity;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private CloseActivityReveiver receiver;
    private PhoneScoketBiz phoneSocketBiz = null;

    /**
     * These codes share one switch in mHandler with the Constant.MSG_* codes sent by WifiApAdmin
     * and other helpers, so each case must stay unique across both sets.
     */
    private static final int MSG_AGREE_EXCHANGE = 0; //同意传输
    private static final int MSG_AP_CLOSE = 1; //对方ap关闭
    private static final int MSG_AP_CONNECTED_BY_OTHER = 2; //AP已经被其他手机连接
    private static final int MSG_EXCHANGE_FINISHED = 3; //传输完成
    private static final int MSG_HANDLE_TYPE_JSON = 4;    //处理类型JSON的消息
    private static final int MSG_ONE_TYPE_FINISHED = 5;   //完成一个类型的数据传输

    /**
     * Callback for the string server started in init; it forwards most commands to mHandler so
     * views are changed on the main thread, and handles contact and SMS payloads itself.
     */
    CommandReceiveListener receiveListener = new CommandReceiveListener(){
        @Override
        public void handleReceiveCmd(String cmd) {
            // Exact command names are matched with equals; the commands that carry data are
            // matched by prefix and the payload is whatever follows the prefix.
            Mlog.e("ShareNewPhoneActivity","接收到的命令:"+cmd);
            if("command_other_phone_connect".equals(cmd)){
                mHandler.sendEmptyMessage(MSG_AP_CONNECTED_BY_OTHER);
            }else if("command_agree_exchange".equals(cmd)){
                mHandler.sendEmptyMessage(MSG_AGREE_EXCHANGE);
            }else if("command_refuse_exchange".equals(cmd)){

            }else if(CommandConstant.COMMAND_CONTENT_CLOSE.equals(cmd)){
                mHandler.sendEmptyMessage(MSG_AP_CLOSE);
            }else if("command_exchange_finished".equals(cmd)){
                mHandler.sendEmptyMessage(MSG_EXCHANGE_FINISHED);
            }else if(cmd.startsWith("types_")){
                // "types_" is 6 characters, so substring(6) leaves only the JSON, e.g.
                // "types_[...]" becomes "[...]".
                String typeJson = cmd.substring(6);
                mHandler.obtainMessage(MSG_HANDLE_TYPE_JSON,typeJson).sendToTarget();
            }else if("command_project_close".equals(cmd)){
                // This screen's own CloseActivityReveiver also hears this broadcast, so
                // clearCacheData and finish may both run again after the finish below.
                Intent intent = new Intent("com_buding_action_exit_exchange");
                sendBroadcast(intent);
                finish();
            }else if (cmd.startsWith("one_type_finished_")) {
                // "one_type_finished_" is 18 characters, so substring(18) leaves just the category
                // key, which mHandler looks up in Constant.typeMap.
                String oneTypeFinish= cmd.substring(18);
                mHandler.obtainMessage(MSG_ONE_TYPE_FINISHED, oneTypeFinish).sendToTarget();
            }else if (cmd.startsWith("contact_")) {
                // "contact_" is 8 characters; the remainder is the contact JSON.
                String jsonString =cmd.substring(8);
                // Contacts are added only once handleTypeJson has filled the type map; a payload
                // that arrives while the map is empty is dropped.
                if (Constant.typeMap!=null&&Constant.typeMap.size()>0) {
                    if (Constant.typeMap.containsKey(Constant.CONTACT)) {
                        TypeInfo info = Constant.typeMap.get(Constant.CONTACT);
                        info.setStatue(TypeInfo.MSG_FINISH);
                    }
                    exchangeBiz.addContact(jsonString);
                }
            }else if (cmd.startsWith("sms_")) {
                // "sms_" is 4 characters; the remainder is the SMS JSON handed to ScanningSMS.
                String jsonString =cmd.substring(4);
               // Only one ScanningSMS runs at a time: onPreExecute sets the flag and onPostExecute
               // clears it, so an SMS payload that arrives during a scan is dropped.
               if (!smsIsScanning) {
                   if (Constant.typeMap!=null&&Constant.typeMap.size()>0
                           &&Constant.typeMap.containsKey(Constant.SMS)) {
                       TypeInfo info = Constant.typeMap.get(Constant.SMS);
                       info.setStatue(TypeInfo.MSG_FINISH);
                   }
                   ScanningSMS scanningSMS = new ScanningSMS(jsonString);
                   try {
                       scanningSMS.execute(0);
                   } catch (Exception e) {
                       e.printStackTrace();
                       // If execute throws, onPreExecute may already have set the flag, so it is
                       // cleared here or every later SMS payload would be skipped.
                       smsIsScanning = false;
                   }
                }
            }
        }
    };

    /**
     * Passed with the ip_ announcement in mHandler; the ip_ branch has no body, so the send result
     * does not change anything on this screen.
     */
    CommandSendListener sendListener = new CommandSendListener(){
        @Override
        public void sendCallBack(String cmd, boolean isSuccess) {
            if(cmd.startsWith("ip_")){
            }
        }
    };

    /**
     * Backing list for the SSID grid; scan results replace the adapter's data through setData
     * rather than changing this list.
     */
    private List<String> wifiList = new ArrayList<String>();
    private WifiGridAdapter wifilistAdapter = null;  // wifi列表adapter
    /**
     * Countdown of hotspot-not-found reports; after 6 of them the connect timer stops, the counter
     * resets to 6 and closeAndScanAP offers a rescan.
     */
    private int notfoundAp = 6;
    /**
     * Number of ip_ announcements still allowed for the current connection; the grid click sets it
     * to 1 so only the first connected event sends one.
     */
    private int wificonnectcount = 1;

    /**
     * Created on the main thread, so every case below runs there and may touch views directly.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The message object is the list of SSIDs found; the label shows how many, e.g. 3
                // SSIDs fill the count in the scanned-phone string with 3.
                case Constant.MSG_SEND_AP_WIFI_SCAN_OK:
                    List<String> ssids= (List<String>) msg.obj;
                    if (wifilistAdapter != null) {
                        wifilistAdapter.setData(ssids);
                    }
                    if(tv_msg!=null){
                        tv_msg.setText(getString(MyApplication.resourceExchange.getstring("buding_exchange_scaned_phone"), ssids.size()));
                    }
                    break;
                case Constant.MSG_SEND_AP_WIFI_CONNECTED:
                    String wifiName = (String) msg.obj;
                    // Announces this phone to the hotspot owner, e.g. wifiName "A" and user name
                    // "B" give "ip_A&&B".
                    String wifisend = "ip_"+wifiName+"&&"+MyApplication.getUserName();
                    // With the count at 1 the first connected event drops it to 0 and sends the
                    // announcement; any later connected event finds 0 and stops the connect timer
                    // instead.
                    if(wificonnectcount > 0 ){
                        wificonnectcount = wificonnectcount-1;
                        if(APIP == null || "".equals(APIP)){
                            APIP = phoneSocketBiz.getAPIP();
                        }
                        socketBiz.doSendString(APIP, wifisend, sendListener);
                    }else{
                        if (mWifiApAdmin != null) {
                            mWifiApAdmin.stopConnectTimer();
                        }
                    }
                    break;
                case Constant.MSG_SEND_SCAN_WIFI_AP_NOT_FOUND:
                    // Trace: starting at 6, the sixth not-found report brings the count to 0,
                    // which stops the connect timer, resets the count and shows the rescan dialog.
                    notfoundAp = notfoundAp - 1;
                    if (mWifiApAdmin != null && notfoundAp <= 0) {
                        Mlog.e("0----------notfoundAp-------2---", "------  "+ notfoundAp);
                        mWifiApAdmin.stopConnectTimer();
                        notfoundAp = 6;
                        closeAndScanAP();
                    }
                    break;
                // The other phone accepted, so the category selection panel replaces the scan
                // panel.
                case MSG_AGREE_EXCHANGE:
                    phonePageOn();
                    break;
                case MSG_AP_CLOSE:
                    Toast.makeText(ShareNewPhoneActivity.this, getString(MyApplication.resourceExchange.getstring("buding_exchange_ap_close")), Toast.LENGTH_LONG).show();
                    break;
                case MSG_AP_CONNECTED_BY_OTHER:
                    apConnectedFailDialog();
                    break;
                // sendFinish walks typeNameList to relabel tiles, so it must run before
                // clearCacheData empties that list; the button is re-enabled so a new selection
                // can be sent.
                case MSG_EXCHANGE_FINISHED:
                    exchangeing = false;
                    setSendBtnEabled(true);
                    sendFinish();
                    clearCacheData();
                    Intent intent = new Intent("com_buding_action_data_send_finished");
                    sendBroadcast(intent);
                    break;
                case MSG_HANDLE_TYPE_JSON:
                    String typeJson = (String) msg.obj;
                    handleTypeJson(typeJson);
                    break;
                // The object is the category key taken from a one_type_finished_ command.
                case MSG_ONE_TYPE_FINISHED:
                    String type= (String) msg.obj;
                    // errorflag, set by MSG_FILE_FAIL, makes the next finished report be skipped;
                    // a category already marked failed keeps MSG_FAIL, and notifyChange still runs
                    // for it.
                    if (Constant.typeMap!=null&&!Constant.typeMap.isEmpty()&&!errorflag) {
                        if (Constant.typeMap.containsKey(type)) {
                            TypeInfo info = Constant.typeMap.get(type);
                            if (info.statue != TypeInfo.MSG_FAIL) info.statue = TypeInfo.MSG_FINISH;
                            info.notifyChange();
                        }
                    }
                    // Cleared on every finished report, so one file failure suppresses only one
                    // report.
                    errorflag =false;
                    break;
                // Stores the hotspot owner's user name in Constant and sets the flag that other
                // screens read; a null name leaves both unchanged.
                case Constant.MSG_RECEIVE_USERNAME_OK:
                     Mlog.e("==========","========================");
                     String wifi = (String) msg.obj;
                     if (wifi!=null) {
                         Constant.APUSERNAME = wifi;
                         Constant.isPhoneGetUserNameOK = true;
                     }
                    break;
                // Recorded here and consumed by the next MSG_ONE_TYPE_FINISHED message.
                case Constant.MSG_FILE_FAIL:
                    errorflag =true;
                    break;
                default:
                    break;
            }
        }
    };
    /** 传输出错标志 */
    private Boolean errorflag = false;

    /**
     * Order matters: views and the two collections must exist before init starts scanning and
     * servers, and initPhonePageOn wires the tiles last.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MyApplication.resourceExchange.getlayout("buding_share_phone_file_socket_send"));
        shareNewPhoneActivity = this;
        // The exit action is sent by this screen when the other phone closes the session, and
        // possibly by other screens; the receiver clears the selection and finishes.
        receiver = new CloseActivityReveiver();
        IntentFilter filter = new IntentFilter("com_buding_action_exit_exchange");
        // Only senders holding the app's signature permission, this app itself, are heard.
        registerReceiver(receiver, filter, "com.gfive.xender.permission.EXCHANGE", null);

        back = (Button)findViewById(MyApplication.resourceExchange.getid("buding_set_title_view_back"));
        back.setOnClickListener(this);
        wifiGrid = (GridView) findViewById(MyApplication.resourceExchange.getid("buding_wifi_grid"));
        // Needs wifiGrid found just above, since the adapter and click listener are attached to
        // it.
        initWifiList();

        share_scan = (LinearLayout) findViewById(MyApplication.resourceExchange.getid("buding_share_send_rl_scan"));
        share_phone = (RelativeLayout) findViewById(MyApplication.resourceExchange.getid("buding_share_phone_send_socket_rl_select"));
        tv_msg = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_old_message"));//scan 等待界面显示
        tv_msg.setText(getResources().getString(MyApplication.resourceExchange.getstring("buding_exchange_scan_ap")));
        tv_msg2 = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_mymessage"));
        title = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_set_top_textView"));
        title.setText(getResources().getString(MyApplication.resourceExchange.getstring("buding_new_phone")));
        showData = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_showData"));
        // Created before init starts the command server, because handleTypeJson and the tile taps
        // write into both.
        typeNameList = new ArrayList<String>();
        holderMap = new HashMap<String, ShareNewPhoneActivity.viewHolder>();
        init();
        // Pre-selects the contact and SMS tiles to match isSelectContact and isSelectSMS, which
        // start true.
        initPhonePageOn();
    }
    /**
     * Shown when the hotspot is already taken by another phone; it cannot be dismissed by back or
     * outside touch, and its only button stops scanning, clears the type map, stops every server
     * and closes the screen.
     */
    public void apConnectedFailDialog(){
        final MyDialog myDialog = new MyDialog(this, getString(MyApplication.resourceExchange.getstring("buding_exchange_connected_ap_fail")));
        myDialog.setCancelable(false);
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setYesLinstener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWifiApAdmin != null) {
                    mWifiApAdmin.stopScanTimer();
                }
                // finish also clears the map, so this clear is repeated on that path.
                Constant.typeMap.clear();
                ServerManager.getInstance().stopAllServer();
                finish();
                myDialog.dismiss();
            }
        });
        myDialog.setCancelBtnGone();
        myDialog.show();
    }

    /**
     * A tapped grid entry becomes the target hotspot; the connect timer then reports through
     * mHandler as MSG_SEND_AP_WIFI_CONNECTED or MSG_SEND_SCAN_WIFI_AP_NOT_FOUND.
     */
    private void initWifiList() {
        wifilistAdapter = new WifiGridAdapter(this, wifiList);
        wifiGrid.setAdapter(wifilistAdapter);
        wifiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String ssid = (String) wifilistAdapter.getItem(position);
                // The grid shows names without Constant.WIFI_PRE, so it is added back to form the
                // full hotspot name that the connect timer looks for.
                Constant.APUSERNAME =  Constant.WIFI_PRE+ssid;
                if (mWifiApAdmin != null) {
                    mWifiApAdmin.stopScanTimer();
                    mWifiApAdmin.startConnectTimer(Constant.APUSERNAME);
                }
                // Reset so the next connected event sends exactly one ip_ announcement for this
                // new target.
                wificonnectcount = 1;
                waitConnectPageOn(ssid);
            }
        });
    }
    /**
     * Reached after six not-found reports; confirming returns to the scan panel, restarts scanning
     * and empties the old SSID list.
     */
    private void closeAndScanAP() {

        final MyDialog myDialog = new MyDialog(this,getString(MyApplication.resourceExchange.getstring("buding_exchange_ap_close")));
        View.OnClickListener yesLister = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scanPageOn();
                if (mWifiApAdmin != null) {

                    // Same scan call and argument as init uses for the first scan.
                    mWifiApAdmin.scanWifi(500);
                }
                if(wifilistAdapter != null){
                    wifilistAdapter.clear();
                }
                myDialog.cancel();
            }
        };
        myDialog.setYesLinstener(yesLister);
        myDialog.show();
    }

    /**
     * Sends string commands to the hotspot address; used for ip_, send_types_ and
     * command_project_close.
     */
    private SocketBiz socketBiz;
    /**
     * Called from onCreate; WifiApAdmin needs mHandler already built, Wi-Fi is turned on before
     * the scan starts, and the string server is started with receiveListener so commands from the
     * other phone can arrive.
     */
    private void init() {
        scanPageOn();
        phoneSocketBiz = new PhoneScoketBiz();
        socketBiz = new SocketBiz();
        exchangeBiz = new ExchangeBiz();
        mWifiApAdmin = new WifiApAdmin(this, mHandler);
        // Wi-Fi must be on before scanWifi can report any networks.
        mWifiApAdmin.openWifi();
        mWifiApAdmin.scanWifi(500);
        // The string server routes incoming commands to receiveListener; the exchange server is
        // started alongside it and both are stopped in onDestroy and in apConnectedFailDialog.
        ServerManager.getInstance().startStringServer(receiveListener);
        ServerManager.getInstance().startExchangeServer();

        // Empties dataMap left from an earlier use of this screen.
        dataMap.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Releases what onCreate and init set up; nulling mWifiApAdmin makes any late Handler message
     * skip its timer calls.
     */
    @Override
    protected void onDestroy() {
        APIP = null;
        if(mWifiApAdmin!=null){
            mWifiApAdmin.stopScanTimer();
            mWifiApAdmin = null;
        }
        ServerManager.getInstance().stopAllServer();
        // Pairs with registerReceiver in onCreate; skipping it would leak the receiver after the
        // screen is gone.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * View ids come from MyApplication.resourceExchange at run time, so they are not compile-time
     * constants and cannot be switch cases; the method resolves them on each click and compares
     * with an if chain.
     */
    @Override
    public void onClick(View v) {
        final int buding_set_title_view_back = MyApplication.resourceExchange.getid("buding_set_title_view_back");
        final int buding_share_phone_transmit_data = MyApplication.resourceExchange.getid("buding_share_phone_transmit_data");
        final int buding_share_phone_contact = MyApplication.resourceExchange.getid("buding_share_phone_contact");
        final int buding_share_phone_SMS = MyApplication.resourceExchange.getid("buding_share_phone_SMS");
        final int buding_share_phone_app = MyApplication.resourceExchange.getid("buding_share_phone_app");
        final int buding_share_phone_photo = MyApplication.resourceExchange.getid("buding_share_phone_photo");
        final int buding_share_phone_music = MyApplication.resourceExchange.getid("buding_share_phone_music");
        final int buding_share_phone_video = MyApplication.resourceExchange.getid("buding_share_phone_video");
        final int id = v.getId();

        // Back on the title bar asks for confirmation before closing the session, the same as the
        // hardware back key.
        if (id == buding_set_title_view_back) {
            showCloseDialog(getResources().getString(MyApplication.resourceExchange.getstring("buding_exchange_close")));

        } else if (id == buding_share_phone_transmit_data) {
            doExchange();

        } else if (id == buding_share_phone_contact) {
            // During a transfer every category tile only shows a wait toast, so the selection
            // cannot change under a running exchange.
            if (exchangeing) {
                Toast.makeText(ShareNewPhoneActivity.this, getResources().getString(MyApplication.resourceExchange.getstring("buding_wait_for_sent_file")), Toast.LENGTH_LONG).show();
            } else if (isLoadOk(Constant.CONTACT)) {
                // The flag, typeNameList and the tile's selected state are changed together; the
                // contains checks keep the list free of duplicates.
                if (!isSelectContact) {
                    isSelectContact = true;
                    if (!typeNameList.contains(Constant.CONTACT)) {
                        typeNameList.add(Constant.CONTACT);
                    }
                    phone_contact.setSelected(true);
                } else {
                    isSelectContact = false;
                    if (typeNameList.contains(Constant.CONTACT)) {
                        typeNameList.remove(Constant.CONTACT);
                    }
                    phone_contact.setSelected(false);
                }
            }

        } else if (id == buding_share_phone_SMS) {
            if (exchangeing) {
                Toast.makeText(ShareNewPhoneActivity.this, getResources().getString(MyApplication.resourceExchange.getstring("buding_wait_for_sent_file")), Toast.LENGTH_LONG).show();

            } else if (isLoadOk(Constant.SMS)) {
                if (!isSelectSMS) {
                    isSelectSMS = true;
                    if (!typeNameList.contains(Constant.SMS)) {
                        typeNameList.add(Constant.SMS);
                    }
                    phone_sms.setSelected(true);
                } else {
                    isSelectSMS = false;
                    if (typeNameList.contains(Constant.SMS)) {
                        typeNameList.remove(Constant.SMS);
                    }
                    phone_sms.setSelected(false);
                }
            }
        } else if (id == buding_share_phone_app) {
            if (exchangeing) {
                Toast.makeText(ShareNewPhoneActivity.this, getResources().getString(MyApplication.resourceExchange.getstring("buding_wait_for_sent_file")), Toast.LENGTH_LONG).show();
            } else if (isLoadOk(Constant.APP)) {
                if (!isSelectApp) {
                    isSelectApp = true;
                    if (!typeNameList.contains(Constant.APP)) {
                        typeNameList.add(Constant.APP);
                    }
                    phone_app.setSelected(true);
                } else {
                    isSelectApp = false;
                    if (typeNameList.contains(Constant.APP)) {
                        typeNameList.remove(Constant.APP);
                    }
                    phone_app.setSelected(false);
                }
                // The selected size label is refreshed only for apps, photos, music and video; the
                // contact and SMS tiles leave it as it was.
                showData.setText(getResources().getString(MyApplication.resourceExchange.getstring("buding_do_chooes"))+getSizeSelected());
            }
        } else if (id == buding_share_phone_photo) {
            if (exchangeing) {
                Toast.makeText(ShareNewPhoneActivity.this, getResources().getString(MyApplication.resourceExchange.getstring("buding_wait_for_sent_file")), Toast.LENGTH_LONG).show();
            } else if (isLoadOk(Constant.PHOTO)) {
                if (!isSelectPhoto) {
                    isSelectPhoto = true;
                    if (!typeNameList.contains(Constant.PHOTO)) {
                        typeNameList.add(Constant.PHOTO);
                    }
                    phone_photo.setSelected(true);
                } else {
                    isSelectPhoto = false;
                    if (typeNameList.contains(Constant.PHOTO)) {
                        typeNameList.remove(Constant.PHOTO);
                    }
                    phone_photo.setSelected(false);
                }
                showData.setText(getResources().getString(MyApplication.resourceExchange.getstring("buding_do_chooes"))+getSizeSelected());
            }
        } else if (id == buding_share_phone_music) {
            if (exchangeing) {
                Toast.makeText(ShareNewPhoneActivity.this, getResources().getString(MyApplication.resourceExchange.getstring("buding_wait_for_sent_file")), Toast.LENGTH_LONG).show();
            } else if (isLoadOk(Constant.MUSIC)) {
                if (!isSelectMusic) {
                    isSelectMusic = true;
                    if (!typeNameList.contains(Constant.MUSIC)) {
                        typeNameList.add(Constant.MUSIC);
                    }
                    phone_music.setSelected(true);
                } else {
                    isSelectMusic = false;
                    if (typeNameList.contains(Constant.MUSIC)) {
                        typeNameList.remove(Constant.MUSIC);
                    }
                    phone_music.setSelected(false);
                }
                showData.setText(getResources().getString(MyApplication.resourceExchange.getstring("buding_do_chooes"))+getSizeSelected());
            }
        } else if (id == buding_share_phone_video) {
            if (exchangeing) {
                Toast.makeText(ShareNewPhoneActivity.this, getResources().getString(MyApplication.resourceExchange.getstring("buding_wait_for_sent_file")), Toast.LENGTH_LONG).show();
            } else if (isLoadOk(Constant.VIDEO)) {
                if (!isSelectVideo) {
                    isSelectVideo = true;
                    if (!typeNameList.contains(Constant.VIDEO)) {
                        typeNameList.add(Constant.VIDEO);
                    }
                    phone_video.setSelected(true);
                } else {
                    isSelectVideo = false;
                    if (typeNameList.contains(Constant.VIDEO)) {
                        typeNameList.remove(Constant.VIDEO);
                    }
                    phone_video.setSelected(false);
                }
                showData.setText(getResources().getString(MyApplication.resourceExchange.getstring("buding_do_chooes"))+getSizeSelected());
            }
        }

    }

    /**
     * Sums the sizes of the chosen categories and compares with free SD card space, e.g. 300 MB
     * chosen against 200 MB free shows the out-of-memory dialog and sends nothing.
     */
    private void doExchange() {

        /** 需要的空间大小 */
        needSize = 0l;
        // A chosen type with no entry in the type map adds nothing to the total.
        for (String type : typeNameList) {
            if (Constant.typeMap.get(type) != null) {
                needSize += Constant.typeMap.get(type).size;
            }
        }
        if (needSize > ExShareFileUtil.getShareFileUtil().getSDCardAvailableSize()) {
            showDialog(getString(MyApplication.resourceExchange.getstring("buding_run_out_of_memory")));

        } else {
            // Repeats the onClick guard so a second tap during a transfer cannot send the types
            // again.
            if (exchangeing) {
                Toast.makeText(ShareNewPhoneActivity.this, getString(MyApplication.resourceExchange.getstring("buding_wait_for_sent_file")), Toast.LENGTH_LONG).show();
            } else {
                // A null or empty JSON is treated as nothing chosen and only shows the
                // choose-details toast.
                String typeJson = JsonUtil.getTypesJson(typeNameList);
                if (typeJson != null && !"".equals(typeJson)) {
                    setSendBtnEabled(false);
                    exchangeing = true;
                    // Keeps its own copy of the chosen types, so later changes to typeNameList do
                    // not change this list.
                    recordTypes = new ArrayList<String>();
                    recordTypes.addAll(typeNameList);
                    // Resolves the hotspot address only if no earlier step cached it.
                    if(APIP == null || "".equals(APIP)){
                        APIP = phoneSocketBiz.getAPIP();
                    }
                    // The other phone receives the chosen categories under the "send_types_"
                    // prefix; no listener is given, so the result of the send is not reported
                    // back.
                    socketBiz.doSendString(APIP, "send_types_"+typeJson, null);

                    // The chosen list goes to the transfer screen as the "allNames" extra; the
                    // button stays disabled until MSG_EXCHANGE_FINISHED re-enables it.
                    Intent intent = new Intent(this, ShareNewTranActivity.class);
                    intent.putExtra("allNames", typeNameList);
                    startActivity(intent);
                } else {
                    Toast.makeText(ShareNewPhoneActivity.this, getString(MyApplication.resourceExchange.getstring("buding_choose_details")), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * True only if the other phone reported the category and handleTypeJson marked it loaded,
     * which it does only when the count is above zero.
     */
    private boolean isLoadOk(String key) {
        if (Constant.typeMap.containsKey(key)) {
            TypeInfo typeinfo = Constant.typeMap.get(key);
            if (typeinfo.isLoaded) {
                return true;
            }
        }
        return false;
    }

    /**
     * One-button notice whose button just dismisses it; used for the out-of-memory case.
     */
    private void showDialog(String content) {
        final MyDialog myDialog = new MyDialog(this, content);
        myDialog.setYesLinstener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    /**
     * Confirmation for leaving the session; confirming calls closeConnection, which tells the
     * other phone and closes this screen.
     */
    private void showCloseDialog(String content) {
        final MyDialog myDialog = new MyDialog(this, content);
        myDialog.setYesLinstener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击确定，通知对方关闭连接
                closeConnection();
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    /**
     * Stops scanning, tells the hotspot owner the session is over and finishes, which also clears
     * the shared type map.
     */
    public void closeConnection() {
        if (mWifiApAdmin != null) {
            mWifiApAdmin.stopScanTimer();
        }
        // Looks the hotspot address up afresh instead of using the APIP cache.
        socketBiz.doSendString(phoneSocketBiz.getAPIP(), "command_project_close", null);
        finish();
    }

    /**
     * Background and enabled state always change together, so a disabled button never keeps the
     * active look.
     */
    private void setSendBtnEabled(boolean eabled) {
        if (eabled) {
            btn_transmit.setBackgroundResource(MyApplication.resourceExchange.getdrawable("buding_background_blue_selector"));
            btn_transmit.setEnabled(true);
        } else {
            btn_transmit.setBackgroundResource(MyApplication.resourceExchange.getdrawable("buding_reg_button"));
            btn_transmit.setEnabled(false);
        }
    }

    /**
     * Shows or hides the row naming the current hotspot; when shown, the row also forwards clicks
     * to onClick and takes its text from Constant.APUSERNAME.
     */
    public void showAPMSG(boolean isShow) {
        LinearLayout linear = (LinearLayout) findViewById(MyApplication.resourceExchange.getid("buding_share_send_user1"));
        if (isShow) {
            linear.setOnClickListener(this);
            TextView tv = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_share_send_tv_user_ssid"));
            tv.setText(Constant.APUSERNAME);
            linear.setVisibility(View.VISIBLE);
        } else {
            linear.setVisibility(View.INVISIBLE);
        }
    }
    /*----------------------------------界面管理-----------------------------------------*/

    public void scanPageOn() {
        // Makes sure both panels are found, then shows the scan panel and hides the selection
        // panel.
        layoutInit();
        share_scan.setVisibility(View.VISIBLE);
        share_phone.setVisibility(View.INVISIBLE);
    }
    /**"显示数据"文本view*/
    private TextView showData;
    /**开始传输时记录的类型*/
    private List<String> recordTypes;

    /**
     * Finds the category tiles and the transmit button and routes their clicks to onClick; it must
     * run before any tile or button is used, since those fields stay null until here.
     */
    public void initPhonePageOn() {
        layoutInit();
        phone_contact = (RelativeLayout) findViewById(MyApplication.resourceExchange.getid("buding_share_phone_contact"));
        phone_sms = (RelativeLayout) findViewById(MyApplication.resourceExchange.getid("buding_share_phone_SMS"));
        phone_app = (RelativeLayout) findViewById(MyApplication.resourceExchange.getid("buding_share_phone_app"));
        phone_photo = (RelativeLayout) findViewById(MyApplication.resourceExchange.getid("buding_share_phone_photo"));
        phone_music = (RelativeLayout) findViewById(MyApplication.resourceExchange.getid("buding_share_phone_music"));
        phone_video = (RelativeLayout) findViewById(MyApplication.resourceExchange.getid("buding_share_phone_video"));
        btn_transmit = (Button) findViewById(MyApplication.resourceExchange.getid("buding_share_phone_transmit_data"));

        phone_contact.setOnClickListener(this);
        phone_contact.setClickable(true);
        // Contact and SMS start selected to match the true defaults of isSelectContact and
        // isSelectSMS; handleTypeJson also puts those two into typeNameList when they have data.
        phone_contact.setSelected(true);

        phone_sms.setClickable(true);
        phone_sms.setOnClickListener(this);
        phone_sms.setSelected(true);

        // App, photo, music and video start unselected and join typeNameList only when tapped.
        phone_app.setOnClickListener(this);
        phone_app.setClickable(true);

        phone_photo.setOnClickListener(this);
        phone_photo.setClickable(true);

        phone_music.setOnClickListener(this);
        phone_music.setClickable(true);

        phone_video.setOnClickListener(this);
        phone_video.setClickable(true);

        btn_transmit.setOnClickListener(this);

    }
    /**可选择数据打开界面*/
    public void phonePageOn() {
        // Hides the scan panel so the selection panel takes its place.
        if (share_scan.getVisibility() != View.GONE) {
            share_scan.setVisibility(View.GONE);
        }
        // After the step above the scan panel is GONE, so this check passes and the selection
        // panel becomes visible.
        if (share_scan.getVisibility() != View.VISIBLE) {
            share_phone.setVisibility(View.VISIBLE);
        }
    }

    /**等待旧手机提交数据*/
    public void loadPageOn() {
        // Hides both panels, leaving only the waiting view.
        layoutInit();
        share_scan.setVisibility(View.GONE);
        share_phone.setVisibility(View.GONE);
    }

    /**
     * Looks the two panels up only if they are still null, so the page methods work even if called
     * before onCreate assigned them.
     */
    public void layoutInit() {
        if (share_scan == null) {
            share_scan = (LinearLayout) findViewById(MyApplication.resourceExchange.getid("buding_share_send_rl_scan"));
        }
        if (share_phone == null) {
            share_phone = (RelativeLayout) findViewById(MyApplication.resourceExchange.getid("buding_share_phone_send_socket_rl_select"));
        }
    }
    /**
     * Shows the hotspot being joined, taken from Constant.APUSERNAME with Constant.WIFI_PRE cut
     * off, and empties the grid while the connect timer runs.
     */
    private void waitConnectPageOn(String wifiName) {
        if(tv_msg!=null){
            // APUSERNAME was built as WIFI_PRE plus the SSID in the grid click, so cutting
            // WIFI_PRE's length gives back the plain SSID.
            tv_msg.setText(getString(MyApplication.resourceExchange.getstring("buding_exchange_connect_ap"), Constant.APUSERNAME.substring(Constant.WIFI_PRE.length())));
        }
        if(tv_msg2!=null){
            tv_msg2.setText(getString(MyApplication.resourceExchange.getstring("buding_exchange_scaned_phont2")));
        }
        if(wifilistAdapter != null){
            wifilistAdapter.clear();
        }
    }
    /*----------------------------------界面管理-----------------------------------------*/
    private void setViewNoData(TextView view, ImageView ivSelecte, RelativeLayout relativelayout) {
        // The empty-data text and the unclickable, unselected tile are applied only when both the
        // label and the tile exist.
        if (view != null) {
            if (relativelayout != null) {
                view.setVisibility(View.VISIBLE);
                view.setText(getResources().getString(MyApplication.resourceExchange.getstring("buding_data_is_empty")));
                relativelayout.setSelected(false);
                relativelayout.setClickable(false);
            }
        }
        // Replaces the selected mark with a plain white drawable so an empty category does not
        // look chosen.
        if (ivSelecte != null) {
            ivSelecte.setBackgroundResource(MyApplication.resourceExchange.getdrawable("buding_white_drawable"));
        }
    }
    /**
     * Records the label view for a category in holderMap; a repeated category replaces its earlier
     * holder.
     */
    private void initHolder(String type, int viewTypeId, TextView view) {
        viewHolder holder = new viewHolder();
        holder.type = type;
        holder.typeId = viewTypeId;
        holder.tv = view;
        holderMap.put(type, holder);
    }

    /**
     * Holds a category key, the number handleTypeJson gives it (0 photo, 1 music, 2 video, 3 app,
     * 4 SMS, 5 contact) and its label view.
     */
    class viewHolder {
        TextView tv = null;
        int typeId = -1;
        String type = null;
    }


    /**
     * The back key opens the close dialog rather than finishing directly, so the other phone is
     * always told before this screen closes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showCloseDialog(getResources().getString(MyApplication.resourceExchange.getstring("buding_exchange_close")));
                break;
            default:
                break;
        }
        // Returning true for every key consumes all key presses here, not only back.
        return true;
    }

    /**
     * Start true to match the tiles pre-selected in initPhonePageOn; clearCacheData sets them
     * false.
     */
    private boolean isSelectContact = true, isSelectSMS = true;
    private boolean isSelectApp, isSelectPhoto, isSelectVideo, isSelectMusic;

    /**联系人实时显示*/
    private TextView tv_contact;
    private ImageView img_contact;
    /**短信实时显示*/
    private TextView tv_sms;
    private ImageView img_sms;
    /**软件实时显示*/
    private TextView tv_app;
    private ImageView img_app;
    /**图片实时显示*/
    private TextView tv_photo;
    private ImageView img_photo;
    /**音乐实时显示*/
    private TextView tv_music;
    private ImageView img_music;
    /**视频实时显示*/
    private TextView tv_video;
    private ImageView img_video;

    /**
     * tv_msg shows scan and connect progress; tv_msg2 gives the extra hint shown while connecting.
     */
    private TextView tv_msg, tv_msg2;

    /**
     * Filled by initHolder from handleTypeJson, keyed by category.
     */
    private Map<String, viewHolder> holderMap = null;
    private ExchangeBiz exchangeBiz;

    /**
     * Emptied in init.
     */
    private Map<String,Object> dataMap = new HashMap<String, Object>();

    private List<SmsInfo> smsList = null;
    private SmsContent sms = null;

    /**
     * Set true in ScanningSMS.onPreExecute and false in onPostExecute or when execute fails.
     */
    private Boolean smsIsScanning = false;


    /**
     * Built fresh for each ScanningSMS run, filled while the received messages are added, then
     * sent to mHandler when the task ends.
     */
    private TypeInfo smsTypeinfo;

    /**
     * Merges a received SMS JSON into the device's messages off the main thread; onPreExecute and
     * onPostExecute run on the main thread, doInBackground does not.
     */
    class ScanningSMS extends AsyncTask<Integer, Integer, String[]>{
        private String json =null;
        private ScanningSMS(String smsJson){
            this.json = smsJson;
        }

        /**
         * Prepares a reader on the SMS content URI and a new TypeInfo named for SMS before the
         * background work starts.
         */
        @Override
        protected void onPreExecute() {
            sms = new SmsContent(ShareNewPhoneActivity.this, Uri.parse("content://sms/"), mHandler);
            smsIsScanning = true;
            smsTypeinfo = new TypeInfo();
            smsTypeinfo.name = Constant.SMS;
            super.onPreExecute();
        }
        @Override
        protected String[] doInBackground(Integer... params) {
            try {
                // Works only when started with 0, as receiveListener does, and with a payload;
                // otherwise the task ends at once with nothing added.
                if ((params[0] == 0) && (json != null)) {
                    smsList = MyApplication.getInstance().getPhoneData().getSmsList();
                    sms.getSmsInfo();
                    // Reads the messages already on the device, then adds the ones parsed from the
                    // JSON, counting them into smsTypeinfo.
                    sms.addSmsInfo(sms.analyzeSmsJson(json, true), smsTypeinfo);
                    // Refreshes the app's cached SMS list from the device after the new messages
                    // are added.
                    MyApplication.getInstance().getPhoneData().setSmsList(ShareFileUtil.getSmsInfo(getApplicationContext()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
           // Any failure above is only printed, so onPostExecute still runs and clears the
           // scanning flag.
           return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Clearing the flag here lets the next sms_ payload start a new scan.
            smsIsScanning = false;
            Message msg = new Message();
            // The result object is smsTypeinfo, built in onPreExecute and filled in
            // doInBackground.
            msg.what = Constant.HANDLER_NEWPHONE_SMS_OK;
            msg.obj = smsTypeinfo;
            mHandler.sendMessage(msg);
            super.onPostExecute(result);
        }
    }
    /** 需要的空间大小*/
    private long needSize = 0;
    /** 需要发送的类型*/
    private ArrayList<String> typeNameList;

    /**
     * 清除缓存数据
     */
    private void clearCacheData() {
        // Empties the chosen categories and clears every selection flag, including contact and SMS
        // which start true.
        typeNameList.clear();
        isSelectContact = isSelectSMS = isSelectApp = isSelectPhoto = isSelectVideo = isSelectMusic = false;
    }

    /**
     * 传输完毕后的提示
     */
    public void sendFinish() {
        // Only the chosen categories are relabeled as finished and deselected; this depends on
        // typeNameList still holding them, so it must run before clearCacheData.
        for (String type : typeNameList) {
            if (Constant.SMS.equals(type)) {
                if (tv_sms != null)
                    tv_sms.setText(getString(MyApplication.resourceExchange.getstring("buding_share_sms"), getString(MyApplication.resourceExchange.getstring("buding_exchange_send_finish"))));
                if (phone_sms != null) {
                    phone_sms.setSelected(false);
                }
            } else if (Constant.CONTACT.equals(type)) {
                if (tv_contact != null)
                    tv_contact.setText(getString(MyApplication.resourceExchange.getstring("buding_share_contact"), getString(MyApplication.resourceExchange.getstring("buding_exchange_send_finish"))));
                if (phone_contact != null) {
                    phone_contact.setSelected(false);
                }
            } else if (Constant.APP.equals(type)) {
                if (tv_app != null)
                    tv_app.setText(getString(MyApplication.resourceExchange.getstring("buding_share_app"), getString(MyApplication.resourceExchange.getstring("buding_exchange_send_finish"))));
                if (phone_app != null) {
                    phone_app.setSelected(false);
                }
            } else if (Constant.MUSIC.equals(type)) {
                if (tv_music != null)
                    tv_music.setText(getString(MyApplication.resourceExchange.getstring("buding_share_music"), getString(MyApplication.resourceExchange.getstring("buding_exchange_send_finish"))));
                if (phone_music != null) {
                    phone_music.setSelected(false);
                }
            } else if (Constant.VIDEO.equals(type)) {
                if (tv_video!= null)
                    tv_video.setText(getString(MyApplication.resourceExchange.getstring("buding_share_video"), getString(MyApplication.resourceExchange.getstring("buding_exchange_send_finish"))));
                if (phone_video != null) {
                    phone_video.setSelected(false);
                }
            } else if (Constant.PHOTO.equals(type)) {
                if (tv_photo != null)
                    tv_photo.setText(getString(MyApplication.resourceExchange.getstring("buding_share_photo"), getString(MyApplication.resourceExchange.getstring("buding_exchange_send_finish"))));
                if (phone_photo != null) {
                    phone_photo.setSelected(false);
                }
            }
        }
        // Resets the summary line to its prompt to choose data.
        showData.setText(getResources().getString(MyApplication.resourceExchange.getstring("buding_exchange_select_data")));
    }

    /**获取已选择的数据类型大小*/
    private String getSizeSelected() {
        // Adds the sizes of the chosen categories found in the type map; with nothing chosen the
        // total stays 0.
        long size = 0;
        if (typeNameList != null && typeNameList.size() > 0) {
            for (String type : typeNameList) {
                if (Constant.typeMap.containsKey(type)) {
                    TypeInfo info = Constant.typeMap.get(type);
                    size += info.size;
                }
            }
        }
        // Formatter turns the byte total into a short readable size, e.g. 1536 bytes becomes about
        // 1.5 KB.
        return Formatter.formatFileSize(this, size);
    }

    /**
     * Every way out of this screen comes through here, so the shared type map is always emptied
     * before the screen closes.
     */
    @Override
    public void finish() {
        Constant.typeMap.clear();
        super.finish();
    }

    /**
     * Synchronized so two type lists cannot be applied at the same time; each reported category is
     * stored in the type map, bound to its tile, and marked loaded when its count is above zero.
     */
    synchronized private void handleTypeJson(String typeJson) {
        // Each entry describes one category the other phone offers, with at least a name, count
        // and size.
        List<TypeInfo> typeList = JsonUtil.parseTypesJson(typeJson);
        for(TypeInfo type : typeList){
            // A null entry or missing name ends the whole method, so the categories after it and
            // the phonePageOn call at the end are skipped.
            if (type == null ||type.name ==null) {
                return;
            }
            if (Constant.PHOTO.equals(type.name)) {
                Mlog.e("新手机接收旧手机数据", "Constant.PHOTO:" + Constant.PHOTO);
                // Sets the numeric category code so other code can tell the kind of data without
                // comparing names.
                type.type = TypeInfo.PHOTO;
                // 图片
                if (!Constant.typeMap.containsKey(Constant.PHOTO)) {
                    // Only the first report of a category is stored; a later report for the same
                    // key leaves the stored TypeInfo in place while the tile is updated from the
                    // new one.
                    Constant.typeMap.put(Constant.PHOTO, type);
                }
                // The label is bound here, when the category is first reported, not in
                // initPhonePageOn.
                tv_photo = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_share_phone_photo_tv"));
                initHolder(Constant.PHOTO, 0, tv_photo);
                img_photo = (ImageView) findViewById(MyApplication.resourceExchange.getid("buding_exchange_new_iv_photo_selected"));
                // A count above zero shows the selected mark, puts the count into the label and
                // marks the category loaded so its tile can be toggled; zero shows the empty text
                // and makes the tile unclickable.
                if (type.num > 0) {
                    img_photo.setVisibility(View.VISIBLE);
                    tv_photo.setText(getString(MyApplication.resourceExchange.getstring("buding_share_photo"), type.num));
                    phone_photo.setClickable(true);
                    type.isLoaded = true;
                } else {
                    setViewNoData(tv_photo, img_photo, phone_photo);
                }
            } else if (Constant.MUSIC.equals(type.name)) {
                Mlog.e("新手机接收旧手机数据", "Constant.MUSIC:" + Constant.MUSIC);
                // 音乐
                type.type = TypeInfo.MUSIC;
                if (!Constant.typeMap.containsKey(Constant.MUSIC)) {
                    Constant.typeMap.put(Constant.MUSIC, type);
                }
                tv_music = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_share_phone_music_tv"));
                initHolder(Constant.MUSIC, 1, tv_music);
                img_music = (ImageView)findViewById(MyApplication.resourceExchange.getid("buding_exchange_new_iv_music_selected"));
                if (type.num > 0) {
                    img_music.setVisibility(View.VISIBLE);
                    tv_music.setText(getString(MyApplication.resourceExchange.getstring("buding_share_music"), type.num));
                    phone_music.setClickable(true);
                    type.isLoaded = true;

                } else {
                    setViewNoData(tv_music, img_music, phone_music);
                }
            } else if (Constant.VIDEO.equals(type.name)) {
                Mlog.e("新手机接收旧手机数据", "Constant.VIDEO:" + Constant.VIDEO);
                // 视频
                type.type = TypeInfo.VIDEO;
                if(!Constant.typeMap.containsKey(Constant.VIDEO)){
                    Constant.typeMap.put(Constant.VIDEO, type);
                }

                tv_video = (TextView)findViewById(MyApplication.resourceExchange.getid("buding_share_phone_video_tv"));
                initHolder(Constant.VIDEO, 2, tv_video);
                img_video = (ImageView)findViewById(MyApplication.resourceExchange.getid("buding_exchange_new_iv_video_selected"));
                if(type.num > 0){
                    img_video.setVisibility(View.VISIBLE);
                    tv_video.setText(getString(MyApplication.resourceExchange.getstring("buding_share_video"), type.num));
                    phone_video.setClickable(true);
                    type.isLoaded = true;

                }else{
                    setViewNoData(tv_video, img_video, phone_video);
                }
            } else if (Constant.APP.equals(type.name)) {
                Mlog.e("新手机接收旧手机数据", "Constant.APP:" + Constant.APP);
                type.type = TypeInfo.APP;
                if(!Constant.typeMap.containsKey(Constant.APP)){
                    Constant.typeMap.put(Constant.APP, type);
                }

                tv_app = (TextView)findViewById(MyApplication.resourceExchange.getid("buding_share_phone_app_tv"));
                initHolder(Constant.APP, 3, tv_app);
                img_app = (ImageView)findViewById(MyApplication.resourceExchange.getid("buding_exchange_new_iv_app_selected"));
                if(type.num > 0){
                    img_app.setVisibility(View.VISIBLE);
                    tv_app.setText(getString(MyApplication.resourceExchange.getstring("buding_share_app"), type.num));
                    phone_app.setClickable(true);
                    type.isLoaded = true;

                }else{
                    setViewNoData(tv_app, img_app, phone_app);
                }
            } else if (Constant.SMS.equals(type.name)) {
                Mlog.e("新手机接收旧手机数据", "Constant.SMS:" + Constant.SMS);
                type.type = TypeInfo.SMS;
                // Contact and SMS start marked finished, unlike the file categories, which wait
                // for a one_type_finished_ report.
                type.statue = TypeInfo.MSG_FINISH;
                if(!Constant.typeMap.containsKey(Constant.SMS)){
                    Constant.typeMap.put(Constant.SMS, type);
                }

                tv_sms = (TextView)findViewById(MyApplication.resourceExchange.getid("buding_share_phone_SMS_tv"));
                initHolder(Constant.SMS, 4, tv_sms);
                img_sms = (ImageView)findViewById(MyApplication.resourceExchange.getid("buding_exchange_new_iv_sms_selected"));
                if(type.num > 0){
                    img_sms.setVisibility(View.VISIBLE);
                    tv_sms.setText(getString(MyApplication.resourceExchange.getstring("buding_share_sms"), type.num));
                    // SMS with data joins the selection on its own unless a transfer is running,
                    // matching the tile pre-selected in initPhonePageOn.
                    if (!exchangeing && !typeNameList.contains(Constant.SMS)) {
                        typeNameList.add(Constant.SMS);
                    }
                    type.isLoaded = true;
                }else{
                    // An empty SMS category makes its tile unclickable, so it can no longer be
                    // chosen.
                    setViewNoData(tv_sms, img_sms, phone_sms);
                }
            } else if (Constant.CONTACT.equals(type.name)) {
                Mlog.e("新手机接收旧手机数据", "Constant.CONTACT:" + Constant.CONTACT);
                // 联系人
                type.type = TypeInfo.CONTACT;
                type.statue = TypeInfo.MSG_FINISH;
                if(!Constant.typeMap.containsKey(Constant.CONTACT)){
                    Constant.typeMap.put(Constant.CONTACT, type);
                }

                tv_contact = (TextView)findViewById(MyApplication.resourceExchange.getid("buding_share_phone_contact_tv"));
                initHolder(Constant.CONTACT, 5, tv_contact);
                img_contact = (ImageView)findViewById(MyApplication.resourceExchange.getid("buding_exchange_new_iv_contact_selected"));
                if(type.num > 0){
                    img_contact.setVisibility(View.VISIBLE);
                    tv_contact.setText(getString(MyApplication.resourceExchange.getstring("buding_share_contact"), type.num));
                    if (!exchangeing && !typeNameList.contains(Constant.CONTACT)) {
                        typeNameList.add(Constant.CONTACT);
                    }
                    type.isLoaded = true;
                }else{
                    setViewNoData(tv_contact, img_contact, phone_contact);
                }
            }
        }
        // Shows the selection panel once all reported categories are applied.
        phonePageOn();
    }

    /**
     * Reacts to the exit-exchange broadcast by dropping the current selection and closing this
     * screen.
     */
    class CloseActivityReveiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears the selection first so nothing chosen carries over before finish empties the
            // shared type map.
            clearCacheData();
            finish();
        }
    }
}
