/*
 * Exercises IndigoHA agents built by IndigoHAFactory and reads the static
 * IndigoHA.getHACurrentStatus() after start() or after a direct run() call. The partner host and
 * the ESB target are one of two things. One is a local ServerSocket whose daemon thread answers
 * every request with "97^#" and a fixed HA status. The other is a port that was bound and
 * released, so connections to it are refused. Tests swap targets with setHostTarget and
 * setEsbTarget between run() calls to walk one agent through several transitions. agent() records
 * every agent so that stopAgents() stops it after the test.
 */
package com.mb.indigo2.ha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mb.indigo2.imagent.CmcsComunicator;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * Drives the HA agents through start() and run(). The partner and the ESB are a ServerSocket
 * that answers 1000 as an adaptor does, or a closed port.
 */
public class IndigoHATest {
	private List<IndigoHA> agents = new ArrayList<IndigoHA>();

	@After
	public void stopAgents() throws Exception {
		for (IndigoHA ha : agents)
			ha.stop();
	}

	/**
	 * Binds an ephemeral port and releases it at once, so a later connect to that number is
	 * expected to be refused.
	 */
	private static int closedPort() throws IOException {
		ServerSocket ss = new ServerSocket(0);
		ss.close();
		return ss.getLocalPort();
	}

	/**
	 * A partner whose HA status is the given one.
	 */
	private static int partner(final int status) throws IOException {
		final ServerSocket ss = new ServerSocket(0);
		Thread t = new Thread() {
			public void run() {
				// Serves connections until accept() throws; a failure while receiving or replying
				// only drops that one connection.
				while (true) {
					try {
						CmcsComunicator com = new CmcsComunicator(ss.accept());
						try {
							com.receive();
							com.send("97^#" + status);
						} catch (IOException e) {
						}
						com.close();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		// Daemon, so the endless accept loop does not keep the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
		return ss.getLocalPort();
	}

	private IndigoHA agent(boolean backMaster, boolean master, int targetPort, String location) {
		HABeanInfo info = new HABeanInfo();
		info.setMaster(master);
		info.setBackMaster(backMaster);
		info.setTargetHost("localhost:" + targetPort);
		info.setConfigureLocation(location);
		// The tests call run() themselves, and the ping timeout test relies on 300 being short
		// enough for start() to fail within 2000 ms.
		info.setMonitorInterval(3600);
		info.setPingTimeout(300);
		IndigoHA ha = IndigoHAFactory.getFactory(info);
		agents.add(ha);
		return ha;
	}

	private static void assertStatus(int status) {
		assertEquals(HACode.getStatus(status), HACode.getStatus(IndigoHA.getHACurrentStatus()));
	}

	@Test
	public void defaultStartStaysSlaveOnlyBehindAMaster() throws Exception {
		agent(false, true, partner(HACode.MASTER), "haBean.xml").start();
		assertStatus(HACode.SLAVE);
		agent(false, false, partner(HACode.SLAVE), "haBean.xml").start();
		assertStatus(HACode.MASTER);
		agent(false, false, closedPort(), "haBean.xml").start();
		assertStatus(HACode.MASTER);
	}

	@Test
	public void defaultSlaveTakesOverUnlessItsEsbIsDownAndStepsBackToAMaster() throws Exception {
		// With host and ESB both refused, run() stays SLAVE. Once the ESB answers, it takes over
		// as MASTER. A SLAVE partner keeps it MASTER, and a MASTER partner sends it back to SLAVE.
		IndigoHA ha = agent(false, false, closedPort(), "haBean.xml");
		ha.setEsbTarget("localhost:" + closedPort());
		ha.run();
		assertStatus(HACode.SLAVE);
		ha.setEsbTarget("localhost:" + partner(HACode.MASTER));
		ha.run();
		assertStatus(HACode.MASTER);
		ha.setHostTarget("localhost:" + partner(HACode.SLAVE));
		ha.run();
		assertStatus(HACode.MASTER);
		ha.setHostTarget("localhost:" + partner(HACode.MASTER));
		ha.run();
		assertStatus(HACode.SLAVE);
	}

	@Test
	public void masterBackReturnsToTheConfiguredRole() throws Exception {
		IndigoHA slave = agent(true, false, closedPort(), "haBean.xml");
		slave.start();
		assertStatus(HACode.MASTER);
		slave.setHostTarget("localhost:" + partner(HACode.MASTER));
		slave.run();
		assertStatus(HACode.SLAVE);

		// A configured master with backMaster set ends up SLAVE after run() when host and ESB are
		// refused, and a SLAVE partner brings it back to MASTER.
		IndigoHA master = agent(true, true, closedPort(), "haBean.xml");
		master.start();
		master.setEsbTarget("localhost:" + closedPort());
		master.run();
		assertStatus(HACode.SLAVE);
		master.setHostTarget("localhost:" + partner(HACode.SLAVE));
		master.run();
		assertStatus(HACode.MASTER);
	}

	@Test
	public void pingTimeoutIsTakenFromTheBeanInfo() throws Exception {
		// Accepts connections but never replies, so start() has to give up on its own timeout and
		// throw IndigoHAException.
		ServerSocket silent = new ServerSocket(0);
		long begin = System.currentTimeMillis();
		try {
			agent(false, false, silent.getLocalPort(), "haBean.xml").start();
			fail("a partner that does not answer");
		} catch (IndigoHAException e) {
			assertTrue(System.currentTimeMillis() - begin < 2000);
		}
		silent.close();
	}

	@Test
	public void failedContextStartLeavesSlaveForTheNextRun() throws Exception {
		// The configure location names a file the context cannot start from; run() is still
		// expected to leave the status SLAVE.
		IndigoHA ha = agent(false, false, closedPort(), "missing.xml");
		ha.run();
		assertStatus(HACode.SLAVE);
	}
}
