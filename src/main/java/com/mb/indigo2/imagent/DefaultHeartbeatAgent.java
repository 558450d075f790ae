/*
 * Refreshes the shared heartbeat resource fields for the current process, using a Windows helper
 * on Windows and ps output on other systems.
 */
package com.mb.indigo2.imagent;

import com.mb.indigo2.winutil.SystemInformation;

import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultHeartbeatAgent extends HeartbeatAgent {
	private final Log log = LogFactory.getLog(DefaultHeartbeatAgent.class);

	@Override
	public void getSystemResource() {

		// Both branches reset every field to _ first, so a value not gathered on this pass reads
		// as _. On Windows the CPU percent is cut at the decimal point, so 12.7 gives 12, and mem
		// is JVM total memory in KB.
		if (os_name.startsWith("WIN")) {
			cpu_rate = "_";
			cpu_time = "_";
			elapsed = "_";
			mem = "_";

			cpu_rate = String.valueOf(SystemInformation
					.getProcessCPUUsagePercent());
			if (cpu_rate.indexOf(".") > 0) {
				cpu_rate = cpu_rate.substring(0, cpu_rate.indexOf("."));
			}
			mem = Runtime.getRuntime().totalMemory() / 1024 + "";
		} else {
			cpu_rate = "_";
			cpu_time = "_";
			elapsed = "_";
			mem = "_";

			InputStream is = null;
			String sb = "";
			try {
				// Output is a header line and then a row such as "0.5 00:00:03 01:02:03 123456".
				// That row is split at spaces into cpu_rate, cpu_time, elapsed and mem.
				String[] command = { "ps", "-p", pid.trim(), "-o", "pcpu",
						"-o", "time", "-o", "etime", "-o", "vsz" };
				Process p = Runtime.getRuntime().exec(command);
				p.waitFor();
				is = p.getInputStream();
				byte[] buf = null;
				int tmpCnt = 0;
				while (true) {
					buf = new byte[1024];
					if (is.read(buf, 0, 1024) == -1)
						break;
					// The whole 1024-byte buffer is appended each time, so a short read adds NUL
					// padding; the later trim strips it.
					sb = sb + new String(buf);
				}

				// skip the ps header line
				sb = sb.substring(sb.indexOf("\n") + 1, sb.length());

				sb = sb.trim();
				tmpCnt = sb.indexOf(" ");
				cpu_rate = sb.substring(0, tmpCnt).trim();
				sb = sb.substring(tmpCnt, sb.length());
				sb = sb.trim();

				tmpCnt = sb.indexOf(" ");
				cpu_time = sb.substring(0, tmpCnt).trim();
				sb = sb.substring(tmpCnt, sb.length());
				sb = sb.trim();

				tmpCnt = sb.indexOf(" ");
				elapsed = sb.substring(0, tmpCnt).trim();
				sb = sb.substring(tmpCnt, sb.length());
				mem = sb.trim();

			} catch (Exception ex) {
				log.warn(ex.getMessage(), ex);
			} catch (final Error err) {
				log.warn(err.getMessage(), err);
			} finally {
				try {
					if (is != null)
						is.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
