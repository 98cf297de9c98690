/*
 * Socket tests of the transfer layer, with SocketDao as the sender and ServerManager as the
 * receiver on loopback. setUp resets singletons, marks storage as mounted and grants free blocks.
 * tearDown closes the listener, stops the servers, and clears the temp queue and Constant.APIP.
 * Incoming transfers are expected as Messages in HandlerManager's temp queue, keyed by their date.
 * Progress is read from msgStatus: 2 means pending, 1 means done and 0 means refused.
 */
package com.example.xender.model;

import android.content.Intent;
import android.os.Environment;

import com.example.xender.bean.Messages;
import com.example.xender.fragment.PhoneToPhoneTest;
import com.example.xender.utils.Constant;
import com.example.xender.utils.ShareFileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules under the transfer: command framing on 17991, the 8-byte file key on 9990 and a full
 * storage. The app's own sender (SocketDao) talks to the app's own receiver (ServerManager) here.
 */
@RunWith(RobolectricTestRunner.class)
public class FileChannelTest {
	/**
	 * Listener standing in for the other phone's command port, set by a test and closed in
	 * tearDown.
	 */
	private ServerSocket peer;

	@Before
	public void setUp() throws Exception {
		PhoneToPhoneTest.resetSingletons();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 1000 free blocks let receives through; the full-storage test lowers this to 0.
		PhoneToPhoneTest.setFreeBlocks(1000);
	}

	@After
	public void tearDown() throws Exception {
		if (peer != null) {
			peer.close();
		}
		ServerManager.getInstance().stopAllServer();
		Thread.sleep(100);
		ServerManager.getInstance().stopAllServer();
		// Clears the temp queue and the peer address so the next test starts with no queued
		// receive and no peer.
		HandlerManager.getHandlerManager().getTempMsgs().clear();
		Constant.APIP = null;
	}

