/*
 * Plays the other phone with plain sockets on loopback against the home fragment. Port 17991
 * carries one-line commands answered with command_response_success. Port 9990 carries files: an
 * 8-byte big-endian date key, a reply line, then raw bytes until close. Port 9992 carries the
 * command_break heartbeat. Whenever the app must talk to the peer on a port it also serves, borrow
 * stops the app's server and binds a test socket; giveBack restores it. Constant flags, the
 * manager singletons and the message queues are all static, so setUp rebuilds the singletons and
 * tearDown stops timers and servers, frees the ports and resets the flags. Every wait runs the
 * main looper, since the app replies from handlers.
 */
package com.example.xender.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xender.activity.MainActivity;
import com.example.xender.activity.MainHomeActivity;
import com.example.xender.activity.MainSortActivity;
import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.BaseInfo;
import com.example.xender.bean.Messages;
import com.example.xender.db.MessageBiz;
import com.example.xender.exchange.utils.ExShareFileUtil;
import com.example.xender.model.HandlerManager;
import com.example.xender.model.ServerManager;
import com.example.xender.model.SocketBiz;
import com.example.xender.utils.Constant;
import com.example.xender.utils.ShareFileUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J10-J13 from the home tab (MainHomeActivity, built directly since Robolectric makes no tab
 * activities). The test plays the other phone with plain sockets on 127.0.0.1. Both phones use the
 * same fixed ports and here share one loopback, so where the peer must listen on a port the app
 * also holds, the app's server on it is stopped while the peer borrows it (on two phones they are
 * two addresses).
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneToPhoneTest {
	/**
	 * Built fresh by setUp for every test; fragment is its home fragment, whose views every helper
	 * searches.
	 */
	private MainHomeActivity home;
	private MainHomeFragment fragment;
	private WifiManager wifi;
	/**
	 * Every socket the test binds is kept here, so tearDown closes them even when a test fails
	 * before giving one back.
	 */
	private final List<ServerSocket> peerServers = new ArrayList<ServerSocket>();

	@Before
	public void setUp() throws Exception {
		resetSingletons();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
		// Registers the xender root volume too, with all 1000 blocks free, so no transfer is
		// refused for space.
		setFreeBlocks(1000);
		// Every media data source reports a 100 ms duration and no preparation delay, so media
		// files never block on preparing.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		Context app = RuntimeEnvironment.getApplication();
		// The app's own user is Me; the first test checks that name in the hotspot's ip_ reply.
		app.getSharedPreferences("userInformation", Context.MODE_PRIVATE).edit()
				.putString("userName", "Me").putInt("userPic", 1).commit();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setDhcpInfo(hotspotDhcp());
		Robolectric.buildActivity(MainActivity.class).setup();
		Robolectric.buildActivity(MainSortActivity.class).setup();
		home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
		fragment = home.mainHomeFragment;
	}

	@After
	public void tearDown() throws Exception {
		Constant.isConnectedAP = false; // ends heartbeat loops
		// The fragment's private apAdmin and timer fields are read by reflection. A Timer is
		// cancelled; anything else non-null is treated as a WifiApAdmin and its scan and connect
		// timers are stopped.
		for (String name : new String[] { "apAdmin", "timer" }) {
			Field f = MainHomeFragment.class.getDeclaredField(name);
			f.setAccessible(true);
			Object o = f.get(fragment);
			if (o instanceof Timer) {
				((Timer) o).cancel();
			} else if (o != null) {
				((com.example.xender.net.WifiApAdmin) o).stopScanTimer();
				((com.example.xender.net.WifiApAdmin) o).stopConnectTimer();
			}
		}
		for (ServerSocket s : peerServers) {
			s.close();
		}
		// One 3-second deadline covers all three ports. Each try stops every server again, which
		// also stops any server restarted since the last try, and a port counts as free once a
		// probe ServerSocket can bind it.
		long end = System.currentTimeMillis() + 3000;
		for (int port : new int[] { 17991, 9990, 9992 }) {
			while (true) {
				ServerManager.getInstance().stopAllServer();
				try (ServerSocket probe = new ServerSocket(port)) {
					break;
				} catch (Exception e) {
					assertTrue("port " + port + " still bound", System.currentTimeMillis() < end);
					Thread.sleep(50);
				}
			}
		}
		// The send and temp queues are shared through HandlerManager; left full, they would leak
		// rows into the next test.
		HandlerManager.getHandlerManager().getSendMsgs().clear();
		HandlerManager.getHandlerManager().getTempMsgs().clear();
		SocketBiz.isSending = false;
		Constant.isAP = false;
		Constant.isReceiveIP = false;
		Constant.IP = null;
		Constant.APIP = null;
		Constant.SEND_ONCLICK = false;
	}

	// J10: Send makes this phone the hotspot, takes the joining phone's ip_ and, once its user
	// accepts, answers with its own ip_ and shows the peer in the connected bar.
	@Test
	public void sendMakesHotspotAndAcceptsJoiningPhone() throws Exception {
		String reply = pairWithJoiningPhone();
		// The reply is ip_ followed by JSON; dropping the prefix leaves the hotspot's name,
		// expected as Me.
		JSONObject ap = new JSONObject(reply.substring("ip_".length()));
		assertEquals("Me", ap.getString("name"));
		assertEquals("127.0.0.1", Constant.IP);
		assertTrue(Constant.isAP);
		assertEquals("Bob", text("buding_main_otherusername"));
	}

	// J11: Receive scans, lists "GFIVE" hotspots three a page, joins the tapped one, sends ip_ to
	// the hotspot and shows it once the hotspot answers with its ip_.
	@Test
	public void receiveListsHotspotsJoinsAndHandshakes() throws Exception {
		List<ScanResult> results = new ArrayList<ScanResult>();
		// Five networks, four starting with GFIVE; at three per page that gives two pages, three
		// entries on the first and one on the second.
		for (String ssid : new String[] { "GFIVEAlice", "HomeNet", "GFIVEBob", "GFIVECarl", "GFIVEDan" }) {
			ScanResult r = new ScanResult();
			r.SSID = ssid;
			results.add(r);
		}
		click("buding_homepage_rel_bottom_btn_recive");
		// The scan results are set only after the tap has enabled wifi, so they are not there too
		// early.
		idleUntil(() -> wifi.isWifiEnabled());
		shadowOf(wifi).setScanResults(results);
		final ViewPager pager = (ViewPager) view("buding_main_home_receive_viewpager");
		// four "GFIVE" hotspots of five: two pages
		idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		// The pager must be measured and laid out before it creates page 0 and its grid view.
		pager.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
		pager.layout(0, 0, 480, 300);
		AdapterView<?> grid = (AdapterView<?>) pager.getChildAt(0).findViewById(id("buding_home_gridview"));
		assertEquals(3, grid.getAdapter().getCount());

		// Borrowed before the tap, because joining sends ip_ to the hotspot's 17991, which on one
		// loopback is the app's own command port.
		ServerSocket hotspot = borrow(17991, ServerManager.SERVER_STRING);
		grid.performItemClick(null, 0, 0);
		// The radio joins the tapped hotspot; then its DHCP gives this phone an address and names
		// the hotspot as server.
		idleUntil(() -> "\"GFIVEAlice\"".equals(wifi.getConnectionInfo().getSSID()));
		shadowOf(wifi).setDhcpInfo(hotspotDhcp());
		WifiInfo info = wifi.getConnectionInfo();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wifi).setConnectionInfo(info);
		String ip = acceptCommand(hotspot);
		assertEquals("Me", new JSONObject(ip.substring("ip_".length())).getString("name"));
		// After the reply, the app's command server returns, so Alice's own ip_ goes to the app
		// through command.
		giveBack(hotspot);

		// Alice answering with her ip_ completes the handshake: the app shows her name, records
		// the hotspot address in APIP and marks the link connected.
		assertEquals("command_response_success", command("ip_{\"ip\":\"127.0.0.1\",\"name\":\"Alice\",\"iconid\":2}"));
		idleUntil(() -> "Alice".equals(text("buding_main_otherusername")));
		assertEquals("127.0.0.1", Constant.APIP);
		assertTrue(Constant.isConnectedAP);
	}

	// J12 (receive): the peer announces two files and sends them on 9990; they land under
	// xender/<type>/, are media-scanned, recorded as received and the panel counts down to 0.
	@Test
	public void receivedFilesLandByTypeAreScannedAndRecorded() throws Exception {
		pairWithJoiningPhone();
		long date = 1700000000000L;
		JSONArray list = new JSONArray();
		// Both entries share one date; joinDate sets them apart.
		list.put(new JSONObject().put("name", "p.jpg").put("size", 5).put("date", date).put("joinDate", 1));
		list.put(new JSONObject().put("name", "n.txt").put("size", 3).put("date", date).put("joinDate", 2));
		assertEquals("command_response_success", command("messages_" + new JSONObject().put("list", list)));
		// Both files are keyed with the same date, so the app pairs each arrival with an announced
		// entry itself, and the test expects announce order: hello to p.jpg, abc to n.txt.
		assertEquals("command_response_success", sendFile(date, "hello".getBytes()));
		assertEquals("command_response_success", sendFile(date, "abc".getBytes()));

		// getKuanChuanPath picks the folder by the file's name, so p.jpg and n.txt land under
		// different type folders.
		final File pic = new File(ShareFileUtil.getShareFileUtil().getKuanChuanPath("p.jpg"), "p.jpg");
		final File txt = new File(ShareFileUtil.getShareFileUtil().getKuanChuanPath("n.txt"), "n.txt");
		idleUntil(() -> received().size() == 2);
		assertEquals("hello", new String(Files.readAllBytes(pic.toPath())));
		assertEquals("abc", new String(Files.readAllBytes(txt.toPath())));
		assertTrue(pic.getParent().endsWith("xender/pic"));
		assertTrue(txt.getParent().endsWith("xender/file"));
		// Only the picture is checked against the media scanner's saved paths.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(pic.getPath()));
		List<String> paths = new ArrayList<String>();
		for (Messages m : received()) {
			paths.add(m.getFilePath());
		}
		assertTrue(paths.contains(pic.getPath()) && paths.contains(txt.getPath()));
		// The panel's counter must fall to 0 once both files are in.
		idleUntil(() -> "0".equals(text("buding_main_homepage_transfer_count_tv")));
	}

	// J12 (send): three files picked in the sort tab go out as one messages_ announce and then one
	// file per connection on 9990, and those that arrive are recorded as sent; the peer's cancel of one row (by its
	// joinDate) stops that file alone.
	@Test
	public void pickedFilesAreAnnouncedAndSentAndOneCanBeCancelled() throws Exception {
		pairWithJoiningPhone();
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		File a = write(new File(dir, "a.mp3"), "first file");
		File b = write(new File(dir, "b.apk"), "second");
		File c = write(new File(dir, "c.txt"), "third");
		// Each file is marked as picked in the sort tab, as a user's selection would.
		for (File f : new File[] { a, b, c }) {
			BaseInfo info = new BaseInfo();
			info.setFullName(f.getName());
			info.setPath(f.getPath());
			SortHomeFragment.sortHomeFragment.setAddFileSelectState(info);
		}
		// Both ports are borrowed before Send: the announce goes to 17991 and the files to 9990.
		ServerSocket peerCmd = borrow(17991, ServerManager.SERVER_STRING);
		ServerSocket peerFiles = borrow(9990, ServerManager.SERVER_MSG);
		SortHomeFragment.sortHomeFragment.getView()
				.findViewById(id("buding_share_sort_chooes_send_btn")).performClick();

		JSONArray list = new JSONObject(acceptCommand(peerCmd).substring("messages_".length())).getJSONArray("list");
		assertEquals("a.mp3", list.getJSONObject(0).getString("name"));
		assertEquals(b.length(), list.getJSONObject(1).getLong("size"));
		// Every file in this send carries the first entry's date, so the same key is checked on
		// each file connection below.
		long date = list.getJSONObject(0).getLong("date");
		giveBack(peerCmd);
		// Cancelling b.apk by its joinDate, after the announce but before the files are taken,
		// means only a.mp3 and c.txt arrive, in that order.
		assertEquals("command_response_success", command("cancel_translate_" + list.getJSONObject(1).getLong("joinDate")));
		assertArrayEquals("first file".getBytes(), acceptFile(peerFiles, date));
		assertArrayEquals("third".getBytes(), acceptFile(peerFiles, date));
		// Only the two files that arrived may be recorded as sent.
		idleUntil(() -> sent().size() == 2);
	}

	// J12 (cancel, stop): on the hotspot phone a row's cancel sends cancel_translate_<joinDate> to
	// the joined phone, and Stop, once confirmed, sends command_project_close and ends the link.
	@Test
	public void rowCancelAndStopReachThePeer() throws Exception {
		pairWithJoiningPhone();
		// One announced incoming file with joinDate 77, whose row carries the cancel button.
		JSONArray list = new JSONArray().put(new JSONObject().put("name", "f.txt").put("size", 9).put("date", 5L).put("joinDate", 77L));
		assertEquals("command_response_success", command("messages_" + new JSONObject().put("list", list)));
		// The port stays borrowed for both the cancel and the close, since each is a separate
		// connection the app makes to the peer.
		ServerSocket peer = borrow(17991, ServerManager.SERVER_STRING);
		click("buding_homepage_transfer_view");
		ListView rows = (ListView) view("buding_homepage_transfer_lv");
		// The row is built straight from the adapter, with no layout needed, and its cancel button
		// is tapped.
		rows.getAdapter().getView(0, null, rows).findViewById(id("buding_trans_cancel")).performClick();
		assertEquals("cancel_translate_77", acceptCommand(peer));

		click("buding_main_stop");
		ShadowDialog.getLatestDialog().findViewById(id("buding_btn_dialog_yes")).performClick();
		assertEquals("command_project_close", acceptCommand(peer));
		// Stopping returns the home fragment to its normal layout and clears the connected flag.
		idleUntil(() -> view("buding_homepage_normal_rel").getVisibility() == View.VISIBLE);
		assertTrue(!Constant.isConnectedAP);
	}

	// J12 (progress list): a row that ends while the list is laid out leaves it afterwards, and a
	// row reused for another file shows that file's progress only.
	@Test
	public void transferListRowsShowTheirOwnFile() throws Exception {
		pairWithJoiningPhone();
		JSONArray list = new JSONArray();
		for (int i = 0; i < 3; i++) {
			// Three incoming files of 100 bytes each, with joinDate 70, 71 and 72.
			list.put(new JSONObject().put("name", "f" + i + ".txt").put("size", 100).put("date", 5L).put("joinDate", 70L + i));
		}
		assertEquals("command_response_success", command("messages_" + new JSONObject().put("list", list)));
		// A copy of the temp queue the announce filled; the Messages objects are the app's own, so
		// setting currSize changes what the list shows.
		List<Messages> in = new ArrayList<Messages>(HandlerManager.getHandlerManager().getTempMsgs());
		in.get(0).currSize = 100; // done; the other two are under way
		in.get(1).currSize = 40;
		in.get(2).currSize = 60;
		click("buding_homepage_transfer_view");
		ListView rows = (ListView) view("buding_homepage_transfer_lv");
		// f0 is complete already. The first layout pass finds it done, and the second shows the
		// list without it, which the child count of 2 then checks.
		for (int pass = 0; pass < 2; pass++) { // what ends while laid out leaves on the next pass
			rows.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY));
			rows.layout(0, 0, 480, 600);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, rows.getChildCount());
		for (int i = 0; i < 2; i++) {
			assertEquals("f" + (i + 1) + ".txt", ((TextView) rows.getChildAt(i).findViewById(id("buding_trans_name"))).getText().toString());
		}
		// One view built for f1, then passed back as the recycled view for f2, as a scrolling list
		// would do.
		View row = rows.getAdapter().getView(0, null, rows); // f1's row, then reused for f2
		rows.getAdapter().getView(1, row, rows);
		// f1 moves to 50, but the reused row now belongs to f2 and must still show f2's 60 of 100.
		in.get(1).currSize = 50;
		in.get(1).notifyChange();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Formatter.formatFileSize(home, 60) + "/" + Formatter.formatFileSize(home, 100),
				((TextView) row.findViewById(id("buding_trans_progress_tv"))).getText().toString());
	}

	// J12 (storage full, sending side): the peer's command_sdcard_no_space cancels what is queued
	// to send and tells the user the friend's phone is full.
	@Test
	public void peerOutOfStorageCancelsSendingAndSaysSo() throws Exception {
		pairWithJoiningPhone();
		Messages queued = new Messages();
		// A row queued to send with message status 2; the peer's no-space command must reset it to
		// 0 and empty the send queue.
		queued.setMsgStatus(2);
		HandlerManager.getHandlerManager().addSendMsg(queued);
		assertEquals("command_response_success", command("command_sdcard_no_space"));
		final String full = home.getString(MyApplication.resourceExchange.getstring("buding_run_out_of_memory1"));
		// The user is told through the dialog message that the friend's phone is out of space.
		idleUntil(() -> full.equals(dialogText("buding_tv_dialog_msg")));
		assertEquals(0, queued.getMsgStatus());
		assertTrue(HandlerManager.getHandlerManager().getSendMsgs().isEmpty());
	}

	// One file sent from a row (sendOneData) goes out under its own name with its own bytes, even
	// with another file still picked in the sort tab.
	@Test
	public void oneFileSendPairsItsNameWithItsPath() throws Exception {
		pairWithJoiningPhone();
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		BaseInfo picked = new BaseInfo();
		picked.setFullName("picked.txt");
		picked.setPath(write(new File(dir, "picked.txt"), "picked").getPath());
		// A file left picked in the sort tab; the single send below must not take its name or
		// bytes.
		SortHomeFragment.sortHomeFragment.setAddFileSelectState(picked);
		BaseInfo one = new BaseInfo();
		one.setFullName("one.txt");
		one.setPath(write(new File(dir, "one.txt"), "the one").getPath());
		ServerSocket peerCmd = borrow(17991, ServerManager.SERVER_STRING);
		ServerSocket peerFiles = borrow(9990, ServerManager.SERVER_MSG);
		// Sends one file directly; the announce must list only one.txt, and the file connection
		// must carry the one.txt bytes under its date.
		fragment.sendOneData(one);

		JSONArray list = new JSONObject(acceptCommand(peerCmd).substring("messages_".length())).getJSONArray("list");
		assertEquals(1, list.length());
		assertEquals("one.txt", list.getJSONObject(0).getString("name"));
		assertArrayEquals("the one".getBytes(), acceptFile(peerFiles, list.getJSONObject(0).getLong("date")));
	}

	// A joining phone that is refused answers the ip_refuse command and tells its user.
	@Test
	public void refusalIsAnsweredAndShown() throws Exception {
		// Tapping Receive makes this phone the joining side before the peer's refusal arrives on
		// the command port.
		click("buding_homepage_rel_bottom_btn_recive");
		assertEquals("command_response_success", command("ip_refuse"));
		final String refused = home.getString(MyApplication.resourceExchange.getstring("budign_refuse_connect"));
		idleUntil(() -> refused.equals(dialogText("buding_activity_dialog_tv_title")));
	}

	// J13: the joined phone keeps a heartbeat on the hotspot's 9992; when it is lost the hotspot
	// shows "connection lost", and its button ends the link with the weak-signal notice.
	@Test
	public void lostHeartbeatShowsDialogAndEndsLink() throws Exception {
		pairWithJoiningPhone();
		// The test plays the joined phone's heartbeat: it sends command_break and expects the same
		// line back from the hotspot.
		Socket beat = connect(9992);
		beat.getOutputStream().write("command_break\r\n".getBytes());
		assertEquals("command_break", reader(beat).readLine());
		// SO_LINGER with a zero timeout makes close reset the connection at once instead of
		// closing it gracefully.
		beat.setSoLinger(true, 0);
		beat.close();
		final String lost = home.getString(MyApplication.resourceExchange.getstring("buding_connect_error"));
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& lost.equals(dialogText("buding_activity_dialog_tv_title")));
		// The lost-link dialog's button ends the link, and the weak-signal notice follows in the
		// same dialog slot.
		ShadowDialog.getLatestDialog().findViewById(id("buding_activity_dialog_tv_ok")).performClick();
		final String weak = home.getString(MyApplication.resourceExchange.getstring("buding_exchange_bad_signel_ap"));
		idleUntil(() -> weak.equals(dialogText("buding_tv_dialog_msg")));
		idleUntil(() -> view("buding_homepage_normal_rel").getVisibility() == View.VISIBLE);
		assertTrue(!Constant.isConnectedAP);
	}

	// J13 (joining side): the joined phone's heartbeat to the hotspot's 9992 gives up on a silent
	// link after its 20 s read timeout and shows "connection lost".
	@Test
	public void joinedPhoneNoticesASilentLink() throws Exception {
		// The receive side is set up without this phone's hotspot, so the test's own socket can
		// hold 9992.
		click("buding_homepage_rel_bottom_btn_recive");
		Constant.APIP = "127.0.0.1"; // the hotspot, as the joined network names it
		ServerSocket hotspot = new ServerSocket(9992);
		peerServers.add(hotspot);
		// The hotspot's ip_ starts the heartbeat to APIP on 9992, which the test accepts below.
		assertEquals("command_response_success", command("ip_{\"ip\":\"127.0.0.1\",\"name\":\"Alice\",\"iconid\":2}"));
		// The accepted socket stays open inside the try but never answers, so the link goes silent
		// rather than closed; the wait allows 30 s against the 20 s read timeout.
		try (Socket beat = accept(hotspot)) {
			assertEquals("command_break", reader(beat).readLine());
			final String lost = home.getString(MyApplication.resourceExchange.getstring("buding_connect_error"));
			idleUntil(() -> lost.equals(dialogText("buding_activity_dialog_tv_title")), 30000);
		}
	}

	/**
	 * Taps Send and plays a phone joining the hotspot: sends ip_, the user accepts, the peer takes
	 * the hotspot's ip_ reply. Returns that reply.
	 */
	private String pairWithJoiningPhone() throws Exception {
		// Send makes this phone the hotspot; Bob's ip_ then arrives through the app's own command
		// server.
		click("buding_homepage_rel_bottom_btn_send");
		idleUntil(() -> Constant.isAP); // the hotspot is up: only now can a phone join it
		assertEquals("command_response_success", command("ip_{\"ip\":\"127.0.0.1\",\"name\":\"Bob\",\"iconid\":3}"));
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(dialogText("buding_tv_dialog_msg").startsWith("Bob"));
		ServerSocket peer = borrow(17991, ServerManager.SERVER_STRING);
		ShadowDialog.getLatestDialog().findViewById(id("buding_btn_dialog_yes")).performClick();
		String reply = acceptCommand(peer);
		giveBack(peer);
		// Waits for the connected bar to show the peer, so callers start from a finished pairing.
		idleUntil(() -> "Bob".equals(text("buding_main_otherusername")));
		return reply;
	}

	/**
	 * Waits until the app serves the port first, so the stop hits a running server. SO_REUSEADDR
	 * lets the bind succeed while the old socket lingers, and failed binds are retried every 50 ms
	 * for up to 3 s.
	 */
	private ServerSocket borrow(int port, int server) throws Exception {
		waitListening(port);
		ServerManager.getInstance().stopServer(server);
		ServerSocket s = new ServerSocket();
		s.setReuseAddress(true);
		long end = System.currentTimeMillis() + 3000;
		while (true) {
			try {
				s.bind(new java.net.InetSocketAddress(port));
				break;
			} catch (java.net.BindException e) {
				assertTrue("port " + port + " still held", System.currentTimeMillis() < end);
				Thread.sleep(50);
			}
		}
		peerServers.add(s);
		return s;
	}

	/**
	 * Always restarts the string server on 17991, so it is used only for sockets borrowed on that
	 * port. The 9990 borrows stay bound until tearDown closes them.
	 */
	private void giveBack(ServerSocket s) throws Exception {
		s.close();
		ServerManager.getInstance().startStringServer(fragment.receiveListener);
		// The next command must find the restarted server listening.
		waitListening(17991);
	}

	/** Accepts one command as the app's command server would: reads a line, answers success. */
	private static String acceptCommand(ServerSocket s) throws Exception {
		try (Socket c = accept(s)) {
			String line = reader(c).readLine();
			// The answer has no line end and the socket closes right after, so the app sees the
			// reply ended by the close.
			c.getOutputStream().write("command_response_success".getBytes());
			return line;
		}
	}

	/** Accepts one file connection: checks the 8-byte key, answers success, reads to the end. */
	private static byte[] acceptFile(ServerSocket s, long date) throws Exception {
		try (Socket c = accept(s)) {
			InputStream in = c.getInputStream();
			// The key is read in a loop because one read may return fewer than eight bytes.
			byte[] key = new byte[8];
			int n = 0;
			while (n < 8) {
				n += in.read(key, n, 8 - n);
			}
			// Read big-endian with ByteBuffer, matching sendFile's putLong.
			assertEquals(date, ByteBuffer.wrap(key).getLong());
			c.getOutputStream().write("command_response_success\r\n".getBytes());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads until end of stream, so the file ends only when the app closes its side.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	/** Accepts while the main looper runs, since the app may send from a handler. */
	private static Socket accept(ServerSocket s) throws Exception {
		// A 50 ms accept timeout lets each failed try run the main looper, so a send posted to a
		// handler can go out. The whole wait gives up after 15 s.
		s.setSoTimeout(50);
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			try {
				Socket c = s.accept();
				// Reads on the accepted socket time out after 15 s instead of blocking the test
				// forever.
				c.setSoTimeout(15000);
				return c;
			} catch (java.net.SocketTimeoutException e) {
				assertTrue("no connection", System.currentTimeMillis() < end);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	/**
	 * Waits for the app's command server, sends one line ending in CRLF and returns the first
	 * reply line.
	 */
	private static String command(String line) throws Exception {
		waitListening(17991);
		try (Socket s = connect(17991)) {
			s.getOutputStream().write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
			return reader(s).readLine();
		}
	}

	private static String sendFile(long date, byte[] data) throws Exception {
		waitListening(9990);
		try (Socket s = connect(9990)) {
			OutputStream out = s.getOutputStream();
			// The 8-byte key is the date, written big-endian. The app's reply line is read before
			// any data is written, so the data goes out only after the key is answered.
			out.write(ByteBuffer.allocate(8).putLong(date).array());
			String reply = reader(s).readLine();
			out.write(data);
			return reply;
		}
	}

	static Socket connect(int port) throws Exception {
		Socket s = new Socket("127.0.0.1", port);
		s.setSoTimeout(15000);
		return s;
	}

	static BufferedReader reader(Socket s) throws Exception {
		return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
	}

	/**
	 * Probes by connecting and sending what that server expects, so it answers with a line and the
	 * probe finishes. Other ports get no bytes, and readLine waits for whatever line or close
	 * comes. A refused or failed connection is retried every 50 ms for up to 5 s.
	 */
	public static void waitListening(int port) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				if (port == 9990) {
					s.getOutputStream().write(new byte[8]); // an unknown key, answered with an error line
				} else if (port == 17991) {
					// The probe is a real command line, handled by the app's command server like
					// any other.
					s.getOutputStream().write("probe\r\n".getBytes());
				}
				reader(s).readLine();
				return;
			} catch (Exception e) {
				assertTrue("nothing listens on " + port, System.currentTimeMillis() < end);
				Thread.sleep(50);
			}
		}
	}

	/**
	 * ServerManager and HandlerManager keep the application they were made with; each test has a
	 * new application, so they are made again (their servers were stopped after the last test).
	 */
	public static void resetSingletons() throws Exception {
		// Matches fields by type rather than name: every static field of ServerManager or
		// HandlerManager typed as its own class is set to null.
		for (Class<?> c : new Class<?>[] { ServerManager.class, HandlerManager.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** The hotspot, as the joining phone's DHCP server, is 127.0.0.1. */
	private static DhcpInfo hotspotDhcp() {
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.serverAddress = 0x0100007f;
		return dhcp;
	}

	public static void setFreeBlocks(int free) {
		// The xender root is the text before /xender/ in a file path; with no such segment,
		// indexOf gives -1 and substring throws.
		String p = ExShareFileUtil.getShareFileUtil().getHuanJiPath("a.txt");
		ShadowStatFs.registerStats(p.substring(0, p.indexOf("/xender/")), 1000, free, free);
	}

	public static void idleUntil(Callable<Boolean> cond) throws Exception {
		idleUntil(cond, 15000);
	}

	static void idleUntil(Callable<Boolean> cond, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			// The looper runs before each check, so a condition met by posted work passes on the
			// first pass. The 20 ms sleep gives background threads time between tries.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private List<Messages> received() {
		return rows(0);
	}

	private List<Messages> sent() {
		return rows(1);
	}

	/**
	 * Status 0 rows are received and status 1 rows are sent, read from the database as MessageBiz
	 * returns them.
	 */
	private List<Messages> rows(int status) {
		List<Messages> rows = new ArrayList<Messages>();
		for (Messages m : new MessageBiz(home).findAll()) {
			if (m.getStatus() == status) {
				rows.add(m);
			}
		}
		return rows;
	}

	private static File write(File f, String s) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(s.getBytes());
		}
		return f;
	}

	private static int id(String name) {
		return MyApplication.resourceExchange.getid(name);
	}

	private View view(String name) {
		return fragment.getView().findViewById(id(name));
	}

	private String text(String name) {
		View v = view(name);
		// Null when the fragment has no such view.
		return v == null ? null : ((TextView) v).getText().toString();
	}

	private static String dialogText(String name) {
		Dialog d = ShadowDialog.getLatestDialog();
		View v = d == null ? null : d.findViewById(id(name));
		// An empty string when there is no dialog or no such view, so equals checks just fail and
		// idleUntil keeps waiting.
		return v == null ? "" : ((TextView) v).getText().toString();
	}

	private void click(String name) {
		view(name).performClick();
		// Runs the work the click posted before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
