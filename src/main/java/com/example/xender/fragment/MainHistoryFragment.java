/*
 * Shows transfer history as two ViewPager pages, sent at index 0 and received at index 1, each a
 * list with its own empty-state layout. onCreateView binds the header and creates the MessageBiz,
 * inflates both pages, then calls readDate, which loads every stored Messages record on a
 * background thread and splits it by status. That thread posts MSG_LOAD_ALL_DATA to handler, which
 * groups each list by date, builds the adapters and rebuilds the pager. currentPage is shared by
 * tab clicks, the page listener and each reload, so the chosen tab survives a refresh.
 */
package com.example.xender.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.xender.activity.MainActivity;
import com.example.xender.activity.base.BaseFragment;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.adapter.HistoryMainAdapter;
import com.example.xender.adapter.HistoryViewPagerAdapter;
import com.example.xender.bean.Messages;
import com.example.xender.db.MessageBiz;
import com.example.xender.utils.Mlog;

import java.util.ArrayList;
import java.util.HashMap;

public class MainHistoryFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Codes handled by handler; the handler is also handed to each HistoryMainAdapter, so whoever
     * holds it can post 1002 to 1004 to empty a list or return home.
     */
    public static final int MSG_LOAD_ALL_DATA=1001;
    public static final int MSG_CHANGE_SEND_UI=1002;
    public static final int MSG_CHANGE_RECEIVE_UI=1003;
    public static final int MSG_THIS_FINISH=1004;
    private View mainView;
    private ListView send;
    private ListView receiver;
    private ViewPager viewPager;
    private ArrayList<View> views;
    /**
     * 0 is the sent page and 1 the received page, kept in step by onClick and
     * MyOnPageChangeListener and reapplied after every reload.
     */
    int currentPage=0;
    private Activity activity;
    private TextView buding_history_send_tv,buding_history_receiver_tv;
    private Button back;
    private MessageBiz biz;

    /**
     * Records grouped by their getDate value, rebuilt from scratch on each load.
     */
    private HashMap<Long,ArrayList<Messages>> sendMap;
    private HashMap<Long,ArrayList<Messages>> receiverMap;
    private ArrayList<Messages> sendMsg;
    private ArrayList<Messages> receiverMsg;
    private RelativeLayout buding_share_file_view_null_history_receiver;
    private RelativeLayout buding_share_file_view_null_history_send;

    private HistoryViewPagerAdapter pagerAdapter;

    private static final int INDEX_SEND=0;
    private static final int INDEX_RECEIVER=1;

    @Override
    public void onAttach(Activity activity) {
        // Kept for the MessageBiz and LayoutInflater built in init and initView, which run later
        // in onCreateView.
        this.activity=activity;
        super.onAttach(activity);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Mlog.e("onHiddenChanged","hidden--"+hidden);
        // The first visibility change is skipped because onCreateView has already loaded; after
        // that, only becoming visible (hidden false) triggers a reload.
        if(isFirstEnter){
            isFirstEnter=false;
        }else{
            if (!hidden){
                readDate();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: init needs mainView and creates biz, initView creates the page views, and
        // only then may readDate run, since its thread uses biz and the handler uses all of these.
        mainView=inflater.inflate(MyApplication.resourceExchange.getlayout("buding_history_activity"),null);
        init();
        initView();
        readDate();
        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void init(){//初始化控件
        buding_history_receiver_tv=(TextView)mainView.findViewById(MyApplication.resourceExchange.getid("buding_history_receiver_tv"));
        buding_history_receiver_tv.setOnClickListener(this);

        buding_history_send_tv=(TextView)mainView.findViewById(MyApplication.resourceExchange.getid("buding_history_send_tv"));
        buding_history_send_tv.setOnClickListener(this);

        // Sent starts as the selected tab, matching currentPage 0.
        setTextColor(buding_history_send_tv,buding_history_receiver_tv);
        back=(Button)mainView.findViewById(MyApplication.resourceExchange.getid("buding_history_btn_return"));
        back.setOnClickListener(this);
        viewPager=(ViewPager)mainView.findViewById(MyApplication.resourceExchange.getid("buding_history_viewpager"));
        biz=new MessageBiz(activity);
    }

    private void initView(){
        views=new ArrayList<View>();
        LayoutInflater li=LayoutInflater.from(activity);
        sendView=li.inflate(MyApplication.resourceExchange.getlayout("buding_history_main_listview_activity"), null);
        send=(ListView)sendView.findViewById(MyApplication.resourceExchange.getid("buding_history_main_lv_send"));
        reveiverView=li.inflate(MyApplication.resourceExchange.getlayout("buding_history_main_listview_receiver"),null);
        receiver=(ListView)reveiverView.findViewById(MyApplication.resourceExchange.getid("buding_history_main_lv_receiver"));
        buding_share_file_view_null_history_receiver=(RelativeLayout)reveiverView.findViewById(MyApplication.resourceExchange.getid("buding_share_file_view_null_history_receiver"));
        buding_share_file_view_null_history_send=(RelativeLayout)sendView.findViewById(MyApplication.resourceExchange.getid("buding_share_file_view_null_history_send"));
    }

    /**
     * The first argument gets the buding_history_one_line colour and the second the
     * buding_history_receiver_tv colour, so callers pass the selected tab first.
     */
    private void setTextColor(TextView sendText,TextView receiverText){//设置控件颜色
        sendText.setTextColor(getResources().getColor(MyApplication.resourceExchange.getcolor("buding_history_one_line")));
        receiverText.setTextColor(getResources().getColor(MyApplication.resourceExchange.getcolor("buding_history_receiver_tv")));
    }
    /**
     * Hidden means GONE, so the second view also gives up its layout space.
     */
    private void setHidIV(ImageView shownView,ImageView hiddenView){//展示和隐藏控件
        shownView.setVisibility(View.VISIBLE);
        hiddenView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        Mlog.e("onclick","onclick");
        if(v.equals(back)){
            Mlog.e("onclick","onclick--back");
            // Same switch to the HOME fragment that MSG_THIS_FINISH performs.
            changeCallBack.changeFragment("HOME");
        }else if(v.equals(buding_history_receiver_tv)){
            setTextColor(buding_history_receiver_tv,buding_history_send_tv);
            // currentPage is set before moving the pager so a later reload returns to this tab.
            currentPage=1;
            viewPager.setCurrentItem(currentPage);
        }else if(v.equals(buding_history_send_tv)){
            setTextColor(buding_history_send_tv,buding_history_receiver_tv);
            currentPage=0;
            viewPager.setCurrentItem(currentPage);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrollStateChanged(int state) {
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {
            Mlog.e("historyActivity", "被滑动了");
            currentPage=position;
            switch (currentPage) {
                case 0:
                    setTextColor(buding_history_send_tv,buding_history_receiver_tv);
                    break;
                case 1:
                    setTextColor(buding_history_receiver_tv,buding_history_send_tv);
                    break;
            }
        }
    }

    private boolean isFirstEnter=true;//防止oncreate中发出一次读数据的请求

    /**
     * Each call starts a new thread that replaces sendMsg and receiverMsg with fresh lists for
     * handler to read; status 0 goes to received, 1 to sent, and any other status is dropped.
     */
    public void readDate(){
        Mlog.e("readDate","readDate");
        new Thread(){
            @Override
            public void run() {
                sendMsg = new ArrayList<Messages>();
                receiverMsg = new ArrayList<Messages>();
                ArrayList<Messages> findAll = biz.findAll();
                Mlog.e("historyActivity", "查询到的数量 = " + findAll.size());
                if(findAll != null && findAll.size() > 0){
                    for (Messages m : findAll) {
                        if (m.getStatus() == 0) {
                            //接收的
                            receiverMsg.add(m);
                        } else if(m.getStatus() == 1){
                            //发送的
                            sendMsg.add(m);
                        }
                    }
                }
                // Posted even when nothing was found, so the handler still runs and shows the
                // empty-state layouts.
                handler.sendEmptyMessage(MSG_LOAD_ALL_DATA);
            }
        }.start();
    }

    String sendName="";
    String receiverName="";

    HistoryMainAdapter sendAdapter;
    HistoryMainAdapter receiverAdapter;

    /**
     * Built with no Looper argument, so it runs messages on the thread that created the fragment,
     * which the view updates below need to be the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_ALL_DATA:
                    Mlog.e("historyActivity", "send查询到的数量 = " + sendMsg.size());
                    Mlog.e("historyActivity", "receiver查询到的数量 = " + receiverMsg.size());
                    // For each direction, a non-empty list shows the ListView and hides the empty
                    // layout; an empty list does the reverse.
                    if(receiverMsg.size()!=0){
                        buding_share_file_view_null_history_receiver.setVisibility(View.GONE);
                        receiver.setVisibility(View.VISIBLE);
                        receiverMap = new HashMap<Long, ArrayList<Messages>>();
                        // Grouping is by exact date value: records a, b, c dated 5, 5 and 9 give
                        // {5: [a, b], 9: [c]}, and the whole map goes to the adapter along with
                        // handler.
                        for (Messages m : receiverMsg) {
                            long date = m.getDate();
                            if (receiverMap.containsKey(date)) {
                                receiverMap.get(date).add(m);
                            } else {
                                ArrayList<Messages> list = new ArrayList<Messages>();
                                list.add(m);
                                receiverMap.put(date, list);
                            }
                        }
                        if(receiverMap.size()!=0){
                            receiverAdapter = new HistoryMainAdapter(MainActivity.context, receiverMap,handler);
                            receiver.setAdapter(receiverAdapter);
                        }else{//map为空，为无记录状态。
                            buding_share_file_view_null_history_receiver.setVisibility(View.VISIBLE);
                            receiver.setVisibility(View.GONE);
                        }
                    }else{//list为空，为无记录状态。
                        buding_share_file_view_null_history_receiver.setVisibility(View.VISIBLE);
                        receiver.setVisibility(View.GONE);
                    }

                    if(sendMsg.size()!=0){
                        buding_share_file_view_null_history_send.setVisibility(View.GONE);
                        send.setVisibility(View.VISIBLE);
                        sendMap = new HashMap<Long, ArrayList<Messages>>();
                        for (Messages m : sendMsg) {
                            long date = m.getDate();
                            if (sendMap.containsKey(date)) {
                                sendMap.get(date).add(m);
                            } else {
                                ArrayList<Messages> list = new ArrayList<Messages>();
                                list.add(m);
                                sendMap.put(date, list);
                            }
                        }
                        if(sendMap.size()!=0){
                            sendAdapter = new HistoryMainAdapter(MainActivity.context, sendMap,handler);
                            send.setAdapter(sendAdapter);
                        }else{//send map为空，为无记录状态。
                            buding_share_file_view_null_history_send.setVisibility(View.VISIBLE);
                            send.setVisibility(View.GONE);
                        }
                    }else{//send  list为空，为无记录状态。
                        buding_share_file_view_null_history_send.setVisibility(View.VISIBLE);
                        send.setVisibility(View.GONE);
                    }

                    // Cleared first so repeated loads keep exactly two pages, sent then received;
                    // a new pager adapter and listener replace the old ones, and currentPage is
                    // reapplied so the user stays on the same tab.
                    views.clear();
                    views.add(sendView);
                    views.add(reveiverView);
                    pagerAdapter=new HistoryViewPagerAdapter(views);
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(currentPage);
                    viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
                    break;
                case MSG_CHANGE_SEND_UI:
                    changeSendUI();//改变发出列表界面
                    break;
                case MSG_CHANGE_RECEIVE_UI:
                    changeReceiverUI();//改变接收列表界面
                    break;
                case MSG_THIS_FINISH:
                    changeCallBack.changeFragment("HOME");
                    break;
            }
        }
    };

    /**
     * Switches the sent page to its empty layout without touching sendMap or sendAdapter; reached
     * through MSG_CHANGE_SEND_UI.
     */
    public void changeSendUI(){//改变发出列表界面
        buding_share_file_view_null_history_send.setVisibility(View.VISIBLE);//改变load为空
        send.setVisibility(View.GONE);
    }

    /**
     * Same as changeSendUI for the received page, reached through MSG_CHANGE_RECEIVE_UI.
     */
    public void changeReceiverUI(){//改变接收列表界面
        buding_share_file_view_null_history_receiver.setVisibility(View.VISIBLE);//改变load为空
        receiver.setVisibility(View.GONE);
    }

    ArrayList<ArrayList<Messages>> receiverList=new ArrayList<ArrayList<Messages>>();
    ArrayList<ArrayList<Messages>> sendList=new ArrayList<ArrayList<Messages>>();
    ArrayList<Messages> receiverItem=new ArrayList<Messages>();
    ArrayList<Messages> sendItem=new ArrayList<Messages>();
    /**
     * Page roots inflated once in initView and added back to views on every load.
     */
    View sendView;
    View reveiverView;
}