	// One line out ("cmd\r\n"), and only the exact reply command_response_success counts.
	@Test
	public void commandIsOneLineAndOnlyExactSuccessCounts() throws Exception {
		peer = listen(SocketDao.PORT_COMMOND);
		// got keeps what the peer read on each of its two connections.
		final String[] got = new String[2];
		final String[] replies = { "command_response_success", "command_response_success_not" };
		// The peer accepts two connections in turn, reads one chunk of up to 64 bytes and answers
		// with replies[i]: the exact success word first, then a longer word that starts with it.
		Thread t = new Thread(() -> {
			try {
				for (int i = 0; i < 2; i++) {
					try (Socket c = peer.accept()) {
						byte[] line = new byte[64];
						// A single read is taken to hold the whole command line.
						int n = c.getInputStream().read(line);
						got[i] = new String(line, 0, n);
						c.getOutputStream().write(replies[i].getBytes());
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.start();
		SocketDao dao = new SocketDao();
		// The exact reply gives true; "command_response_success_not" gives false, so a reply that
		// only starts with the success word is not accepted.
		assertTrue(dao.doSendString("127.0.0.1", "ip_refuse"));
		assertFalse(dao.doSendString("127.0.0.1", "ip_refuse"));
		t.join(5000);
		// The command goes out framed with a trailing CRLF.
		assertEquals("ip_refuse\r\n", got[0]);
	}

	// The receiver finds the file by the 8-byte key: bytes sent under a message's date land in
	// that message's file under xender/<type>/, and an unknown key gets an error line.
	@Test
	public void fileKeyPicksTheMessageAndUnknownKeyIsRefused() throws Exception {
		// Two incoming entries are queued under keys 100 and 200, with sizes 3 and 4.
		Messages a = message("a.mp3", 3, 100L);
		Messages b = message("b.mp4", 4, 200L);
		HandlerManager.getHandlerManager().addTempMsg(a);
		HandlerManager.getHandlerManager().addTempMsg(b);
		// The command listener is a no-op; this test only uses the message port.
		ServerManager.getInstance().startMsgServer(cmd -> { });
		PhoneToPhoneTest.waitListening(SocketDao.PORT_MSG);
		// Date 200 matches b, and "vid!" is 4 bytes, matching b's size.
		Messages out = outgoing("b.mp4", "vid!", 200L);
		new SocketDao().doSendMsg("127.0.0.1", out);
		assertEquals(1, out.getMsgStatus());
		File saved = new File(ShareFileUtil.getShareFileUtil().getKuanChuanPath("b.mp4"), "b.mp4");
		// The receiver marks b done on its own thread, so the test polls until it does.
		PhoneToPhoneTest.idleUntil(() -> b.getMsgStatus() == 1);
		assertEquals("vid!", new String(Files.readAllBytes(saved.toPath())));
		assertTrue(saved.getParent().endsWith("xender/video"));
		// a was not sent, so it stays pending (2).
		assertEquals(2, a.getMsgStatus());

		// Key 300 matches no queued entry, so the sender ends refused (0) and no file is written.
		Messages unknown = outgoing("c.txt", "x", 300L);
		new SocketDao().doSendMsg("127.0.0.1", unknown);
		assertEquals(0, unknown.getMsgStatus());
		assertFalse(new File(ShareFileUtil.getShareFileUtil().getKuanChuanPath("c.txt"), "c.txt").exists());
	}

	// Full storage: the sender is refused, the peer is told command_sdcard_no_space, the receive
	// queue is cancelled and the screen is told (which=receive).
	@Test
	public void fullStorageRefusesAndTellsPeerAndScreen() throws Exception {
		PhoneToPhoneTest.setFreeBlocks(0);
		// With APIP on loopback, the receiver's no-space notice reaches the peer listener on the
		// command port.
		Constant.APIP = "127.0.0.1";
		peer = listen(SocketDao.PORT_COMMOND);
		Messages in = message("big.jpg", 5, 400L);
		HandlerManager.getHandlerManager().addTempMsg(in);
		ServerManager.getInstance().startMsgServer(cmd -> { });
		PhoneToPhoneTest.waitListening(SocketDao.PORT_MSG);
		Messages out = outgoing("big.jpg", "12345", 400L);
		new SocketDao().doSendMsg("127.0.0.1", out);
		assertEquals(0, out.getMsgStatus());
		// The timeout stops accept from hanging the test if the notice never comes.
		peer.setSoTimeout(5000);
		try (Socket c = peer.accept()) {
			assertEquals("command_sdcard_no_space",
					new BufferedReader(new InputStreamReader(c.getInputStream())).readLine());
			// Answers with the exact success word so the receiver's command send completes.
			c.getOutputStream().write("command_response_success".getBytes());
		}
		PhoneToPhoneTest.idleUntil(() -> tranError() != null);
		assertEquals("receive", tranError().getStringExtra("which"));
		assertEquals(0, in.getMsgStatus());
		assertTrue(HandlerManager.getHandlerManager().getTempMsgs().isEmpty());
	}

	/**
	 * Scans every broadcast sent so far and returns the first transfer-error intent, or null if
	 * there is none.
	 */
	private static Intent tranError() {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com_buding_action_data_tran_error".equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	private static ServerSocket listen(int port) throws Exception {
		ServerSocket s = new ServerSocket();
		// Reuse is set before bind so the port can be bound again soon after an earlier test
		// closed it.
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress(port));
		return s;
	}

	/**
	 * Builds an entry with the given date as its key, msgStatus 2 (pending) and status 0, the
	 * shape used for incoming entries.
	 */
	private static Messages message(String name, long size, long date) {
		Messages m = new Messages();
		m.setName(name);
		m.setSize(size);
		m.setDate(date);
		m.setMsgStatus(2);
		m.setStatus(0);
		return m;
	}

	/**
	 * Writes the data into the app's files dir and takes the size from the file, so size and bytes
	 * always agree; status 1 and the path mark it as outgoing.
	 */
	private static Messages outgoing(String name, String data, long date) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write(data.getBytes());
		}
		Messages m = message(name, f.length(), date);
		m.setStatus(1);
		m.setFilePath(f.getPath());
		return m;
	}
}
