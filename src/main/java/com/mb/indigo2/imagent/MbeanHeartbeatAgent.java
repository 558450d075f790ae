/*
 * Fills the heartbeat fields inherited from HeartbeatAgent with readings of this JVM: the process
 * CPU percentage as a whole number, the process creation time and the used heap in kilobytes.
 */
package com.mb.indigo2.imagent;

import com.mb.indigo2.winutil.SystemInformation;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MbeanHeartbeatAgent extends HeartbeatAgent {
	private final Log log = LogFactory.getLog(MbeanHeartbeatAgent.class);
	
	
	@Override
	public void getSystemResource() {
		MemoryUsage musage = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();		
	
		// All four fields start as the placeholder, so a failed CPU reading, and cpu_time, which
		// is never set here, stay as IMCode.NULL.
		cpu_rate=IMCode.NULL;
		cpu_time=IMCode.NULL;
		elapsed=IMCode.NULL;
		mem=IMCode.NULL;
		try {				
			
			cpu_rate = String.valueOf(SystemInformation.getProcessCPUUsagePercent());
		} catch (Exception e) {
			log.error("System cpu info loading error... ["+e.getMessage()+"]");
			cpu_rate=IMCode.NULL;
		}
		// Drops the fraction, e.g. "12.7" becomes "12"; the placeholder "_" has no dot and is left
		// as it is.
		if (cpu_rate.indexOf(".") > 0) {
			cpu_rate = cpu_rate.substring(0, cpu_rate.indexOf("."));
		}
		elapsed=SystemInformation.getCreatedTime()+""; 	
		// getUsed is in bytes, so dividing by 1024 gives whole kilobytes, e.g. 3145728 bytes
		// becomes "3072".
		mem= (musage.getUsed()/1024)+"";
	}
}
