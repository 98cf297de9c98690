/*
 * Shows the transfer queue. Each Messages row has a type icon, a name, progress text and bar, and
 * a cancel button. Rows refresh in two ways: getView binds a whole row, and each row's ViewHolder
 * listens for its message's changes and redraws its own views through its Handler. A row leaves
 * the list when progress reaches 100 percent, or when bytes have been counted and the status is
 * neither 1 nor 2. Cancel sends a "cancel_translate_" command with the message's join date over a
 * socket, and sendListener removes that message on success.
 */
package com.example.xender.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.Messages;
import com.example.xender.exchange.utils.ExShareFileUtil;
import com.example.xender.model.CommandSendListener;
import com.example.xender.model.HandlerManager;
import com.example.xender.model.ShareBiz;
import com.example.xender.model.SocketBiz;
import com.example.xender.utils.Constant;
import com.example.xender.utils.Mlog;
import com.example.xender.utils.ResourceExchange;

import java.util.List;

public class TranslateAdapter extends BaseAdapter {
	
	private Activity activity;
	private LayoutInflater inflater;
	private List<Messages> list_translate;
	private ResourceExchange resourceEx;
	

	public TranslateAdapter(Activity activity,List<Messages> list_translate) {
		super();
		this.activity = activity;
		this.list_translate = list_translate;
		this.inflater = LayoutInflater.from(activity);
		this.resourceEx=MyApplication.resourceExchange;
	}

	@Override
	public int getCount() {
		return list_translate.size();
	}

