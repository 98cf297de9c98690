package com.example.xender.exchange.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.exchange.bean.TypeInfo;
import com.example.xender.exchange.utils.ExShareFileUtil;
import com.example.xender.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J29: the new phone finds and joins the old one, chooses types, receives and imports them. */
@RunWith(RobolectricTestRunner.class)
public class ShareNewPhoneActivityTest extends ExchangeTestBase {

	/**
	 * An offer as the old phone sends it: one photo of size 5, two SMS and two contacts, nothing
	 * of the other types.
	 */
	private static final String OFFER = "types_{\"namelist\":[{\"name\":\"photo\",\"num\":1,\"size\":5},{\"name\":\"music\",\"num\":0,\"size\":0},"
			+ "{\"name\":\"video\",\"num\":0,\"size\":0},{\"name\":\"app\",\"num\":0,\"size\":0},{\"name\":\"sms\",\"num\":2,\"size\":0},"
			+ "{\"name\":\"contact\",\"num\":2,\"size\":0}]}";
	private ShareNewPhoneActivity newPhone;
	private Intent progress;

	/** The old phone "GFIVEOld" is in range, this phone joins it as 127.0.0.1 and the hotspot (DHCP server) is 127.0.0.1. */
	@Before
	public void oldPhoneInRange() throws Exception {
		// Al with 444, and an SMS to 444 dated 2000, already exist. The import must therefore add
		// only Bob and the message from 555.
		PhoneProviders.addContact(app.getContentResolver(), "Al", "444");
		PhoneProviders.addSms(app.getContentResolver(), "444", "yo", 2000, 2);
		loadPhone();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("GFIVEOld", "02:00:00:00:00:01", "", -40, 2412)));
		WifiInfo joined = ShadowWifiInfo.newInstance();
		shadowOf(joined).setSSID("GFIVEOld");
		shadowOf(joined).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wifi).setConnectionInfo(joined);
		DhcpInfo dhcp = new DhcpInfo();
		// DhcpInfo holds the address as an int with the first octet in the lowest byte.
		dhcp.serverAddress = 0x0100007f;
		shadowOf(wifi).setDhcpInfo(dhcp);
		// All 1000 blocks free, so any storage check before receiving sees room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		ActivityController<ShareNewPhoneActivity> c = Robolectric.buildActivity(ShareNewPhoneActivity.class);
		// The listener is wrapped before show runs setup, so the screen's lifecycle already uses
		// the tapping one.
		c.get().receiveListener = tap(c.get().receiveListener);
		newPhone = show(c);
	}

	private TextView text(String id) {
		return (TextView) newPhone.findViewById(id(id));
	}

	private void click(String id) {
		newPhone.findViewById(id(id)).performClick();
		idle();
	}

	/** Taps the old phone in the grid and waits for this phone's "ip_" to reach it. */
	private void join() throws Exception {
		final GridView grid = (GridView) newPhone.findViewById(id("buding_wifi_grid"));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 1;
			}
		});
		assertEquals(str("buding_exchange_scaned_phone", 1), text("buding_old_message").getText().toString());
		shadowOf(grid).performItemClick(0);
		// The expected text shows the SSID with its leading part cut, "Old".
		assertEquals(str("buding_exchange_connect_ap", "Old"), text("buding_old_message").getText().toString());
		assertEquals("ip_127.0.0.1&&" + MyApplication.getUserName(), heard("ip_"));
		// The join timer stops itself on its next tick, a second later.
		final long tick = System.currentTimeMillis() + 1500;
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > tick;
			}
		});
	}

	/** Whether the type's tick shows the "on" mark. */
	private boolean ticked(String type) {
		ImageView tick = (ImageView) newPhone.findViewById(id("buding_exchange_new_iv_" + type + "_selected"));
		Drawable mark = tick.getDrawable().getCurrent();
		// A tick counts as on only when it is visible and its current drawable is a
		// GradientDrawable with the same color as the buding_select_on drawable.
		return tick.getVisibility() == View.VISIBLE && mark instanceof GradientDrawable && ((GradientDrawable) mark).getColor().getDefaultColor()
				== ((GradientDrawable) app.getDrawable(MyApplication.resourceExchange.getdrawable("buding_select_on"))).getColor().getDefaultColor();
	}

	/** Taps transmit and returns what the old phone is asked for, after the progress screen opened. */
	private String transmit() throws Exception {
		click("buding_share_phone_transmit_data");
		String chosen = heard("send_types_");
		// The start intent is kept so tests can build ShareNewTranActivity from it, as the app
		// would start it.
		progress = shadowOf(app).getNextStartedActivity();
		assertEquals(ShareNewTranActivity.class.getName(), progress.getComponent().getClassName());
		return chosen;
	}

	private static void sendFile(String header, byte[] bytes, boolean reset) throws Exception {
		Socket s = connect(9993);
		OutputStream out = s.getOutputStream();
		out.write((header + "\r\n").getBytes("UTF-8"));
		// The receiver must answer the header before any file bytes are written; only the reply's
		// first byte is checked.
		assertEquals('c', s.getInputStream().read());
		out.write(bytes);
		out.flush();
		if (reset) {
			// A linger of 0 makes close send a reset instead of a normal end, so the receiver sees
			// the file broken off.
			s.setSoLinger(true, 0);
		}
		s.close();
	}

	@Test
	public void joinsChoosesReceivesFilesAndImportsOnlyNewContactsAndSms() throws Exception {
		join();
		assertEquals("command_response_success", send(OFFER));
		idle();
		assertTrue(newPhone.findViewById(id("buding_share_phone_contact")).isSelected());
		assertTrue(newPhone.findViewById(id("buding_share_phone_SMS")).isSelected());
		assertTrue(ticked("contact") && !ticked("photo")); // a choice shows its mark, the rest do not
		click("buding_share_phone_photo");
		assertTrue(ticked("photo"));
		// sms and contact come first from the offer's preselection, then photo in the order it was
		// tapped.
		assertEquals("send_types_{\"namelist\":[{\"name\":\"sms\"},{\"name\":\"contact\"},{\"name\":\"photo\"}]}", transmit());
		// Built from the intent that transmit captured; show registers it for teardown.
		final ShareNewTranActivity tran = show(Robolectric.buildActivity(ShareNewTranActivity.class, progress));

		// The contact list repeats Al with 444 and adds Bob; the SMS list repeats the 444/yo/2000
		// message and adds one from 555.
		send("contact_{\"ContactInfo\":[{\"Nick\":\"Al\",\"JennPhone\":[{\"number\":\"444\",\"type\":2}],\"JennEmail\":[],\"JennAddress\":[]},"
				+ "{\"Nick\":\"Bob\",\"JennPhone\":[{\"number\":\"555\",\"type\":2}],\"JennEmail\":[],\"JennAddress\":[]}]}");
		send("sms_{\"SMS\":[{\"body\":\"yo\",\"phoneNumber\":\"444\",\"date\":\"2000\",\"type\":\"2\"},"
				+ "{\"body\":\"hi\",\"phoneNumber\":\"555\",\"date\":\"1000\",\"type\":\"1\"}]}");
		byte[] photo = "JPEG!".getBytes("UTF-8");
		// Only the file name from the header's path is expected in the save location, under the
		// exchange picture folder.
		sendFile("photo&&DCIM/pic.jpg", photo, false);
		send("one_type_finished_photo");
		send("command_exchange_finished");

		// Receiving and importing run off the main thread. The test polls until both providers
		// hold the new rows and the finish button is visible.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return PhoneProviders.dump(app.getContentResolver(), true).contains("hi")
						&& PhoneProviders.dump(app.getContentResolver(), false).contains("Bob")
						&& tran.findViewById(id("buding_btn_old_finish")).getVisibility() == View.VISIBLE;
			}
		});
		// A single Al row shows the existing contact was not added again.
		assertEquals("Al|444\nBob|555\n", PhoneProviders.dump(app.getContentResolver(), false));
		assertEquals("444|yo|2000|2\n555|hi|1000|1\n", PhoneProviders.dump(app.getContentResolver(), true));
		for (Cursor c : PhoneProviders.smsCursors) {
			assertTrue(c.isClosed()); // the import read this phone's SMS and let each cursor go
		}
		// The name is appended to the folder getHuanJiPath returns.
		File saved = new File(ExShareFileUtil.getShareFileUtil().getHuanJiPath("pic.jpg") + "pic.jpg");
		assertTrue(saved.getPath(), saved.getPath().contains("/xender/exchange/" + ExShareFileUtil.pic + "/"));
		assertArrayEquals(photo, Files.readAllBytes(saved.toPath()));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
		assertEquals("100%", ((TextView) tran.findViewById(id("buding_share_phone_status"))).getText().toString());
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals(str("buding_exchange_trans_finish"), ((TextView) done.findViewById(id("buding_tv_dialog_msg"))).getText().toString());
	}

	/** A second offer does not put contacts and SMS in the selection twice, so one tap leaves them out. */
	@Test
	public void deselectedTypesStayOutAfterASecondOffer() throws Exception {
		join();
		send(OFFER);
		send(OFFER);
		idle();
		click("buding_share_phone_contact");
		click("buding_share_phone_SMS");
		click("buding_share_phone_photo");
		// With contact and SMS each turned off by one tap, only photo is asked for.
		assertEquals("send_types_{\"namelist\":[{\"name\":\"photo\"}]}", transmit());
	}

	/** A type's status reported on the receiving thread while a row binds to it on the main thread still reaches the rows. */
	@Test
	public void statusReportSurvivesARowBoundMeanwhile() throws Exception {
		// The first listener blocks inside the status notification until the test, acting as the
		// main thread, has added a second listener. If setStatue throws because the listener list
		// changed under it, the throwable is kept in failed.
		final TypeInfo info = new TypeInfo();
		final CountDownLatch reporting = new CountDownLatch(1), bound = new CountDownLatch(1);
		info.addExchangeChangeListenner(change -> {
			reporting.countDown();
			try {
				bound.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		});
		final Throwable[] failed = new Throwable[1];
		Thread receiving = new Thread(() -> {
			try {
				info.setStatue(TypeInfo.MSG_PROGRESS);
			} catch (Throwable t) {
				failed[0] = t;
			}
		});
		receiving.start();
		// The second listener is added only once the receiving thread is inside the notification.
		assertTrue(reporting.await(5, TimeUnit.SECONDS));
		info.addExchangeChangeListenner(change -> { });
		bound.countDown();
		receiving.join(5000);
		// String.valueOf puts the caught throwable into the failure message.
		assertNull(String.valueOf(failed[0]), failed[0]);
	}

	/** A file broken off mid-way shows its type as failed, even after the old phone says the type is done. */
	@Test
	public void brokenFileShowsItsTypeAsFailed() throws Exception {
		join();
		send(OFFER);
		idle();
		click("buding_share_phone_contact");
		click("buding_share_phone_SMS");
		click("buding_share_phone_photo");
		transmit();
		ShareNewTranActivity tran = show(Robolectric.buildActivity(ShareNewTranActivity.class, progress));
		final ListView rows = (ListView) tran.findViewById(id("buding_lv_old_data_tran"));
		// A 70000-byte file is cut off by a reset, which must leave the photo type at MSG_FAIL.
		sendFile("photo&&pic.jpg", new byte[70000], true);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return Constant.typeMap.get("photo").statue == TypeInfo.MSG_FAIL;
			}
		});
		// The old phone then reports the type as finished, which must not turn the failure into a
		// completed row.
		send("one_type_finished_photo");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the list has laid out the single photo row before reading its
				// percent text.
				return rows.getChildCount() == 1;
			}
		});
		idle();
		TextView percent = (TextView) rows.getChildAt(0).findViewById(id("buding_share_tv_percent"));
		assertTrue(percent.getText().toString(), !"100%".equals(percent.getText().toString()));
	}
}
