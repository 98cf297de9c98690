/*
 * Drives the old phone's side of an exchange through the shared base class. openOldPhone seeds two
 * contacts and two SMS, then builds and shows ShareOldPhoneActivity. reportIn sends a new phone's
 * report and returns the confirmation dialog. acceptNewPhone taps yes and waits for the type
 * chooser. choose sends the chosen types and builds the transfer screen from the intent the old
 * phone fired. Each test calls these helpers in that order, and the inherited fileServer is set
 * before choose, ahead of the transfer screen that sends to it.
 */
package com.example.xender.exchange.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xender.bean.PhoneData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28: the old phone accepts a new phone, offers what it holds and sends the chosen types. */
@RunWith(RobolectricTestRunner.class)
public class ShareOldPhoneActivityTest extends ExchangeTestBase {

	/**
	 * Set by openOldPhone; acceptNewPhone's wait polls this screen for the chooser layout, so
	 * openOldPhone must run first.
	 */
	private ShareOldPhoneActivity oldPhone;

	/** The old phone's screen, with two contacts, two SMS and the app itself to offer. */
	private PhoneData openOldPhone() throws Exception {
		// Two contacts, Bob on 555 and Al on 444, and one SMS from each, dated 1000 and 2000. The
		// main test expects exactly these: contact=2, sms=2, the names, the bodies and the date
		// "2000".
		PhoneProviders.addContact(app.getContentResolver(), "Bob", "555");
		PhoneProviders.addContact(app.getContentResolver(), "Al", "444");
		PhoneProviders.addSms(app.getContentResolver(), "555", "hi", 1000, 1);
		PhoneProviders.addSms(app.getContentResolver(), "444", "yo", 2000, 2);
		// Taken after the providers are seeded. The main test reads its first app entry to find
		// the APK whose bytes must arrive at the file server.
		PhoneData data = loadPhone();
		ActivityController<ShareOldPhoneActivity> c = Robolectric.buildActivity(ShareOldPhoneActivity.class);
		// The listener is wrapped while the activity is only built, before show(c) runs its
		// lifecycle, so the wrapper is in place from the start.
		c.get().listener = tap(c.get().listener);
		oldPhone = show(c);
		return data;
	}

	/** A new phone reports in; the old phone asks its user. */
	private Dialog reportIn(String name) throws Exception {
		// The report is ip_ followed by the address and the name, joined by &&. The old phone
		// answers success at once, before its user decides; idle then runs the posted work that
		// shows the question.
		assertEquals("command_response_success", send("ip_127.0.0.1&&" + name));
		idle();
		Dialog ask = ShadowDialog.getLatestDialog();
		// The dialog's message is the formatted question string with the reporting phone's name
		// filled in, so the name check and the dialog check are one assertion.
		assertEquals(str("buding_whether_to_receive_connection", name),
				((TextView) ask.findViewById(id("buding_tv_dialog_msg"))).getText().toString());
		return ask;
	}