	@Override
	public Object getItem(int position) {
		return list_translate.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Any message sent here only triggers notifyDataSetChanged, so code on another thread can ask
	 * for a refresh that runs on the looper of the thread that built the adapter.
	 */
	private Handler handler=new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			TranslateAdapter.this.notifyDataSetChanged();
			
		};
	};

	/**
	 * Drops a row once the layout under way is over: getView runs inside it, and the list must not
	 * shrink under the positions still to be laid out.
	 */
	private void removeAfterLayout(final Messages message) {
		// Posting defers the removal to the same handler's queue, so it runs after the current
		// layout pass has finished.
		handler.post(new Runnable() {
			@Override
			public void run() {
				list_translate.remove(message);
				TranslateAdapter.this.notifyDataSetChanged();
			}
		});
	}
        
        //取消任务，则回调
	CommandSendListener sendListener=new CommandSendListener() {
		
		// Only a successful "cancel_translate_" command acts. The suffix is parsed as a join time,
		// so "cancel_translate_1024" gives 1024, and the listed message with that join date is
		// removed here, in HandlerManager's send list and in its temp list. The block locks on the
		// activity, so it cannot run alongside other code that synchronizes on that same activity.
		@Override
		public void sendCallBack(String command, boolean isSuccess) {
			
			Mlog.e("sendCallBack", "cmd:"+command+";isSuccess:"+isSuccess);
			
			// 移除任务
			synchronized (activity) {
				
				if (command.startsWith("cancel_translate_")&& isSuccess) {
					
					long cancelJoinTime = Long.parseLong(command.replace("cancel_translate_", ""));
					try {
						for (Messages msgConfrim : list_translate) {
							
							if (msgConfrim.getJoinDate() == cancelJoinTime) {
								try {
									// Each HandlerManager removal is guarded on its own, so a
									// failure in one still lets the other removal and the local
									// removal run.
									HandlerManager.getHandlerManager().getSendMsgs().remove(msgConfrim);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								try {
									HandlerManager.getHandlerManager().getTempMsgs().remove(msgConfrim);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								Mlog.e( "adapter", "移除:"+msgConfrim.getName());
								list_translate.remove(msgConfrim);
								// The list changed on this callback's thread, so the refresh is
								// handed to the handler to run notifyDataSetChanged on its looper.
								handler.sendEmptyMessage(0);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure during the scan still triggers a refresh, so the view shows
						// whatever was already removed.
						handler.sendEmptyMessage(0);
					}
				}
			}
		
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(resourceEx.getlayout("buding_translate_listview_item"), null);
			holder.buding_main_homepage_transfer_img=(ImageView) convertView.findViewById(resourceEx.getid("buding_main_homepage_transfer_img"));
			holder.buding_trans_cancel=(Button) convertView.findViewById(resourceEx.getid("buding_trans_cancel"));
			holder.buding_trans_transfer_proBar=(ProgressBar) convertView.findViewById(resourceEx.getid("buding_trans_transfer_proBar"));
			holder.buding_trans_progress_tv=(TextView) convertView.findViewById(resourceEx.getid("buding_trans_progress_tv"));
			holder.buding_trans_name=(TextView) convertView.findViewById(resourceEx.getid("buding_trans_name"));
			holder.buding_trans_loading=(TextView) convertView.findViewById(resourceEx.getid("buding_trans_loading"));
			holder.buding_trans_unloading=(LinearLayout) convertView.findViewById(resourceEx.getid("buding_trans_unloading"));
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
	    // The position must lie inside list_translate; from here on the row binds to this message.
	    final Messages message=list_translate.get(position);
	    // The holder listens for this message's changes and updates its own views without a full
	    // refresh. A reused row stops listening to the message it showed before.
	    if (holder.message != null) {
	    	// Without this step, changes to the old message would redraw this reused row with
	    	// another message's data.
	    	holder.message.removeChangeListenner(holder);
	    }
	    holder.message = message;
	    message.addChangeListenner(holder);
	    
	    String type=message.getType();
	    Mlog.e("getView", "传输列表");
	    Mlog.e("getView", "type="+type);
		// The type chooses the icon. App rows use the message's own icon and fall back to the
		// unknown icon when it is null. Music, video and picture rows use fixed drawables, and any
		// other type gets the unknown icon.
		if(ExShareFileUtil.app.equals(type)) {
			Drawable drawable = message.getAppIcon();
			if(drawable != null) {
				holder.buding_main_homepage_transfer_img.setImageDrawable(drawable);
			}else {
				holder.buding_main_homepage_transfer_img.setImageResource(MyApplication.resourceExchange.getdrawable("buding_sort_unknow"));
			}
		}else if(ExShareFileUtil.music.equals(type)){
			holder.buding_main_homepage_transfer_img.setImageResource(MyApplication.resourceExchange.getdrawable("buding_sort_music_item"));
		}else if(ExShareFileUtil.video.equals(type)){
			holder.buding_main_homepage_transfer_img.setImageResource(MyApplication.resourceExchange.getdrawable("buding_sort_video_item"));
		}else if(ExShareFileUtil.pic.equals(type)){
			holder.buding_main_homepage_transfer_img.setImageResource(MyApplication.resourceExchange.getdrawable("buding_sort_photo_item"));
		}else {
			holder.buding_main_homepage_transfer_img.setImageResource(MyApplication.resourceExchange.getdrawable("buding_sort_unknow"));
		}
		holder.buding_trans_name.setText(message.getName());
		long currSize=message.getCurrSize();
		// When no bytes have been transferred yet, the loading text shows instead of the progress
		// block.
		if(currSize==0){
			holder.buding_trans_loading.setVisibility(View.VISIBLE);
			holder.buding_trans_unloading.setVisibility(View.GONE);
		}else{
			holder.buding_trans_loading.setVisibility(View.GONE);
			holder.buding_trans_unloading.setVisibility(View.VISIBLE);
			long size=message.getSize();
			// The percent is computed in float and truncated. For example, 512 of 2048 bytes gives
			// 25, and 2047 of 2048 gives 99.
			int percent=(int) (currSize*1.0f/size*100);
            Mlog.e("更新进度", "百分比:"+percent);
            // Status 1 or 2 shows the real byte counts. Any other status with bytes counted resets
            // the display and schedules the row's removal.
            if(message.getMsgStatus()==1 
            		||message.getMsgStatus()==2){
				String currProgress=Formatter.formatFileSize(activity, currSize);
				String totalSize=Formatter.formatFileSize(activity, size);
				holder.buding_trans_progress_tv.setText(currProgress+"/"+totalSize);
				holder.buding_trans_transfer_proBar.setProgress(percent);
				// A finished transfer is removed only after this layout pass, through
				// removeAfterLayout.
				if(percent==100){
					removeAfterLayout(message);
				}
			}else{
				holder.buding_trans_progress_tv.setText("0.0B/0.0B");
				holder.buding_trans_transfer_proBar.setProgress(0);
				removeAfterLayout(message);
			}
		
		}
		
	 
		
		 // The listener is replaced on each bind, so the button always cancels the message the row
		 // shows now.
		 holder.buding_trans_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Mlog.e( "adapter", "移除:"+message.getName());
					// Marks the message as clicked; the holder's handler checks this flag and
					// refreshes the whole list on the message's next change. The cancel command
					// carries the join date, which sendCallBack later matches to find the message.
					message.setClick(true);

					//发送取消传输命令
					new SocketBiz().doSendString(new ShareBiz().getIp(), "cancel_translate_"+message.getJoinDate(),sendListener);
				}
			});
		return convertView;
	}

	/**
	 * Each holder is also a change listener, bound to one message at a time through the message
	 * field.
	 */
	class  ViewHolder implements Messages.OnChangeListenner{
		public ImageView buding_main_homepage_transfer_img;
		public Button buding_trans_cancel;
		public ProgressBar buding_trans_transfer_proBar;
		public TextView buding_trans_progress_tv;
		public TextView buding_trans_name;
		public TextView buding_trans_loading;
		public LinearLayout buding_trans_unloading;
		/** The message this row shows now. */
		public Messages message;
         /**
          * This per-holder Handler receives the changed message and redraws only this row,
          * following the same rules as getView. The one difference is that finished messages, and
          * messages whose status is neither 1 nor 2, are removed from the list at once rather than
          * after layout.
          */
         private  Handler handler=new Handler() {
        	 
        	 public void handleMessage(android.os.Message msg) {
				Messages message=(Messages) msg.obj;
				// A clicked message first gets a full list refresh, then still falls through to
				// the row update below.
				if(message.isClick()){
                    TranslateAdapter.this.notifyDataSetChanged();
				}
				long currSize=message.getCurrSize();
				if(currSize==0){
					buding_trans_loading.setVisibility(View.VISIBLE);
					buding_trans_unloading.setVisibility(View.GONE);
				}else {
					   
					buding_trans_loading.setVisibility(View.GONE);
					buding_trans_unloading.setVisibility(View.VISIBLE);
					
					long size=message.getSize();
					int percent=(int) (currSize*1.0f/size*100);
		            
					if(message.getMsgStatus()==1 
		            		||message.getMsgStatus()==2){
		            	String currProgress=Formatter.formatFileSize(activity, currSize);
						String totalSize=Formatter.formatFileSize(activity, size);
						buding_trans_progress_tv.setText(currProgress+"/"+totalSize);
						buding_trans_transfer_proBar.setProgress(percent);
						if(percent==100){
							list_translate.remove(message);
							TranslateAdapter.this.notifyDataSetChanged();
						}
					}else{
						buding_trans_progress_tv.setText("0.0B/0.0B");
						buding_trans_transfer_proBar.setProgress(0);
						list_translate.remove(message);
						TranslateAdapter.this.notifyDataSetChanged();
					}
				}
				
			};
		};
		@Override
		public void onChange(long oldid, Messages message) {
			
			// Routing through the handler moves the view updates onto the handler's looper,
			// whatever thread calls onChange.
			Message msg=handler.obtainMessage();
			msg.obj=message;
			handler.sendMessage(msg);
		}
	}
}
