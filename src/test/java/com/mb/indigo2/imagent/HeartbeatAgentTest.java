/*
 * Runs each heartbeat agent once and matches HeartbeatAgent.getHeartbeatStr("text") against a
 * slash-separated pattern. The static networkStatus field is checked after runs with different
 * AdaptorConfig network check lists.
 */
package com.mb.indigo2.imagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mb.indigo2.springsupport.AdaptorConfig;
import com.mb.indigo2.winutil.SystemInformation;

import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class HeartbeatAgentTest {

	@BeforeClass
	public static void writePidFile() throws Exception {
		// The pid file is named after the adaptor name set here and holds this JVM's process id.
		AdaptorConfig.getInstance().setAdaptorName("heartbeat");
		new FileHandler().writeFile(String.valueOf(SystemInformation.getProcessID()),
				"../../im/pid/heartbeat");
	}

	private static void assertHeartbeat(String regex) {
		String heartbeat = HeartbeatAgent.getHeartbeatStr("text");
		assertTrue(heartbeat, heartbeat.matches(regex));
	}

	@Test
	public void defaultAgentReadsPsForThePidInThePidFile() {
		new DefaultHeartbeatAgent().run();
		assertHeartbeat("heartbeat/97/9[79]/_/[\\d.]+/\\d+/[\\d:-]+/[\\d:-]+/AD");
	}

	@Test
	public void mbeanAgentReadsTheJvm() {
		new MbeanHeartbeatAgent().run();
		// Unlike the default agent's pattern, the fifth field is digits only, the seventh is "_"
		// and the eighth is exactly the JVM start time in milliseconds.
		assertHeartbeat("heartbeat/97/9[79]/_/\\d+/\\d+/_/"
				+ ManagementFactory.getRuntimeMXBean().getStartTime() + "/AD");
	}

	@Test
	public void networkCheckNeedsEveryEntryToAnswer() throws Exception {
		ServerSocket open = new ServerSocket(0);
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		String up = "localhost:" + open.getLocalPort();
		HeartbeatAgent agent = new MbeanHeartbeatAgent();
		AdaptorConfig.getInstance().setNetChkList(Arrays.asList(up));
		agent.run();
		// 97 while the single entry answers; 99 once a refused entry is added to the list.
		assertEquals("97", HeartbeatAgent.networkStatus);
		AdaptorConfig.getInstance().setNetChkList(Arrays.asList(up, "localhost:" + closed.getLocalPort()));
		agent.run();
		assertEquals("99", HeartbeatAgent.networkStatus);
		open.close();
	}
}
