/*
 * Checks SystemInformation and WinProcess against this process. getProcessID must equal the id
 * /proc/self resolves to, and WinProcess must read back the id it wrote. CPU usage is 0 on the
 * first call here and then lies in (0, 99] after 300 ms of busy waiting.
 */
package com.mb.indigo2.winutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class WinProcessTest {

	@Test
	public void pidFileHoldsTheProcessId() throws Exception {
		// /proc/self links to /proc/<pid>, so the canonical file name is the process id.
		String pid = new File("/proc/self").getCanonicalFile().getName();
		assertEquals(Integer.parseInt(pid), SystemInformation.getProcessID());
		WinProcess process = new WinProcess();
		process.writePIDFile("../../winprocess.pid", false);
		assertEquals(pid, process.readPIDFile("../../winprocess.pid"));
	}

	@Test
	public void cpuUsageIsMeasuredSinceThePreviousCall() {
		assertEquals(0f, SystemInformation.getProcessCPUUsagePercent(), 0f);
		long end = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < end)
			;
		float used = SystemInformation.getProcessCPUUsagePercent();
		assertTrue(String.valueOf(used), used > 0 && used <= 99);
	}
}
