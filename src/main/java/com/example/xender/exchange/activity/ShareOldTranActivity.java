/*
 * Runs the sending side of an old-phone transfer: it reads the peer address from the launching
 * intent, builds the list of data types from FileUtil, and hands both to PhoneScoketBiz to send.
 * Progress arrives through the adapter's UpdateProgressListener callback, and status messages
 * arrive on the handler; both update the per-type entries and the overall percentage on the main
 * thread. A send-finished or exit broadcast ends the session, and isExchanging decides whether
 * leaving needs a confirmation dialog. A static field exposes the live instance to other code.
 */
package com.example.xender.exchange.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.example.xender.exchange.adapter.ShareOldDataTranAdapter;
import com.example.xender.exchange.bean.TypeInfo;
import com.example.xender.exchange.model.PhoneScoketBiz;
import com.example.xender.exchange.utils.FileUtil;
import com.example.xender.utils.Constant;
import com.example.xender.utils.Mlog;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class ShareOldTranActivity extends BaseActivity implements
		View.OnClickListener, ShareOldDataTranAdapter.UpdateProgressListener {

	private static final String tag = "ShareOldTranActivity";
	private Button btnBack;
	private TextView tvTitle;
	private ListView lvData;
	private ImageView iv_animation;
	private TextView tvPercent, tvDataSize;
	private ShareOldDataTranAdapter adapter;
	private DataTranFinishedReceiver receiver;
	private ArrayList<TypeInfo> infos;
	private SceneAnimation anim;
	/**
	 * Handled in the same switch as the Constant message codes, so its value must stay distinct
	 * from all of them.
	 */
	private final int MSG_PROGRESS = 0x20c;
	private String ipAddress;
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points at this instance, so an
	 * older screen's teardown does not wipe a newer screen's reference.
	 */
	public static ShareOldTranActivity shareOldTranActivity;
	// 标记是否在传输中
	public boolean isExchanging = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保持唤醒
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 解除锁屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(MyApplication.resourceExchange.getlayout(
				"buding_share_old_data_tran"));
		shareOldTranActivity = this;
		// 获取ip
		ipAddress = getIntent().getStringExtra("ip");
		Mlog.i(tag, "ip:" + ipAddress);
		setupView();
		addReceiver();
		// Sending starts only after the views and the receiver exist, since progress callbacks and
		// the finish broadcast both write to tvPercent and tvDataSize.
		sendFile();
	}

	/**
	 * 初始化布局
	 */
	private void setupView() {
		lvData = (ListView) findViewById(MyApplication.resourceExchange.getid(
				"buding_lv_old_data_tran"));
		// The same list instance is passed to the adapter here and to PhoneScoketBiz in sendFile,
		// and clearCacheData empties it in place.
		infos = FileUtil.getListData();
		adapter = new ShareOldDataTranAdapter(this, infos, this);
		lvData.setAdapter(adapter);
		tvTitle = (TextView) findViewById(MyApplication.resourceExchange.getid(
				"buding_top_view_title"));
		tvTitle.setText(MyApplication.resourceExchange.getstring(
				"buding_old_phone"));
		btnBack = (Button) findViewById(MyApplication.resourceExchange.getid(
				"buding_top_view_title_return"));
		btnBack.setOnClickListener(this);
		iv_animation = (ImageView) findViewById(MyApplication.resourceExchange
				.getid("buding_exchange_new_phone_signal_bg"));
		int[] pFrameRess = {
				MyApplication.resourceExchange.getdrawable(
						"buding_exchange_old_phone_trans00001"),
				MyApplication.resourceExchange.getdrawable(
						"buding_exchange_old_phone_trans00002"),
				MyApplication.resourceExchange.getdrawable(
						"buding_exchange_old_phone_trans00003"),
				MyApplication.resourceExchange.getdrawable(
						"buding_exchange_old_phone_trans00004"),
				MyApplication.resourceExchange.getdrawable(
						"buding_exchange_old_phone_trans00005"),
				MyApplication.resourceExchange.getdrawable(
						"buding_exchange_old_phone_trans00006"),
				MyApplication.resourceExchange.getdrawable(
						"buding_exchange_old_phone_trans00007") };
		anim = new SceneAnimation(iv_animation, pFrameRess, 300);
		anim.startAnim();
		tvPercent = (TextView) findViewById(MyApplication.resourceExchange.getid(
				"buding_share_phone_status"));
		tvDataSize = (TextView) findViewById(MyApplication.resourceExchange.getid(
				"buding_share_old_data_percent_tvs"));
		// Shows 0.00% and a zero amount against the adapter's total before any progress arrives.
		updateTotalPercent(0, adapter.getTotalSize());
	}

	/**
	 * 注册广播
	 */
	private void addReceiver() {
		receiver = new DataTranFinishedReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com_buding_action_data_send_finished");// 广播相关
		filter.addAction("com_buding_action_exit_exchange");// 广播相关
		// Only senders holding the app's signature permission, this app itself, are heard.
		registerReceiver(receiver, filter, "com.gfive.xender.permission.EXCHANGE", null);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Status messages carry the affected TypeInfo in msg.obj, and each of those cases
			// changes only that entry's status.
			switch (msg.what) {
			case MSG_PROGRESS:
				// Reads the fields last written by updateProgress, so several quick callbacks all
				// display the newest values.
				updateTotalPercent(currSize, totalSize);
				break;
			case Constant.MSG_SEND_FILE_START:
				Mlog.i(tag, "start");
				((TypeInfo) msg.obj).setStatue(TypeInfo.MSG_START);
				break;
			case Constant.MSG_SEND_FILE_PROGRESS:
				((TypeInfo) msg.obj).setStatue(TypeInfo.MSG_PROGRESS);
				break;
			case Constant.MSG_SEND_FILE_OK:
				Mlog.i(tag, "finish");
				((TypeInfo) msg.obj).setStatue(TypeInfo.MSG_FINISH);
				break;
			case Constant.MSG_SEND_FILE_FAIL:
				Mlog.i(tag, "fail");
				((TypeInfo) msg.obj).setStatue(TypeInfo.MSG_FAIL);
				break;
			// Contact and SMS completion is marked by type name rather than by an object in
			// msg.obj.
			case Constant.MSG_SEND_CONTACT_OK:// 联系人接收完成
				markTypeFinished(Constant.CONTACT);
				break;
			case Constant.MSG_SEND_SMS_OK:// 短信接收完成
				markTypeFinished(Constant.SMS);
				break;
			default:
				break;
			}
		}
	};

	// 将指定类型的数据标记为完成
	public void markTypeFinished(String typeName) {
		// Every entry whose typeStr equals typeName is marked, so duplicates all finish. A null or
		// empty list does nothing, and typeName must not be null.
		if (infos != null && infos.size() > 0) {
			for (TypeInfo type : infos) {
				if (typeName.equals(type.typeStr)) {
					type.setStatue(TypeInfo.MSG_FINISH);
				}
			}
		} else {
			return;
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == MyApplication.resourceExchange.getid(
				"buding_top_view_title_return")) {
			// The back button clears cached data and finishes directly, without the confirmation
			// that exitActivity shows while a transfer runs.
			clearCacheData();
			this.finish();
		}
	}

	public void stopAnim() {
		anim.stopAnim(3);
	}

	public void updateTotalPercent(long currSize, long totalSize) {
		double percent = 0;
		// Guards an empty selection: with totalSize 0 the screen shows 0.00%. Example: 512 of 2048
		// bytes gives 51200.0 / 2048 = 25.00%.
		if (totalSize != 0) {
			percent = (currSize * 100.0) / totalSize;
		}
		tvPercent.setText(String.format("%.2f", percent) + "%");
		tvDataSize.setText(getString(MyApplication.resourceExchange.getstring(
				"buding_exchange_new_show_data_send"), Formatter
				.formatFileSize(this, currSize), Formatter.formatFileSize(this,
				totalSize)));
	}

	/**
	 * 发送文件
	 */
	private void sendFile() {
		// Resets the progress read by the MSG_PROGRESS case and marks the transfer active. Leaving
		// then asks for confirmation until a finish or exit broadcast arrives.
		currSize = 0;
		setExchanging(true);
		PhoneScoketBiz biz = new PhoneScoketBiz();
		biz.doSendType(ipAddress, infos);
	}

	private long currSize = 0;
	private long totalSize = 0;

	@Override
	public void updateProgress(long currSize, long totalSize) {
		// Stores the values and posts MSG_PROGRESS, so the views are updated from the handler,
		// which was created with this activity on the main thread.
		this.currSize = currSize;
		this.totalSize = totalSize;
		handler.sendEmptyMessage(MSG_PROGRESS);
	}

	class DataTranFinishedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// When sending is done, the screen shows 100% and the success text. isExchanging
				// is cleared before exitActivity so that the screen finishes without a dialog.
				if ("com_buding_action_data_send_finished".equals(intent.getAction())) {
					Mlog.e(tag, "已收到全部发送完成的广播");
					stopAnim();
					tvPercent.setText("100%");
					tvDataSize
							.setText(getString(MyApplication.resourceExchange
									.getstring("buding_send_all_success")));

					setExchanging(false);
					exitActivity();
					Mlog.i(tag, "数据发送完成2");
				} else if ("com_buding_action_exit_exchange".equals(intent.getAction())) {
					// An exit request also clears isExchanging first, so the screen closes at once
					// instead of asking.
					setExchanging(false);
					exitActivity();
				}
			}
		}
	}

	private void setExchanging(boolean isExchange) {
		this.isExchanging = isExchange;
	}

	private void exitActivity() {
		// While a transfer runs, leaving waits for the user to confirm in a dialog; otherwise it
		// cleans up and finishes straight away. Both paths clear cached data and stop the
		// animation before finish.
		if (isExchanging) {
			final MyDialog dialog = new MyDialog(
					ShareOldTranActivity.this,
					getString(MyApplication.resourceExchange.getstring(
							"buding_exchange_tran_exit_msg")));
			dialog.setYesLinstener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					clearCacheData();
					stopAnim();
					finish();
				}
			});
			dialog.show();
		} else {
			clearCacheData();
			stopAnim();
			finish();
		}
	}

	/**
	 * 退出界面的时候清除缓存数据
	 */
	private void clearCacheData() {
		infos.clear();
		// Constant.receive_data is shared static state, so this empties it for every other screen
		// that reads it.
		Constant.receive_data.clear();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration made in addReceiver during onCreate.
		unregisterReceiver(receiver);
		if (shareOldTranActivity == this) {
			shareOldTranActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}
}
