/*
 * Lists the phone's music from the shared PhoneData and drives a small player bar that talks to
 * MusicService through a bound AIDL interface. Construction inflates the layout and binds the
 * service, but the list and controls are wired only when PhoneData already reports the music
 * loaded; otherwise nothing is wired until initView is called. A tap on a row either toggles its
 * selection while SortHomeFragment's static isChooes flag is set, or opens a three-action dialog
 * to send the track, start multi-select, or play it. Playing starts the service with the track
 * path in the shared intent, after which updateThread polls iPlayer every second to move the seek
 * bar. The pause, next, previous and share buttons all act on currentPosition and iPlayer.
 */
package com.example.xender.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import app.android.elfplayer.IServicePlayer;

import com.example.xender.activity.MainSortActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.adapter.MusicAdapter;
import com.example.xender.bean.MusicInfo;
import com.example.xender.bean.PhoneData;
import com.example.xender.dialog.BottonDialog;
import com.example.xender.fragment.MainHomeFragment;
import com.example.xender.fragment.SortHomeFragment;
import com.example.xender.service.MusicService;
import com.example.xender.utils.Mlog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class MusicView extends LinearLayout {

    private View rootView;
    private LayoutInflater mInflater;
    private ListView musicViewList;
    private Activity activity;
    /**
     * Taken from PhoneData in initView and passed to the adapter; it stays null until initView
     * runs, which is why cancelAllResource checks it.
     */
    private ArrayList<MusicInfo> musicList;
    public MusicAdapter musicAdapter;
    private RelativeLayout null_music;

    private SeekBar buding_sort_mus_status;
    private ImageView buding_sort_mus_pause;
    private ImageView buding_sort_mus_pre;
    private ImageView buding_sort_mus_share;
    private ImageView buding_sort_mus_next;
    private MyTextView buding_sort_mus_name_isplay;
    private MyTextView buding_sort_mus_peo_isplay;
    private MyTextView buding_sort_mus_time_isplay;
    private RelativeLayout buding_sort_mus_isplay;
    private PhoneData phoneData;
    private SortHomeFragment sortHomeFragment;
    private ImageView buding_sort_mus_select;
    /**
     * Rebuilt on every tap made outside selection mode; the listeners below dismiss whichever
     * instance the field holds at the time they run.
     */
    BottonDialog dialog;

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException.
     */
    public MusicView(Context context) {
        super(context);
        this.activity = (Activity) context;
        init();
        if (phoneData.isMusicLoaded()) {
            initView();
        }
    }

    public MusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (Activity) context;
        init();
        if (phoneData.isMusicLoaded()) {
            initView();
        }

    }

    /**
     * Binding here, before any play, gives onServiceConnected time to fill iPlayer before the
     * controls need it. The binding goes through the application context, so it is not tied to
     * this view's activity, and unbindMusicService releases it through that same context.
     */
    private void init() {
        phoneData = MyApplication.getInstance().getPhoneData();
        mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = mInflater.inflate(MyApplication.resourceExchange
                .getlayout("buding_share_file_view_music"), this);
        sortHomeFragment = SortHomeFragment.getInstance();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // This one intent serves both the binding below and every later startService call, each of
        // which adds a path extra to it.
        intent = new Intent(MainSortActivity.mainSortActivity,
                MusicService.class);
        Mlog.e("musicView", "bindservice被启动了");
        MainSortActivity.mainSortActivity.getApplicationContext().bindService(
                intent, conn, Context.BIND_AUTO_CREATE);
    }



    /**
     * Public so it can run after a late music scan; it reads whatever list PhoneData holds at that
     * moment, and each call builds a new adapter and sets every listener again.
     */
    public void initView() {

        Mlog.e("MusicView", "initView初始化");
        LinearLayout scanProgress = (LinearLayout) rootView
                .findViewById(MyApplication.resourceExchange
                        .getid("buding_music_sccaning_progress"));
        scanProgress.setVisibility(View.GONE);
        musicList = phoneData.getMusicList();
        musicViewList = (ListView) rootView.findViewById(MyApplication.resourceExchange.getid("buding_music_lvScanning"));
        musicAdapter = new MusicAdapter(activity,
                musicList);
        musicViewList.setAdapter(musicAdapter);
        null_music = (RelativeLayout) rootView.findViewById(MyApplication.resourceExchange
                .getid("buding_null_music"));
        buding_sort_mus_isplay = (RelativeLayout) rootView.findViewById(MyApplication.resourceExchange
                .getid("buding_sort_mus_isplay"));
        // The player bar is shown only when there is music for it to play.
        buding_sort_mus_isplay.setVisibility(musicAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        // The line under the player bar stays hidden until a track is played from the dialog, and
        // is hidden again when the dialog's multi-select action runs.
        buding_jiangyou_line = rootView.findViewById(MyApplication.resourceExchange
                .getid("buding_jiangyou_line"));
        buding_jiangyou_line.setVisibility(View.GONE);
        buding_sort_mus_name_isplay = (MyTextView) rootView.findViewById(MyApplication.resourceExchange
                .getid("buding_sort_mus_name_isplay"));
        buding_sort_mus_name_isplay.setText("");
        buding_sort_mus_peo_isplay = (MyTextView) rootView.findViewById(MyApplication.resourceExchange
                .getid("buding_sort_mus_peo_isplay"));
        buding_sort_mus_peo_isplay.setText("");
        buding_sort_mus_time_isplay = (MyTextView) rootView.findViewById(MyApplication.resourceExchange
                .getid("buding_sort_mus_time_isplay"));
        buding_sort_mus_time_isplay.setText("");
        buding_sort_mus_pre = (ImageView) rootView.findViewById(MyApplication.resourceExchange
                .getid("buding_sort_mus_pre"));
        buding_sort_mus_pause = (ImageView) rootView.findViewById(MyApplication.resourceExchange
                .getid("buding_sort_mus_pause"));
        buding_sort_mus_share = (ImageView) rootView.findViewById(MyApplication.resourceExchange
                .getid("buding_sort_mus_share"));
        buding_sort_mus_next = (ImageView) rootView.findViewById(MyApplication.resourceExchange
                .getid("buding_sort_mus_next"));
        buding_sort_mus_status = (SeekBar) rootView.findViewById(MyApplication.resourceExchange
                .getid("buding_sort_mus_status"));
        // Called only after the adapter is set, so the count reflects the list just loaded.
        setEmptyView(musicAdapter.getCount() == 0);


        musicViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                // mi and tappedPosition keep the tapped row for the dialog listeners, which run
                // later. A newer tap overwrites them.
                mi = (MusicInfo) musicAdapter.getItem(position);
                tappedPosition = position;
                // In selection mode a tap only flips the row's flag and reports it to
                // SortHomeFragment, which holds the selection for the whole screen; no dialog is
                // shown.
                if (SortHomeFragment.isChooes) {
                    //控制整个fragment
                    mi.setSelect(!mi.isSelect);
                    sortHomeFragment.setSelectState(mi);
                    musicAdapter.notifyDataSetChanged();
                } else {
                    dialog = new BottonDialog(activity);
                    // Play action: makes the tapped row the current track for next, previous and
                    // share, fills the player bar, then hands the path to the service.
                    dialog.setThreeLinstener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            currentPosition = tappedPosition;
                            buding_jiangyou_line.setVisibility(View.VISIBLE);
                            buding_sort_mus_name_isplay.setText(mi.fullName);
                            buding_sort_mus_peo_isplay.setText(mi.getMusicSinger());
                            // The duration text is parsed as milliseconds and formatted in GMT so
                            // no zone offset is added; for example 215000 becomes 03:35. Only
                            // minutes within the hour and seconds are printed, and Integer.valueOf
                            // throws NumberFormatException if the text is not a whole number.
                            SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
                            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                            String new_during = formatter.format(Integer.valueOf(mi.getDuring()));
                            buding_sort_mus_time_isplay.setText(new_during);
                            dialog.dismiss();
                            // putExtra replaces the previous path, so the intent carries only the
                            // track now being started.
                            intent.putExtra("path", mi.getPath());
                            MainSortActivity.mainSortActivity.startService(intent);
                            // Set so that the next tap on the pause button pauses rather than
                            // plays.
                            isPlaying = true;
                            // Starts the seek-bar refresh loop; later posts replace earlier ones
                            // inside updateThread.
                            handler.post(updateThread);
                        }
                    });
                    // Send action: passes the track to MainHomeFragment and records it there when
                    // that static instance exists; otherwise the dialog just closes.
                    dialog.setOneLinstener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (MainHomeFragment.mainHomeFragment != null) {
                                MainHomeFragment.mainHomeFragment.sendOneData(mi);
                                MainHomeFragment.info = mi;
                            }
                            dialog.dismiss();
                        }
                    });
                    // Multi-select action: turns on the shared selection flag with this row
                    // already selected, then has SortHomeFragment refresh all its adapters so
                    // every list redraws in selection mode.
                    dialog.setTwoLinstener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            buding_jiangyou_line.setVisibility(View.GONE);
                            SortHomeFragment.isChooes = true;
                            mi.setSelect(true);
                            sortHomeFragment.setSelectState(mi);
                            sortHomeFragment.notifyAllAdapter();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
        setOnClickMusic();
    }

    /**
     * Wires the player-bar buttons and seek bar; they read currentPosition, isPlaying and iPlayer,
     * which the list's play action and the service connection set.
     */
    private void setOnClickMusic() {
        //播放暂停
        buding_sort_mus_pause
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.i("yao", "imageButtonPlay -> onClick");
                        // isPlaying reflects what this view last asked for, not a state read back
                        // from the service, and the button's icon is flipped to match.
                        if (!isPlaying) {
                            try {
                                iPlayer.play();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }//service的方法
                            buding_sort_mus_pause.setBackgroundResource(
                                    MyApplication.resourceExchange
                                            .getdrawable("buding_music_pause_music"));
                            //开始播放
                            isPlaying = true;

                        } else {
                            try {
                                iPlayer.pause();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }//service的方法
                            buding_sort_mus_pause
                                    .setBackgroundResource(MyApplication.resourceExchange
                                            .getdrawable("buding_music_play_music"));
                            //暂停播放
                            isPlaying = false;
                        }

                    }
                });
        buding_sort_mus_status
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (iPlayer != null) {
                            try {
                                // The seek bar's max and progress come from iPlayer's duration and
                                // current position, so the dragged progress is already in the
                                // units seekTo receives.
                                iPlayer.seekTo(seekBar.getProgress());
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                    }

                });
        buding_sort_mus_next.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // At the last track, next replays that track instead of wrapping; with 5 tracks
                // and currentPosition 4, it stays 4 and track 4 restarts.
                if (currentPosition == musicList.size() - 1) {
                } else {
                    currentPosition++;
                }
                buding_sort_mus_name_isplay.setText(musicList.get(currentPosition).fullName);
                buding_sort_mus_peo_isplay.setText(musicList.get(currentPosition).getMusicSinger());
                SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                String new_during = formatter.format(Integer.valueOf(musicList.get(currentPosition).getDuring()));
                buding_sort_mus_time_isplay.setText(new_during);
                intent.putExtra("path", musicList.get(currentPosition).getPath());
                MainSortActivity.mainSortActivity.startService(intent);
                isPlaying = true;
                handler.post(updateThread);
            }
        });
        buding_sort_mus_pre.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // At the first track, previous stays on index 0 and restarts that track.
                if (currentPosition == 0) {
                    currentPosition = 0;
                } else {
                    currentPosition--;
                }
                buding_sort_mus_name_isplay.setText(musicList.get(currentPosition).fullName);
                buding_sort_mus_peo_isplay.setText(musicList.get(currentPosition).getMusicSinger());
                SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                String new_during = formatter.format(Integer.valueOf(musicList.get(currentPosition).getDuring()));
                buding_sort_mus_time_isplay.setText(new_during);
                intent.putExtra("path", musicList.get(currentPosition).getPath());
                MainSortActivity.mainSortActivity.startService(intent);
                isPlaying = true;
                handler.post(updateThread);
            }
        });
        buding_sort_mus_share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(
                        android.content.Intent.ACTION_SEND);
                emailIntent.setType("audio/*");
                emailIntent
                        .putExtra(
                                android.content.Intent.EXTRA_STREAM,
                                Uri
                                        .fromFile(new File(
                                                musicList
                                                        .get(currentPosition).path)));
                MainSortActivity.mainSortActivity.startActivity(Intent.createChooser(
                        emailIntent, "Choose Email Client"));
            }
        });
    }


    /**
     * Swaps between the list and the empty-music placeholder so exactly one of them is visible.
     */
    private void setEmptyView(boolean isNull) {
        Mlog.e("MusicView", "isNull---" + isNull);
        if (isNull) {
            musicViewList.setVisibility(View.GONE);
            null_music.setVisibility(View.VISIBLE);
        } else {
            musicViewList.setVisibility(View.VISIBLE);
            null_music.setVisibility(View.GONE);
        }
    }

    /**
     * Null until onServiceConnected runs; the seek listener and updateThread check it before
     * calling.
     */
    IServicePlayer iPlayer;
    public Intent intent;
    /**
     * Read by the pause button to decide between play and pause; every play path sets it to true.
     */
    private boolean isPlaying = false;

    private View buding_jiangyou_line;
    /**
     * Index in musicList of the track shown on the player bar; the dialog's play action sets it,
     * next and previous move it within the list's bounds.
     */
    private int currentPosition;

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Mlog.e("MusicView", "ServiceConnection -> " + "onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Mlog.e("MusicView", "ServiceConnection -> " + "onServiceConnected");
            // Stub.asInterface wraps the binder as the AIDL player interface; from here on, calls
            // on iPlayer reach MusicService.
            iPlayer = IServicePlayer.Stub.asInterface(service);
        }
    };
    /**
     * Row of the latest tap, copied into currentPosition only when that tap's play action is
     * chosen.
     */
    private int tappedPosition;
    /**
     * The no-argument Handler uses the looper of the thread that builds the view, so updateThread
     * runs on that thread when it touches the seek bar.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }


    };
    /**
     * Re-posts itself once a second, so after the first play the seek bar follows the player.
     * Each run drops the copies queued by earlier plays, so one refresh loop runs at a time.
     * Until the service is bound, it only re-queues itself.
     */
    private Runnable updateThread = new Runnable() {
        @Override
        public void run() {
            if (iPlayer != null) {
                try {
                    buding_sort_mus_status.setMax(iPlayer.getDuration());
                    buding_sort_mus_status.setProgress(iPlayer
                            .getCurrentPosition());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            handler.removeCallbacks(updateThread);
            handler.postDelayed(updateThread, 1000);
        }
    };
    boolean isLoop = false;
    MusicInfo mi;

    /**
     * Leaves selection mode for every tab through the static flag, clears each track's flag, and
     * redraws the list; it also works before initView, since both the list and the adapter are
     * null-checked.
     */
    public void cancelAllResource() {
        SortHomeFragment.isChooes = false;
        if (musicList != null && musicList.size() != 0) {
            for (MusicInfo musicInfo : musicList) {
                if (musicInfo.isSelect)
                    musicInfo.setSelect(false);
            }
        }
        if (musicAdapter != null)
            musicAdapter.notifyDataSetChanged();
    }

    int[] location = new int[2];

    /**
     * Unbinds the connection init() made. SortHomeFragment calls it when its view is destroyed.
     */
    public void unbindMusicService() {
        // Goes through the application context, the same one init bound through, because
        // unbindService must be given the context the binding was made on.
        activity.getApplicationContext().unbindService(conn);
    }

}
