/*
 * Exercises MessageBiz the way the history screens use it: one instance writes (insert, insertAll,
 * update, delete) and a second instance reads. The writes complete on a pool thread, so every
 * check polls with until for up to 3 seconds instead of reading once. The helper all renders the
 * first page of rows as "name:msgStatus" joined by spaces, so order and status changes can be
 * compared as one string. msgStatus 2 marks a running transfer and 1 a finished one.
 */
package com.example.xender.db;

import com.example.xender.bean.Messages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static com.example.xender.StartSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 2: the transfer history round trip through MessageBiz, whose writes run on the pool. */
@RunWith(RobolectricTestRunner.class)
public class MessageBizTest {

	/**
	 * The writer. Reads through reader can only see a write after the pool has applied it, which
	 * is why each step below waits.
	 */
	private final MessageBiz biz = new MessageBiz(RuntimeEnvironment.getApplication());
	/** The history screens read through their own MessageBiz while the transfer code writes through another. */
	private final MessageBiz reader = new MessageBiz(RuntimeEnvironment.getApplication());

	private static Messages msg(String name, int status, int msgStatus, long date) {
		Messages m = new Messages();
		m.setUserName("peer");
		m.setName(name);
		m.setFilePath("/sdcard/xender/pic/" + name);
		m.setStatus(status);
		m.setMsgStatus(msgStatus);
		m.setDate(date);
		m.setSize(2048);
		m.setType("pic");
		return m;
	}

	/**
	 * Reads page 0 with up to 10 rows. trim drops only the trailing separator, and an empty
	 * history gives "".
	 */
	private String all() {
		StringBuilder s = new StringBuilder();
		for (Messages m : reader.findMsgByPage(0, 10)) {
			s.append(m.getName()).append(':').append(m.getMsgStatus()).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void aSentFileIsListedOnceDoneAndGoneOnceDeleted() throws Exception {
		ArrayList<Messages> batch = new ArrayList<Messages>();
		batch.add(msg("a.jpg", 1, 2, 1000));
		biz.insertAll(batch);
		// 2 (running), or 0 if the boot's clean-up of running rows comes after it.
		assertTrue(until(() -> all().startsWith("a.jpg:"), 3000));
		// findAll lists only finished rows, so the row still at msgStatus 2 is absent until the
		// update below sets msgStatus 1.
		assertEquals(0, reader.findAll().size());
		biz.update(msg("a.jpg", 1, 1, 1000));
		assertTrue(until(() -> reader.findAll().size() == 1, 3000));
		Messages done = reader.findAll().get(0);
		assertEquals("peer /sdcard/xender/pic/a.jpg 2048 pic", done.getUserName() + " " + done.getFilePath() + " "
				+ done.getSize() + " " + done.getType());
		biz.delete(done);
		assertTrue(until(() -> all().isEmpty(), 3000));
	}

	@Test
	public void aReceivedFileUpdatesOnlyTheNewestRowOfItsName() throws Exception {
		biz.insert(msg("b.jpg", 0, 0, 1000));
		assertTrue(until(() -> all().equals("b.jpg:0"), 3000));
		biz.insert(msg("b.jpg", 0, 0, 2000));
		assertTrue(until(() -> all().equals("b.jpg:0 b.jpg:0"), 3000));
		// Both rows share the name. The expected "b.jpg:1 b.jpg:0" lists the newest (date 2000)
		// first, so only that row finishes and the older one stays at 0.
		biz.update(msg("b.jpg", 0, 1, 2000));
		assertTrue(until(() -> all().equals("b.jpg:1 b.jpg:0"), 3000));
	}
}