	private PhoneData acceptNewPhone() throws Exception {
		PhoneData data = openOldPhone();
		// Accepting shows the chooser layout only after work off the click, hence the wait rather
		// than an immediate visibility check.
		reportIn("Neo").findViewById(id("buding_btn_dialog_yes")).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return oldPhone.findViewById(id("buding_share_phone_receive_socket_rl_select")).getVisibility() == View.VISIBLE;
			}
		});
		return data;
	}

	private ShareOldTranActivity choose(String... types) throws Exception {
		// Builds {"namelist":[{"name":...}]}; choose("app") sends
		// send_types_{"namelist":[{"name":"app"}]}.
		JSONArray list = new JSONArray();
		for (String t : types) {
			list.put(new JSONObject().put("name", t));
		}
		assertEquals("command_response_success", send("send_types_" + new JSONObject().put("namelist", list)));
		// The old phone answers by starting ShareOldTranActivity with the reporting phone's
		// address as the ip extra. The test builds the screen from that same intent, so it sees
		// exactly what the old phone passed on.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ShareOldTranActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("127.0.0.1", next.getStringExtra("ip"));
		return show(Robolectric.buildActivity(ShareOldTranActivity.class, next));
	}

	@Test
	public void acceptsNewPhoneOffersInventoryAndSendsChosenContactsSmsAndApps() throws Exception {
		PhoneData data = acceptNewPhone();
		// heard returns the whole line, so substring(6) drops the six characters of types_ before
		// the JSON is parsed.
		JSONArray offer = new JSONObject(heard("types_").substring(6)).getJSONArray("namelist");
		String counts = "";
		// Builds "name=num " pairs with a trailing space, so "contact=2 " cannot match a count
		// such as contact=20.
		for (int i = 0; i < offer.length(); i++) {
			counts += offer.getJSONObject(i).getString("name") + "=" + offer.getJSONObject(i).getInt("num") + " ";
		}
		assertTrue(counts, counts.contains("contact=2 ") && counts.contains("sms=2 ") && counts.contains("app=1 "));

		// The file server's argument is the reply it gives to each file; success here, error in
		// the refusal test.
		fileServer = new FileServer("command_response_success");
		final ShareOldTranActivity tran = choose("contact", "sms", "app");
		String contacts = heard("contact_");
		// Contacts go out as JSON with the name under "Nick" and the number under "number"; SMS
		// under "body" and "date", the date as a string.
		assertTrue(contacts, contacts.contains("\"Nick\":\"Bob\"") && contacts.contains("\"number\":\"555\"") && contacts.contains("\"Nick\":\"Al\""));
		String sms = heard("sms_");
		assertTrue(sms, sms.contains("\"body\":\"hi\"") && sms.contains("\"body\":\"yo\"") && sms.contains("\"date\":\"2000\""));
		// Apps travel over the file server rather than as a command line, so only their end marker
		// is heard here.
		heard("one_type_finished_app");
		heard("command_exchange_finished");
		String apk = data.getAppList().get(0).path;
		// Files are keyed by type and full name joined with &&; the received bytes must equal the
		// APK on disk.
		assertArrayEquals(Files.readAllBytes(new File(apk).toPath()), fileServer.files.get("app&&" + data.getAppList().get(0).fullName));
		// The transfer screen finishes itself after the exchange ends; its summary text is read
		// only then.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tran.isFinishing();
			}
		});
		assertEquals(str("buding_send_all_success"), ((TextView) tran.findViewById(id("buding_share_old_data_percent_tvs"))).getText().toString());
	}

	/** A file type the new phone refuses shows as failed on the old phone, not as finished. */
	@Test
	public void refusedFileTypeShowsAsFailed() throws Exception {
		acceptNewPhone();
		// Every file the new phone receives is answered with an error line, standing for a
		// refusal.
		fileServer = new FileServer("command_response_error");
		final ShareOldTranActivity tran = choose("app");
		heard("command_exchange_finished");
		final ListView rows = (ListView) tran.findViewById(id("buding_lv_old_data_tran"));
		// Only app was chosen, so the list settles at one row; idle then applies any pending row
		// update before the percentage is read.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getChildCount() == 1;
			}
		});
		idle();
		TextView percent = (TextView) rows.getChildAt(0).findViewById(id("buding_tv_percent"));
		// A refused type must never reach 100%; the exact failed text is not pinned.
		assertTrue(percent.getText().toString(), !"100%".equals(percent.getText().toString()));
	}

	/** A refused phone is told so and cannot start a transfer; the next phone is asked again. */
	@Test
	public void refusedPhoneCannotStartATransfer() throws Exception {
		openOldPhone();
		// Refusing sends command_refuse_exchange to the reporting phone.
		reportIn("Neo").findViewById(id("buding_btn_dialog_no")).performClick();
		heard("command_refuse_exchange");
		// The old phone still answers success to a type list from the refused phone, but must
		// start no transfer screen.
		assertEquals("command_response_success", send("send_types_{\"namelist\":[{\"name\":\"sms\"}]}"));
		idle();
		// getNextStartedActivity returns null when nothing was started since the last read.
		assertNull(shadowOf(app).getNextStartedActivity());
		// A second phone gets a fresh question; reportIn's own checks confirm it names Max.
		reportIn("Max");
	}
}
