/*
 * Drives MessageDao directly and synchronously. Five rows are inserted in progress (msgStatus 2),
 * two updates with msgStatus 1 finish some of them, findAll must list just the finished ones, and
 * updateLoadToFail must turn the remaining in-progress rows to 0.
 */
package com.example.xender.db;

import com.example.xender.bean.Messages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * History rows: written at announce (in progress), finished when a transfer ends, listed when done.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDaoTest {

	// A received file finishes only the newest row of its name; a sent file finishes every sent
	// row of its path; the history lists done rows newest batch first, and rows left in progress
	// become failed at the next start.
	@Test
	public void transferEndFinishesTheMatchingRows() {
		MessageDao dao = new MessageDao(RuntimeEnvironment.getApplication());
		dao.insert(row(0, "a.jpg", null, 1L));
		dao.insert(row(0, "a.jpg", null, 2L));
		dao.insert(row(1, "s.mp3", "/x/s.mp3", 3L));
		dao.insert(row(1, "s.mp3", "/x/s.mp3", 4L));
		dao.insert(row(1, "t.mp3", "/x/t.mp3", 5L));

		// The update carries date 0 and a new path. The expected list shows the a.jpg row dated 2
		// finishing with that new path, while the row dated 1 keeps msgStatus 2.
		Messages received = row(0, "a.jpg", "/sd/xender/pic/a.jpg", 0L);
		received.setMsgStatus(1);
		dao.update(received);
		Messages sent = row(1, "s.mp3", "/x/s.mp3", 0L);
		sent.setMsgStatus(1);
		dao.update(sent);

		List<String> done = new ArrayList<String>();
		for (Messages m : dao.findAll()) {
			done.add(m.getDate() + ":" + m.getFilePath());
		}
		assertEquals("[4:/x/s.mp3, 3:/x/s.mp3, 2:/sd/xender/pic/a.jpg]", done.toString());

		// The page lists rows by date, newest first. Traced: date 5 (t.mp3, still running) becomes
		// 0; dates 4, 3 and 2 are done (1); date 1 (the older a.jpg) becomes 0. This gives [0, 1,
		// 1, 1, 0].
		dao.updateLoadToFail();
		List<Integer> states = new ArrayList<Integer>();
		for (Messages m : dao.findMsgByPage(0, 10)) {
			states.add(m.getMsgStatus());
		}
		assertEquals("[0, 1, 1, 1, 0]", states.toString());
	}

	/**
	 * Every row starts at msgStatus 2, the in-progress state the test then changes.
	 */
	private static Messages row(int status, String name, String path, long date) {
		Messages m = new Messages();
		m.setStatus(status);
		m.setName(name);
		m.setFilePath(path);
		m.setDate(date);
		m.setMsgStatus(2);
		return m;
	}
}
