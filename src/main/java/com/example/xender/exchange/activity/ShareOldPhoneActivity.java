/*
 * Runs the old-phone side of a phone-to-phone exchange: it opens a Wi-Fi hotspot, starts a string
 * command server and waits for the new phone to announce itself. Commands reach the listener and
 * are passed to mHandler. An "ip_" command records the peer address and asks the user whether to
 * accept. After the user agrees, the phone's type list is sent as JSON and the send page appears.
 * A non-empty "send_types_" reply then opens ShareOldTranActivity with the stored ip. Shared state
 * lives in the ip field and in Constant flags (isExchangeConnectedAp, receive_data, stopExchange),
 * and finish() stops all servers.
 */
package com.example.xender.exchange.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.xender.activity.base.BaseActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.SceneAnimation;
import com.example.xender.dialog.MyDialog;
import com.example.xender.exchange.bean.TypeInfo;
import com.example.xender.model.CommandReceiveListener;
import com.example.xender.model.CommandSendListener;
import com.example.xender.model.ServerManager;
import com.example.xender.model.SocketBiz;
import com.example.xender.net.WifiApAdmin;
import com.example.xender.utils.Constant;
import com.example.xender.utils.JsonUtil;
import com.example.xender.utils.Mlog;
import com.example.xender.utils.MyTimerCheck;
import com.example.xender.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 换机之旧手机传输端
 */
@SuppressLint("HandlerLeak")
public class ShareOldPhoneActivity extends BaseActivity implements OnClickListener {

