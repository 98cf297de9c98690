/*
 * Shows the progress screen for a data exchange. onCreate reads the "allNames" list from the
 * starting intent and maps each name to a shared TypeInfo from Constant.typeMap. The adapter lists
 * those entries and reports byte counts back through updateProgress, while a seven-frame animation
 * runs. A registered receiver reacts to two broadcasts: completion, which reveals the finish
 * button and a dialog, and exit, which leaves the screen. The isExchanging flag decides whether
 * leaving asks for confirmation and closes the connection, or resets the shared TypeInfo state and
 * finishes at once.
 */
package com.example.xender.exchange.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xender.activity.base.BaseActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.SceneAnimation;
import com.example.xender.dialog.MyDialog;
import com.example.xender.exchange.adapter.ShareNewDataTranAdapter;
import com.example.xender.exchange.bean.TypeInfo;
import com.example.xender.exchange.model.PhoneScoketBiz;
import com.example.xender.model.SocketBiz;
import com.example.xender.utils.Constant;
import com.example.xender.utils.Mlog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ShareNewTranActivity extends BaseActivity implements View.OnClickListener, ShareNewDataTranAdapter.UpdateProgressListener {

    private static final String tag = "ShareOldTranActivity";
    private TextView tvTitle;
    private Button btnBack;
    /**
     * Holds the same TypeInfo objects stored in Constant.typeMap, not copies, so progress and
     * status written to them stay visible to any other code reading that map.
     */
    private ArrayList<TypeInfo> infos = new ArrayList<TypeInfo>();
    private ShareNewDataTranAdapter adapter;
    private ListView lvData;
    private ArrayList<String> typeNameList;
    private MyDialog myDialog = null;
    private ImageView iv_animation;
    private TextView tvPercent, tvDataSize;
    private Button btnFinish;
    private SocketBiz biz = null;
    /**
     * Starts true and becomes false only after the completion or exit broadcast. exitActivity
     * branches on it.
     */
    private boolean isExchanging = true;
    private SceneAnimation anim;
    private DataTranFinishedReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(MyApplication.resourceExchange.getlayout("buding_share_new_data_tran"));
        // The intent must carry "allNames". The next two lines use the list without a null check,
        // so a missing extra throws.
        typeNameList = (ArrayList<String>) getIntent().getSerializableExtra("allNames");
        biz = new SocketBiz();
        Mlog.i(tag, "ip:" + typeNameList.toString());
        // Must run before setupView, because the adapter is built over infos.
        getListByName();
        setupView();
        addReceiver();

    }

    private void getListByName() {
        infos.clear();
        for (String name : typeNameList){
            // A name absent from typeMap adds a null entry, since Map.get returns null for unknown
            // keys.
            infos.add(Constant.typeMap.get(name));
        }
    }

    private void setupView() {
        lvData = (ListView) findViewById(MyApplication.resourceExchange.getid("buding_lv_old_data_tran"));
        adapter = new ShareNewDataTranAdapter(ShareNewTranActivity.this, infos,ShareNewTranActivity.this);
        lvData.setAdapter(adapter);
        tvTitle = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_top_view_title"));
        tvTitle.setText(MyApplication.resourceExchange.getstring("buding_new_phone"));
        btnBack = (Button) findViewById(MyApplication.resourceExchange.getid("buding_top_view_title_return"));
        btnBack.setOnClickListener(this);
        btnFinish = (Button) findViewById(MyApplication.resourceExchange.getid("buding_btn_old_finish"));
        btnFinish.setOnClickListener(this);
        // Hidden until the completion broadcast arrives. That also guarantees myDialog exists by
        // the time this button can be clicked.
        btnFinish.setVisibility(View.GONE);
        iv_animation = (ImageView) findViewById(MyApplication.resourceExchange.getid("buding_exchange_new_phone_signal_bg"));
        int[] pFrameRess = new int[]{
                        MyApplication.resourceExchange.getdrawable("buding_exchange_new_phone_trans00001"),
                        MyApplication.resourceExchange.getdrawable("buding_exchange_new_phone_trans00002"),
                        MyApplication.resourceExchange.getdrawable("buding_exchange_new_phone_trans00003"),
                        MyApplication.resourceExchange.getdrawable("buding_exchange_new_phone_trans00004"),
                        MyApplication.resourceExchange.getdrawable("buding_exchange_new_phone_trans00005"),
                        MyApplication.resourceExchange.getdrawable("buding_exchange_new_phone_trans00006"),
                        MyApplication.resourceExchange.getdrawable("buding_exchange_new_phone_trans00007")
        };
        anim = new SceneAnimation(iv_animation,pFrameRess, 300);
        anim.startAnim();
        tvPercent = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_share_phone_status"));
        tvDataSize = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_share_old_data_percent_tvs"));
        // Shows the starting state. With a total of 1000 bytes this gives "0.00%" and "0 B / 1000
        // B"-style sizes. A zero total also stays at 0.00%.
        updateProgress(0, adapter.getTotalSize());
        // Marks the transfer as running, so an early back press asks for confirmation.
        changeStatue(true);
    }

    private void addReceiver() {
        receiver = new DataTranFinishedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com_buding_action_data_send_finished");
        filter.addAction("com_buding_action_exit_exchange");
        // Only senders holding the app's signature permission, this app itself, are heard.
        registerReceiver(receiver, filter, "com.gfive.xender.permission.EXCHANGE", null);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == MyApplication.resourceExchange.getid("buding_top_view_title_return")){
            exitActivity();
        }else if (v.getId() == MyApplication.resourceExchange.getid("buding_btn_old_finish")){
            // Safe to dereference only because this button becomes visible in the same step that
            // calls showFinishDialog.
            myDialog.cancel();
            PhoneScoketBiz psb = new PhoneScoketBiz();
            String ip = psb.getAPIP();
            // Sends a close command to the address returned by getAPIP before leaving, with no
            // payload.
            biz.doSendString(ip, "command_project_close", null);
            Intent intent = new Intent(ShareNewTranActivity.this, SharePhoneActivity.class);
            startActivity(intent);
            // isExchanging is already false here, so this takes the path without confirmation and
            // resets the shared TypeInfo entries.
            exitActivity();
            Intent broadIntent = new Intent("com_buding_action_exit_exchange");
            // Notifies any other receiver registered for the exit action that the exchange is
            // over.
            sendBroadcast(broadIntent);
        }
    }


    public void stopAnim(){
        Mlog.e(tag, "正在停止动画， 定格在3");
        // The log message describes this as freezing the animation on frame 3.
        anim.stopAnim(3);
    }

    public void showFinishDialog(){
        // The dialog takes a message and two button labels. It cannot be dismissed by back or
        // outside touch, so one of the two listeners below must close it.
        myDialog = new MyDialog(ShareNewTranActivity.this,
                ShareNewTranActivity.this.getString(MyApplication.resourceExchange.getstring("buding_exchange_trans_finish")),
                ShareNewTranActivity.this.getString(MyApplication.resourceExchange.getstring("buding_exchange_trans_continue")),
                ShareNewTranActivity.this.getString(MyApplication.resourceExchange.getstring("buding_exchange_trans_scan")));
        myDialog.setCancelable(false);
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setYesLinstener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets every shared TypeInfo to zero bytes and waiting status, so a later
                // exchange does not start from stale progress.
                resetTypeInfo();
                myDialog.cancel();
                exitActivity();
            }
        });
        myDialog.setNoLinstener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dismisses the dialog. The screen stays open with the finish button visible.
                myDialog.cancel();
            }
        });
        myDialog.show();
    }

    @Override
    public void updateProgress(long currSize, long totalSize) {
        // The complete case needs a nonzero total. For example, 500 of 500 shows "100%" and the
        // success text, while 0 of 0 falls through to "0.00%".
        if(currSize == totalSize && currSize != 0){
            tvPercent.setText("100%");
            tvDataSize.setText(ShareNewTranActivity.this.getString(MyApplication.resourceExchange.getstring("buding_receiver_all_success")));
        }else {
            double percent = 0;
            if (totalSize != 0) {
                // For example, 250 of 1000 gives 25.0, shown as "25.00%". Multiplying by 100.0
                // forces floating-point division.
                percent = currSize * 100.0 / totalSize;
            }

            // String.format uses the default locale, so the decimal separator follows the device
            // language.
            tvPercent.setText(String.format("%.2f", percent) + "%");
            tvDataSize.setText(ShareNewTranActivity.this.getString(
                    MyApplication.resourceExchange.getstring("buding_exchange_new_show_data_receive"),
                    Formatter.formatFileSize(ShareNewTranActivity.this, currSize),
                    Formatter.formatFileSize(ShareNewTranActivity.this, totalSize)));
        }
    }

    class DataTranFinishedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null){
                // Completion sets the final display directly rather than through updateProgress,
                // then refreshes the rows, reveals the finish button and dialog, and clears the
                // running flag.
                if ("com_buding_action_data_send_finished".equals(intent.getAction())){
                    Mlog.e(tag, "已收到全部发送完成的广播");
                    stopAnim();
                    tvPercent.setText("100%");
                    tvDataSize.setText(ShareNewTranActivity.this.getString(MyApplication.resourceExchange.getstring("buding_receiver_all_success")));
                    adapter.notifyDataSetChanged();
                    btnFinish.setVisibility(View.VISIBLE);
                    showFinishDialog();
                    changeStatue(false);
                }else if ("com_buding_action_exit_exchange".equals(intent.getAction())){
                    // Clearing the flag first makes exitActivity finish immediately instead of
                    // asking for confirmation.
                    changeStatue(false);
                    exitActivity();
                }
            }
        }
    }

    private void clearCacheData(){
        infos.clear();
        // Empties the list obtained from the intent extra itself, not a copy.
        typeNameList.clear();
    }

    private void resetTypeInfo(){
        Collection<TypeInfo> list =Constant.typeMap.values();
        Iterator<TypeInfo> it = list.iterator();
        while (it.hasNext()){
            TypeInfo info = it.next();
            info.currutsize = 0;
            info.statue = TypeInfo.MSG_WAITING;
        }
    }

    private void changeStatue(boolean isExchange){
        this.isExchanging = isExchange;
    }

    private void exitActivity(){
        // While a transfer is running, leaving needs confirmation. Confirming closes the
        // connection through the static ShareNewPhoneActivity reference but does not reset the
        // TypeInfo entries.
        if(isExchanging){
            MyDialog dialog = new MyDialog(ShareNewTranActivity.this, ShareNewTranActivity.this.getString(MyApplication.resourceExchange.getstring("buding_exchange_close")));
            dialog.setYesLinstener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    clearCacheData();
                    stopAnim();
                    finish();
                    ShareNewPhoneActivity.shareNewPhoneActivity.closeConnection();
                }
            });
            dialog.show();
        }else {
            // After the transfer, the shared entries are reset before the local lists are cleared.
            resetTypeInfo();
            clearCacheData();
            stopAnim();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate through addReceiver.
        unregisterReceiver(receiver);
    }
}
