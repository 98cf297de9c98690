/*
 * Shows the file transfer history on two swipeable pages, one for sent files and one for received
 * files. onCreate wires the tab headers and back button, then inflates both page layouts. readDate
 * then loads every stored message on a background thread, splits them by status and posts
 * MSG_LOAD_ALL_DATA. On the main thread the handler groups each list by date, attaches an adapter
 * or shows the empty placeholder, and only then builds the pager. Tab clicks and page swipes both
 * update currentPage and the header highlight, and the handler is also handed to each
 * HistoryMainAdapter.
 */
package com.example.xender.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.xender.activity.base.BaseActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.adapter.HistoryMainAdapter;
import com.example.xender.adapter.HistoryViewPagerAdapter;
import com.example.xender.bean.Messages;
import com.example.xender.db.MessageBiz;
import com.example.xender.utils.Mlog;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener {

	private ListView receiver;
	private ListView send;
	private Button back;
	private ImageView buding_history_receiver_iv,buding_history_send_iv ;
	private TextView buding_history_receiver_tv,buding_history_send_tv;
	private RelativeLayout buding_share_file_view_null_history_receiver;
	private RelativeLayout buding_share_file_view_null_history_send;
	
	private ViewPager viewPager;
	private ArrayList<View> views;
	/**
	 * Index of the visible page; starting at 0 (INDEX_SEND) matches the send tab that init
	 * highlights first.
	 */
	int currentPage = 0 ;
	
	/**
	 * These indices must match the order that views are added to the pager: sendView first, then
	 * reveiverView.
	 */
	private static final int INDEX_SEND = 0 ;
	private static final int INDEX_RECEIVER = 1 ;
	
	String sendName = "";
	String receiverName = "" ;

	/**
	 * Each key is a Messages.getDate value, mapped to every message that has exactly that value.
	 */
	private HashMap<Long,ArrayList<Messages>> sendMap ;
	private HashMap<Long, ArrayList<Messages>> receiverMap ;
	
	HistoryMainAdapter receiverAdapter;
	HistoryMainAdapter sendAdapter;
	
	private HistoryViewPagerAdapter pagerAdapter ;

	private MessageBiz biz ;

	/**
	 * Filled by readDate's thread and read by the handler only after MSG_LOAD_ALL_DATA arrives, so
	 * both are null before that.
	 */
	private ArrayList<Messages> sendMsg ;
	private ArrayList<Messages> receiverMsg ;
	
	ArrayList<ArrayList<Messages>> receiverList = new ArrayList<ArrayList<Messages>>() ;
	ArrayList<ArrayList<Messages>> sendList = new ArrayList<ArrayList<Messages>>() ;
	
	ArrayList<Messages> receiverItem = new ArrayList<Messages>() ;
	ArrayList<Messages> sendItem = new ArrayList<Messages>() ;
	
	View reveiverView ;
	View sendView ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MyApplication.resourceExchange.getlayout("buding_history_activity"));
		// init needs the content view set, and initView must run before readDate because the load
		// handler uses the page lists and placeholders.
		init();
		initView();
		readDate() ;
	}


	/**
	 * readDate posts only MSG_LOAD_ALL_DATA; the finish and change-UI codes are never posted from
	 * this class.
	 */
	public static final int MSG_LOAD_ALL_DATA = 1001;
	public static final int MSG_CHANGE_SEND_UI = 1002;
	public static final int MSG_CHANGE_RECEIVE_UI = 1003;
	public static final int MSG_THIS_FINISH = 1004 ;

	/**
	 * A Handler made without a Looper binds to the constructing thread, here the main thread, so
	 * every view change below runs on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_THIS_FINISH :
				finish();
				break ;
			case MSG_LOAD_ALL_DATA:
				Mlog.e("historyActivity", "send查询到的数量 = " + sendMsg.size());
				Mlog.e("historyActivity", "receiver查询到的数量 = " + receiverMsg.size());
				//加载收到的文件的数据
				if (receiverMsg.size()!=0) {
					buding_share_file_view_null_history_receiver.setVisibility(View.GONE);
					receiver.setVisibility(View.VISIBLE);
					receiverMap = new HashMap<Long, ArrayList<Messages>>() ;
					Long time ;
					// Groups by date, so messages a, b, c with dates 5, 5 and 9 become {5: [a, b],
					// 9: [c]}.
					for (Messages msgReceiver : receiverMsg) {
						time = msgReceiver.getDate() ;
						if (receiverMap.containsKey(time)) {
							ArrayList<Messages> list = receiverMap.get(time) ;
							list.add(msgReceiver) ;
						}else {
							ArrayList<Messages> list_ex = new ArrayList<Messages>() ;
							list_ex.add(msgReceiver) ;
							receiverMap.put(time, list_ex) ;
						}
					}
					if(receiverMap!=null&&receiverMap.size()!=0){
						// The adapter gets MainActivity.context rather than this activity,
						// together with the handler.
						receiverAdapter = new HistoryMainAdapter(MainActivity.context, receiverMap,handler) ;
						receiver.setAdapter(receiverAdapter);
					}else{
						buding_share_file_view_null_history_receiver.setVisibility(View.VISIBLE);
						receiver.setVisibility(View.GONE);
					}

				}else {
					buding_share_file_view_null_history_receiver.setVisibility(View.VISIBLE);
					receiver.setVisibility(View.GONE);
				}
				// The sent list goes through the same path: hide the placeholder, group by date,
				// then attach the adapter.
				if (sendMsg.size()!=0) {
					buding_share_file_view_null_history_send.setVisibility(View.GONE);
					send.setVisibility(View.VISIBLE);
					sendMap = new HashMap<Long, ArrayList<Messages>>() ;
					Long date ;
					for (Messages msgSend : sendMsg) {
						date = msgSend.getDate() ;
						if (sendMap.containsKey(date)) {
							ArrayList<Messages> list = sendMap.get(date) ;
							list.add(msgSend) ;
						}else {
							ArrayList<Messages> list_sd = new ArrayList<Messages>() ;
							list_sd.add(msgSend) ;
							sendMap.put(date, list_sd) ;
						}
					}
					
					if (sendMap!=null&&sendMap.size()!=0) {
						sendAdapter = new HistoryMainAdapter(MainActivity.context, sendMap,handler) ;
						send.setAdapter(sendAdapter);
					}else{
						buding_share_file_view_null_history_send.setVisibility(View.VISIBLE);
						send.setVisibility(View.GONE);
					}

				}else {
					buding_share_file_view_null_history_send.setVisibility(View.VISIBLE);
					send.setVisibility(View.GONE);
				}
				// Add order sets the page positions, so sendView is page 0 and reveiverView is
				// page 1, matching the INDEX constants.
				views.add(sendView) ;
				views.add(reveiverView) ;
				pagerAdapter = new HistoryViewPagerAdapter(views) ;
				viewPager.setAdapter(pagerAdapter);
				// Reapplies currentPage, so a tab clicked before loading finished is kept.
				viewPager.setCurrentItem(currentPage);
				// The swipe listener is attached only once the pager has its adapter.
				viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
				break;
				
			case MSG_CHANGE_SEND_UI : 
				changeSendUI() ;
				break ;
			case MSG_CHANGE_RECEIVE_UI :
				changeReceiverUI() ;
				break ;
			}
		};
	};



	private void init() {
		buding_history_receiver_tv = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_history_receiver_tv"));
		buding_history_receiver_tv.setOnClickListener(this);

		buding_history_send_tv = (TextView) findViewById(MyApplication.resourceExchange.getid("buding_history_send_tv"));
		buding_history_send_tv.setOnClickListener(this);
		// The send tab starts highlighted because currentPage starts at INDEX_SEND.
		setTextColor(buding_history_send_tv, buding_history_receiver_tv) ;


		buding_history_receiver_iv = (ImageView) findViewById(MyApplication.resourceExchange.getid("buding_history_receiver_iv"));
		buding_history_send_iv = (ImageView) findViewById(MyApplication.resourceExchange.getid("buding_history_send_iv"));
		setHidIV(buding_history_send_iv, buding_history_receiver_iv) ;
		
		back = (Button) findViewById(MyApplication.resourceExchange.getid("buding_history_btn_return"));
		back.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(MyApplication.resourceExchange.getid("buding_history_viewpager"));
		
		// readDate's background thread queries this MessageBiz.
		biz = new MessageBiz(HistoryActivity.this) ; 
	}

	

	private void initView() {
		views = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		// Page views are inflated without a parent; HistoryViewPagerAdapter receives them later
		// through views.
		sendView = inflater.inflate(MyApplication.resourceExchange.getlayout("buding_history_main_listview_activity"), null);
		send = (ListView) sendView.findViewById(MyApplication.resourceExchange.getid("buding_history_main_lv_send"));

		reveiverView = inflater.inflate(MyApplication.resourceExchange.getlayout("buding_history_main_listview_receiver"), null);
		receiver = (ListView) reveiverView.findViewById(MyApplication.resourceExchange.getid("buding_history_main_lv_receiver"));

		// The empty-state layouts belong to the page layouts, so they are looked up on the page
		// views rather than the activity.
		buding_share_file_view_null_history_receiver = (RelativeLayout) reveiverView.findViewById(MyApplication.resourceExchange.getid("buding_share_file_view_null_history_receiver"));
		buding_share_file_view_null_history_send = (RelativeLayout) sendView.findViewById(MyApplication.resourceExchange.getid("buding_share_file_view_null_history_send"));

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}


	@Override
	public void onClick(View v) {
		// Each branch updates the header highlight and currentPage together, then moves the pager
		// so both stay in sync.
		if (v.equals(back)) {
			finish();
		}else if (v.equals(buding_history_receiver_tv)) {
			setTextColor(buding_history_receiver_tv, buding_history_send_tv) ;
			setHidIV(buding_history_receiver_iv, buding_history_send_iv) ;
			currentPage = INDEX_RECEIVER ;
			viewPager.setCurrentItem(currentPage);
		}else if (v.equals(buding_history_send_tv)) {
			setTextColor(buding_history_send_tv,buding_history_receiver_tv) ;
			setHidIV(buding_history_send_iv, buding_history_receiver_iv) ;
			currentPage = INDEX_SEND ;
			viewPager.setCurrentItem(currentPage);
			
		}

	}

	/**
	 * Keeps the tab highlight in line with swipes; a position other than the two indices only
	 * updates currentPage.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			Mlog.e("historyActivity", "被滑动了");
			currentPage = position;
			switch (position) {
			case INDEX_SEND:
				setTextColor(buding_history_send_tv, buding_history_receiver_tv) ;
				setHidIV(buding_history_send_iv, buding_history_receiver_iv) ;
				break;
			case INDEX_RECEIVER:
				setTextColor(buding_history_receiver_tv, buding_history_send_tv) ;
				setHidIV(buding_history_receiver_iv, buding_history_send_iv) ;
				break;
			}
		}

	}
	
	//加载数据

	
	public void readDate() {
		// Runs the query off the main thread and passes the result back through the handler.
		new Thread() {
			public void run() {
				// Fresh lists are made on each run, so a second load does not keep earlier
				// results.
				sendMsg = new ArrayList<Messages>() ;
				receiverMsg = new ArrayList<Messages>() ;

				ArrayList<Messages> msgs = biz.findAll();
				Mlog.e("historyActivity", "查询到的数量 = " + msgs.size());
				if (msgs != null && msgs.size() > 0) {
					for (Messages msg : msgs) {
						// Status 0 marks a received file and status 1 a sent file; messages with
						// any other status appear on neither page.
						if (msg.getStatus() == 0) {
							receiverMsg.add(msg) ;
						}else if (msg.getStatus() == 1) {
							sendMsg.add(msg) ;
						}
					}
				}
				// Posted even when nothing was found, so the handler can still show both empty
				// placeholders and build the pager.
				handler.sendEmptyMessage(MSG_LOAD_ALL_DATA);
			}
		}.start();
	}

	//设定字体颜色
	private void setTextColor(TextView tv,TextView tv2){
		// The first view gets the highlight color and the second the normal color; callers pass
		// the selected tab first.
		tv.setTextColor(getResources().getColor(MyApplication.resourceExchange.getcolor("buding_history_one_line")));
		tv2.setTextColor(getResources().getColor(MyApplication.resourceExchange.getcolor("buding_history_receiver_tv")));
	}
	//设定图片
	private void setHidIV(ImageView iv,ImageView iv2){
		// Shows the first indicator and hides the second, so only the selected tab's marker is
		// visible.
		iv.setVisibility(View.VISIBLE);
		iv2.setVisibility(View.GONE);
	}

	
	/**
	 * Swaps the sent page to its empty placeholder when MSG_CHANGE_SEND_UI is handled.
	 */
	public void changeSendUI() {
		buding_share_file_view_null_history_send.setVisibility(View.VISIBLE) ;
		send.setVisibility(View.GONE) ;
	}
	/**
	 * Does the same for the received page when MSG_CHANGE_RECEIVE_UI is handled.
	 */
	public void changeReceiverUI() {
		buding_share_file_view_null_history_receiver.setVisibility(View.VISIBLE) ;
		receiver.setVisibility(View.GONE) ;
	}
	
}
