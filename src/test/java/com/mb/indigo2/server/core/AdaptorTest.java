/*
 * Starts one adaptor in this JVM through Main.startup, with system properties for its port, its
 * master role and an unreachable partner, and then talks to it as a CmcsComunicator client.
 * Commands that make the process exit run in child JVMs launched with this JVM's java and
 * classpath. Their exit codes are checked, and their merged output is read back from
 * ../../NAME.log.
 */
package com.mb.indigo2.server.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mb.indigo2.imagent.CmcsComunicator;
import com.mb.indigo2.imagent.FileHandler;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the adaptor as Main joins it: one in this JVM for the commands that leave it running, and
 * child JVMs for those that end the process. The working directory is target/adaptor/bin, so
 * ../../ is target/.
 */
public class AdaptorTest {
	private static final String MAIN = Main.class.getName();
	private static int port;

	@BeforeClass
	public static void startAdaptor() throws Exception {
		port = freePort();
		System.setProperty("adaptor.port", String.valueOf(port));
		System.setProperty("adaptor.master", "true");
		// Nothing listens on the target port, so the adaptor has no partner, and the tests expect
		// it to report master (97^#1, <ha>M</ha>).
		System.setProperty("adaptor.target", String.valueOf(freePort()));
		new Main().startup(new Vector<String>(Arrays.asList("conf/testAdaptor")));
		// With no messages, talk only waits until the adaptor accepts a connection.
		talk(port);
	}

	public static int freePort() throws IOException {
		ServerSocket ss = new ServerSocket(0);
		ss.close();
		return ss.getLocalPort();
	}

	/**
	 * Sends the messages on one connection, once the port answers, and returns the replies up to
	 * the first that fails.
	 */
	private static List<String> talk(int port, String... msgs) throws Exception {
		CmcsComunicator com = new CmcsComunicator();
		// Retries every 100 ms and rethrows the IOException on attempt 151, after about 15 s.
		for (int i = 0; ; i++) {
			try {
				com.connect("localhost", port, 5000);
				break;
			} catch (IOException e) {
				if (i == 150)
					throw e;
				Thread.sleep(100);
			}
		}
		List<String> replies = new ArrayList<String>();
		try {
			for (String msg : msgs) {
				com.send(msg);
				replies.add(com.receive());
			}
		} catch (IOException e) {
		}
		com.close();
		return replies;
	}