    /**
     * What-values handled by mHandler; MSG_HANDLE_IP carries the raw "ip_" command as msg.obj, and
     * the other three carry no payload.
     */
    private static final int MSG_CLOSE_EXCHANGE = 1;
    private static final int MSG_AGREE_EXCHANGE = 2;
    private static final int MSG_HANDLE_IP = 0;
    private static final int MSG_STRING_SERVER_USED = 3;
    /**
     * Posted by the timer check once the hotspot reports enabled, to switch the status texts to
     * the waiting-for-new-phone strings.
     */
    private final int HANDLER_UPDATE_STATUS = 117;
    /**
     * Assigned the current instance in onCreate; nothing in this class clears it.
     */
    public static ShareOldPhoneActivity shareOldPhoneActivity;
    private static final String tag = "ShareOldPhoneActivity";
    private WifiApAdmin mWifiApAdmin;
    /**
     * Set in finish() so the hotspot-timeout dialog is not shown after the screen has closed.
     */
    private boolean activity_is_closed = false;
    private TextView title;
    private Button back;
    private TextView msg_status;
    private ProgressBar img_light;
    private LinearLayout phone_search;
    private LinearLayout phone_send_page;
    private SocketBiz socketBiz;
    /**
     * Peer address parsed from the first accepted "ip_" command. It is empty until then, is the
     * target of every doSendString here and is passed on to ShareOldTranActivity.
     */
    private String ip = "";
    private TextView userName;
    private Resources resouce = null;
    private TextView message;
    private MyDialog openApTimeOutDialog = null;
    private ImageView ivAnim;// 连接动画
    private SceneAnimation tranAnim;
    private SceneAnimation wifiAnim;
    private TextView tvPhoneName;// 旧设备名称
    private TextView tvOtherName;// 新设备名称
    /**
     * Written by the agree dialog's buttons and read by the command listener; volatile so the
     * listener sees the latest value whatever thread it runs on.
     */
    private volatile boolean exchangeAgreed = false;// 用户是否已同意换机

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts, ids, strings and drawables are all looked up by name through
        // MyApplication.resourceExchange instead of generated R constants.
        setContentView(MyApplication.resourceExchange.getlayout("buding_share_phone_file_socket_receive"));
        shareOldPhoneActivity = ShareOldPhoneActivity.this;
        userName = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_share_receive_user_name"));
        userName.setText(MyApplication.getUserName());
        resouce = getResources();
        img_light = (ProgressBar) findViewById(MyApplication.resourceExchange.getid("buding_share_receive_ver_tv_progressbar"));
        ivAnim = (ImageView) findViewById(MyApplication.resourceExchange.getid("buding_exchange_old_phone_iv_anim"));
        msg_status = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_share_receive_ver_tv_APname"));
        msg_status.setText(resouce.getString(MyApplication.resourceExchange.getstring("buding_exchange_open_ap")));
        back = (Button) findViewById(MyApplication.resourceExchange.getid("buding_set_title_view_back"));
        back.setOnClickListener(this);
        message = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_mymessage"));
        title = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_set_top_textView"));
        title.setText(resouce.getString(MyApplication.resourceExchange.getstring("buding_old_phone")));
        tvPhoneName = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_tv_share_old_phone_name"));
        tvPhoneName.setText(getString(MyApplication.resourceExchange.getstring("buding_exchange_old_tran_phone_name"), MyApplication.getUserName()));
        tvOtherName = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_tv_share_old_tran_other_name"));
        // phonePageOn() stores the two panels that showSendPage() later toggles. init() starts the
        // server and the hotspot before initAnim() creates tranAnim, which the handler and
        // finish() use.
        phonePageOn();
        init();
        initAnim();
    }

    private void initAnim() {
        int[] tranAnimRess = new int[]{MyApplication.resourceExchange.getdrawable("buding_share_old_conn_pic_00001"),
                MyApplication.resourceExchange.getdrawable("buding_share_old_conn_pic_00002"),MyApplication.resourceExchange.getdrawable("buding_share_old_conn_pic_00003"),
                MyApplication.resourceExchange.getdrawable("buding_share_old_conn_pic_00004"),MyApplication.resourceExchange.getdrawable("buding_share_old_conn_pic_00005"),
                MyApplication.resourceExchange.getdrawable("buding_share_old_conn_pic_00006"),MyApplication.resourceExchange.getdrawable("buding_share_old_conn_pic_00007"),
                MyApplication.resourceExchange.getdrawable("buding_share_old_conn_pic_00008"),MyApplication.resourceExchange.getdrawable("buding_share_old_conn_pic_00009"),
                MyApplication.resourceExchange.getdrawable("buding_share_old_conn_pic_00010"),
        };
        // The ten connection frames are handed to SceneAnimation in order with 300 as its third
        // argument; playback starts only when MSG_AGREE_EXCHANGE is handled.
        tranAnim = new SceneAnimation(ivAnim, tranAnimRess, 300);
    }

    private void skipToDataTranActivity() {
        Intent intent = new Intent(ShareOldPhoneActivity.this, ShareOldTranActivity.class);
        intent.putExtra("ip", ip);
        startActivity(intent);
    }

    CommandReceiveListener listener = new CommandReceiveListener() {

        @Override
        public void handleReceiveCmd(String cmd) {
            // "send_types_" is 11 characters, so substring(11) leaves just the JSON. The command
            // is dropped until the user has agreed. Navigation happens only when the parsed list
            // is non-null and non-empty, and the list stays in Constant.receive_data for the next
            // screen.
            if (cmd.startsWith("send_types_")) {// 对端的 新手机 选择的数据列表
                if (!exchangeAgreed) {
                    return;
                }
                String jsonStr = cmd.substring(11);
                Constant.receive_data = JsonUtil.parseSendTypesJson(jsonStr);
                if (Constant.receive_data != null && Constant.receive_data.isEmpty() == false) {
                    skipToDataTranActivity();
                }
            } else if (cmd.startsWith("ip_")) {// 对方传过来的ip
                mHandler.obtainMessage(MSG_HANDLE_IP, cmd).sendToTarget();
            } else if ("command_project_close".equals(cmd)) {
                Mlog.e(tag, "-----关闭");
                mHandler.sendEmptyMessage(MSG_CLOSE_EXCHANGE);
            } else if ("command_string_server_used".equals(cmd)) {
                mHandler.sendEmptyMessage(MSG_STRING_SERVER_USED);
            }
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The peer closed the exchange: broadcast the exit action, then exitMyPage() sets
                // stopExchange and finishes.
                case MSG_CLOSE_EXCHANGE:// 关闭项目
                    Intent intent = new Intent("com_buding_action_exit_exchange");
                    sendBroadcast(intent);
                    exitMyPage();
                    break;
                // Reached only after sendPhoneMsg's send reported success. Constant.receive_data
                // is cleared here before the send page is shown.
                case MSG_AGREE_EXCHANGE:// 类型信息已发送给新手机
                    tranAnim.startAnim();
                    title.setText(getString(MyApplication.resourceExchange.getstring("buding_exchange_old_tran_name")));
                    Constant.receive_data.clear();
                    showSendPage();
                    break;
                case MSG_STRING_SERVER_USED:// string 通信被占用了
                    break;
                case MSG_HANDLE_IP:
                    handleIpCommand((String) msg.obj);
                    break;
                // This what-value leads to the same navigation as a valid "send_types_" selection.
                case 74:// 跳转到数据传输页面
                    skipToDataTranActivity();
                    break;
                case HANDLER_UPDATE_STATUS:// 更新UI
                    // Null checks guard each status view before its text is set.
                    if (msg_status != null) {
                        msg_status.setText(resouce.getString(MyApplication.resourceExchange.getstring("buding_exchange_wait_newphone")));
                    }
                    if (message != null) {
                        message.setText(resouce.getString(MyApplication.resourceExchange.getstring("buding_exchange_wait_newphone2")));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void handleIpCommand(String ipCommand) {
        Mlog.i(tag, "对方传过来的ip:" + ipCommand);
        // Only the first peer is accepted while isExchangeConnectedAp is false. A later peer gets
        // "command_other_phone_connect" at its own address, held in a local that shadows the
        // field, so the stored ip stays unchanged.
        if (Constant.isExchangeConnectedAp == false) {
            Constant.isExchangeConnectedAp = true;
            ip = ipCommand.substring(3, ipCommand.lastIndexOf("&&"));
            String otherName = ipCommand.substring(ipCommand.lastIndexOf("&&") + 2);
            tvOtherName.setText(getString(MyApplication.resourceExchange.getstring("buding_exchange_old_tran_other_name"), otherName));
            showIsAgreeExchangeDialog(getResources().getString(MyApplication.resourceExchange.getstring("buding_whether_to_receive_connection"),otherName));
        } else {
            String ip = ipCommand.substring(3, ipCommand.lastIndexOf("&&"));
            socketBiz.doSendString(ip, "command_other_phone_connect", null);
        }
    }

    /**
     * Initial state: the search panel is visible and the send panel is hidden; both views are kept
     * for showSendPage().
     */
    public void phonePageOn() {
        phone_search = (LinearLayout) findViewById(MyApplication.resourceExchange.getid("buding_share_receive_rl_ver"));
        phone_search.setVisibility(View.VISIBLE);
        phone_send_page = (LinearLayout) findViewById(MyApplication.resourceExchange.getid("buding_share_phone_receive_socket_rl_select"));
        phone_send_page.setVisibility(View.GONE);
    }

    public void showSendPage() {
        if (phone_search != null)
            phone_search.setVisibility(View.GONE);
        if (phone_send_page != null)
            phone_send_page.setVisibility(View.VISIBLE);
    }

    /**
     * socketBiz and mWifiApAdmin must exist before the server starts and the hotspot opens,
     * because the listener, the timer and openWifiAP() use them.
     */
    private void init() {
        socketBiz = new SocketBiz();
        mWifiApAdmin = new WifiApAdmin(ShareOldPhoneActivity.this, mHandler);
        ServerManager.getInstance().startStringServer(listener);
        openWifiAP();
        timerCheck();
    }

    private void timerCheck() {
        // MyTimerCheck is started with (15, 1000). Its check callback calls exit() once the
        // hotspot is enabled and posts HANDLER_UPDATE_STATUS; the timeout callback calls exit()
        // and offers a retry.
        new MyTimerCheck() {

            @Override
            public void doTimerCheckWork() {
                if (mWifiApAdmin.isWifiApEnabled()) {
                    Mlog.e(tag, "热点创建成功");
                    exit();
                    mHandler.sendEmptyMessage(HANDLER_UPDATE_STATUS);
                } else {
                    Mlog.e(tag, "热点正在创建");
                }
            }

            @Override
            public void doTimeOutWork() {
                exit();
                openWifiApTimerOutDialog();
            }
        }.start(15, 1000);
    }

    private void openWifiApTimerOutDialog() {
        openApTimeOutDialog = new MyDialog(ShareOldPhoneActivity.this, getString(MyApplication.resourceExchange.getstring("buding_exchange_create_ap_timeout")));
        // Yes retries both the hotspot and the polling before closing the dialog; No finishes the
        // activity.
        openApTimeOutDialog.setYesLinstener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openWifiAP();
                timerCheck();
                openApTimeOutDialog.cancel();
            }
        });
        openApTimeOutDialog.setNoLinstener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (activity_is_closed == false) {
            openApTimeOutDialog.show();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void exitMyPage() {
        Constant.stopExchange = true;
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == MyApplication.resourceExchange.getid("buding_set_title_view_back")) {// 返回
            showCloseDialog(getResources().getString(MyApplication.resourceExchange.getstring("buding_exchange_close")));
        }
    }

    public void openWifiAP() {
        // Enabling the hotspot runs on a ThreadUtil worker. Constant.isConnectedAP is reset first.
        // Exceptions are only logged, so a failure shows up later as the timer's timeout.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Constant.isConnectedAP = false;
                    mWifiApAdmin.setWifiApEnabled(MyApplication.getSSID(), true);
                } catch (Exception e) {
                    Mlog.e("jl---setAp-", "---error");
                    e.printStackTrace();
                }
            }
        });
    }

    // 将手机上的信息发送给新手机
    public void sendPhoneMsg() {
        // The values of the phone's type map are copied into a list in the map's iteration order
        // and serialised with JSON. Each name is logged as it is added.
        Collection<TypeInfo> infos = MyApplication.getInstance().getPhoneData().getTypeMap().values();
        Iterator<TypeInfo> ite = infos.iterator();
        List<TypeInfo> infoList = new ArrayList<TypeInfo>();
        while (ite.hasNext()) {
            TypeInfo info = ite.next();
            infoList.add(info);
            Mlog.e(tag, info.name);
        }
        String jsoninfoList = JsonUtil.getAllTypeJson(infoList);
        Mlog.e(tag, "数据加载完成 ： " + MyApplication.getInstance().getPhoneData().isAllLoaded());
        Mlog.e(tag, jsoninfoList);
        // Sent with the "types_" prefix. Only a successful send posts MSG_AGREE_EXCHANGE; on
        // failure nothing changes and the search page stays.
        socketBiz.doSendString(ip, "types_" + jsoninfoList, new CommandSendListener() {
            @Override
            public void sendCallBack(String cmd, boolean isSuccess) {
                if (isSuccess) {
                    mHandler.sendEmptyMessage(MSG_AGREE_EXCHANGE);
                }
            }
        });
    }

    private void showIsAgreeExchangeDialog(String str) {
        Mlog.e(tag, "正在弹出同意换机dialog");
        final MyDialog myDialog = new MyDialog(ShareOldPhoneActivity.this, str, getString(MyApplication.resourceExchange.getstring("buding_ok")), getString(MyApplication.resourceExchange.getstring("buding_no")));
        myDialog.setYesLinstener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is set before sending, so a quick "send_types_" reply from the peer is
                // not dropped.
                exchangeAgreed = true;
                sendPhoneMsg();
                myDialog.dismiss();
            }
        });
        myDialog.setNoLinstener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The refusal is sent to the peer, and isExchangeConnectedAp is reset so the next
                // "ip_" command is treated as a new first peer.
                exchangeAgreed = false;
                socketBiz.doSendString(ip, "command_refuse_exchange", null);
                Constant.isExchangeConnectedAp = false;
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns true, so the default back handling never runs; only the back key opens
        // the close dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回
            showCloseDialog(getResources().getString(MyApplication.resourceExchange.getstring("buding_exchange_close")));
        }
        return true;
    }

    private void showCloseDialog(String msg) {
        final MyDialog closeDialog = new MyDialog(ShareOldPhoneActivity.this, msg);
        closeDialog.setYesLinstener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // On confirm, stopExchange is set, the peer is told with "command_project_close"
                // and the activity finishes.
                closeDialog.dismiss();
                Constant.stopExchange = true;
                socketBiz.doSendString(ip, "command_project_close", null);
                finish();
            }
        });
        // The dialog is not shown once the activity is finishing.
        if (isFinishing() == false) {
            closeDialog.show();
        }
    }

    @Override
    public void finish() {
        // Teardown stops the animation, marks the screen closed for the timeout dialog, clears
        // isExchangeConnectedAp so a later session accepts a peer, and stops every server started
        // through ServerManager.
        super.finish();
        tranAnim.stopAnim(4);
        activity_is_closed = true;
        Constant.isExchangeConnectedAp = false;
        ServerManager.getInstance().stopAllServer();
    }
}
