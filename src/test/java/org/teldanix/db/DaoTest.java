/*
 * Runs AccountDao, ScoreDao and ChildTordbUtil against real SQLite through Robolectric, with a
 * plain Application in place of the app's own class. Each test writes through one DAO and reads
 * back through the same DAO.
 */
package org.teldanix.db;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.teldanix.bean.Account;
import org.teldanix.bean.LoginInfo;
import org.teldanix.bean.Score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The login restore, a score's plan details and the chapter-torrent table, on real SQLite. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaoTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Only the token changes between calls, so the assertions can tell which write was read back.
	 */
	private static LoginInfo info(String token) {
		LoginInfo info = new LoginInfo();
		info.id = "id";
		info.token = token;
		info.jginfo = "[{\"JGID\":\"s1\"}]";
		return info;
	}

	@Test
	public void lastLoginIsRestoredAfterUpdate() throws Exception {
		AccountDao dao = new AccountDao(ctx);
		dao.insert("alice", "p1", info("t1"));
		// The pauses give each write a later clock time than the one before. The checks rely on
		// queryLastUsr returning the most recently written account, first after an insert and then
		// after an update of the older one.
		Thread.sleep(5);
		dao.insert("bob", "p2", info("t2"));
		assertEquals("bob", dao.queryLastUsr().getName());
		Thread.sleep(5);
		dao.update("alice", "p3", info("t3"));
		Account last = dao.queryLastUsr();
		assertEquals("alice", last.getName());
		assertEquals("p3", last.getPassword());
		assertEquals("t3", last.token);
		assertEquals("[{\"JGID\":\"s1\"}]", last.jginfo);
	}

	@Test
	public void aScoreWithoutPlanDetailsIsStored() {
		Score s = new Score();
		s.setCourseID("c1");
		// The edge case here is an empty plan array: the score must still be stored and read back.
		s.setPlanInfo(new String[0]);
		ScoreDao dao = new ScoreDao(ctx, "alice");
		dao.insert(s);
		assertEquals("c1", ((Score) dao.queryAll().get(0)).getCourseID());
	}

	@Test
	public void openAfterLazyInsertDoesNotWait() throws Exception {
		final ChildTordbUtil util = ChildTordbUtil.getIntence(ctx);
		// The first insert is made without an explicit open.
		util.insert("c1", "ch1.wat");
		Thread t = new Thread() {
			public void run() {
				util.open();
				util.insert("c1", "ch2.wat");
				util.close();
			}
		};
		// As a daemon, a worker stuck in open cannot keep the JVM alive. join waits at most 5 s,
		// and the isAlive check then fails the test instead of hanging it.
		t.setDaemon(true);
		t.start();
		t.join(5000);
		assertFalse(t.isAlive());
		// Both names, one from the test thread and one from the worker, are stored under c1.
		assertEquals(2, util.getChildTorName("c1").size());
	}
}