	/**
	 * A child JVM on the test classpath. Its output goes to ../../NAME.log.
	 */
	private static Process child(String name, String... args) throws IOException {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home")
				+ "/bin/java", "-cp", System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).redirectErrorStream(true)
				.redirectOutput(new File("../../" + name + ".log")).start();
	}

	private static String log(String name) throws IOException {
		return new FileHandler().readFile("../../" + name + ".log");
	}

	@Test
	public void startsAsSlaveOfThisAdaptorAndStops() throws Exception {
		new FileHandler().writeFile("banner line\n", "../../BANNER_AD.txt");
		int childPort = freePort();
		Process p = child("child", "-Dadaptor.port=" + childPort, "-Dadaptor.master=false",
				"-Dadaptor.target=" + port, MAIN, "../conf/child");
		// The child is a slave of the in-JVM adaptor. It answers 1000 with 97^#2, where the master
		// answers 97^#1, and it answers 102 with 97, then shuts down and exits 0.
		assertEquals(Arrays.asList("97^#2", "97"), talk(childPort, "1000", "102"));
		assertEquals(0, p.waitFor());
		String log = log("child");
		for (String line : new String[] { "banner line", "adaptorName : child", "log4j watch",
				"InstanceManagerAgent is Starting...", "HeartAgent is Starting...",
				"Indigo HA Agent Start [Slave]", "Shutdown Process....", "cmcs server down : true",
				"HA monitoring stop" })
			assertTrue(line, log.contains(line));
	}

	@Test
	public void endsWithoutConfigurationDirectory() throws Exception {
		assertEquals(0, child("noArgument", MAIN).waitFor());
		assertTrue(log("noArgument").contains("Configuration directory path not found,"));
	}

	@Test
	public void startLogsAMissingAdaptorConfig() throws Exception {
		FileHandler fh = new FileHandler();
		// The copy goes to ../../noBean, the directory prepended to the child's classpath below.
		fh.writeFile(fh.readFile("../../test-classes/haBean.xml"), "../../noBean/bean.xml");
		// The later -cp wins, so this bean.xml, which has no beans, comes first.
		assertEquals(0, child("noBean", "-cp", "../../noBean" + File.pathSeparator
				+ System.getProperty("java.class.path"), MAIN, "../conf/noBean").waitFor());
		assertTrue(log("noBean").contains("No bean named 'adaptorConfig'"));
	}

	@Test
	public void setPidWritesThePidFile() throws Exception {
		new File("../../im/pid").mkdirs();
		// Command 110 with 4242 answers 97, and the file named after the adaptor reads back as
		// 4242 with a trailing newline.
		assertEquals(Arrays.asList("97"), talk(port, "110^#4242"));
		assertEquals("4242\n", new FileHandler().readFile("../../im/pid/testAdaptor"));
	}

	@Test
	public void setPidEndsTheProcessOnABadPid() throws Exception {
		int childPort = freePort();
		Process p = child("badPid", "-Dadaptor.port=" + childPort, "-Dadaptor.master=true",
				"-Dadaptor.target=" + freePort(), MAIN, "../conf/badPid");
		// An empty pid argument gets 99, and the child then exits with status 1.
		assertEquals(Arrays.asList("99"), talk(childPort, "110^#"));
		assertEquals(1, p.waitFor());
	}

	@Test
	public void setPidAnswersOnceWhenTheFileCannotBeWritten() throws Exception {
		// Removing the directory makes the pid write fail: 110 answers 99, and the same connection
		// still answers 900 with the heartbeat.
		new FileHandler().deleteAllFile("../../im/pid");
		new File("../../im/pid").delete();
		List<String> replies = talk(port, "110^#4242", "900");
		assertEquals("99", replies.get(0));
		assertTrue(replies.get(1), replies.get(1).startsWith("97^#<ad>"));
	}

	@Test
	public void pingAnswersTheHeartbeatAndCloses() throws Exception {
		// The adaptor answers 900 with the heartbeat and then closes the connection, so 1000 fails
		// and talk returns one reply.
		List<String> replies = talk(port, "900", "1000");
		assertEquals(1, replies.size());
		assertTrue(replies.get(0), replies.get(0).matches("97\\^#<ad><pdname>testAdaptor</pdname>"
				+ "<imStatus>97</imStatus>.*<ha>M</ha>.*<pdtype>AD</pdtype><status>1</status></ad>"));
	}

	@Test
	public void haStatusOfAMaster() throws Exception {
		assertEquals(Arrays.asList("97^#1"), talk(port, "1000"));
	}

	@Test
	public void idleConnectionIsClosedAfterSocketTimeOut() throws Exception {
		// The client sends nothing; read() returning -1 within 5000 ms shows the adaptor closed
		// the idle connection, while a SocketTimeoutException would fail the test.
		Socket s = new Socket("localhost", port);
		s.setSoTimeout(5000);
		assertEquals(-1, s.getInputStream().read());
		s.close();
	}

	@Test
	public void writesThePidFileOnWindowsOnly() throws Exception {
		new File("../../im/pid").mkdirs();
		// In this JVM writePID returns true yet creates no file. The child below has os.name set
		// to a Windows value and is expected to write it.
		assertTrue(new Main().writePID("../../im/pid/here_tmp"));
		assertFalse(new File("../../im/pid/here_tmp").exists());

		File pidFile = new File("../../im/pid/win_tmp");
		pidFile.delete();
		Process p = child("win", "-Dos.name=Windows 10", MAIN, "../conf/win");
		// Waits up to 150 × 100 ms for the pid file, then kills the child, which keeps running
		// otherwise.
		for (int i = 0; i < 150 && !pidFile.exists(); i++)
			Thread.sleep(100);
		p.destroy();
		p.waitFor();
		String pid = new FileHandler().readFile(pidFile);
		assertTrue(log("win").contains("Process ID(" + pid.trim() + ")"));
	}
}
