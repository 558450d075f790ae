package com.mb.indigo2.winutil;

import com.sun.management.OperatingSystemMXBean;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Gets SystemInformation(ProcessID, CPU Usage,Uptime etc..)
 */
public abstract class SystemInformation {
    private static Log log=LogFactory.getLog(SystemInformation.class);
   
    /**
     * Gets elapsed Time of JVM
     * @return uptime of the JVM in milliseconds
     */
    public static long getElapsedTime() {
        RuntimeMXBean rmb = ManagementFactory.getRuntimeMXBean();
        return rmb.getUptime();
    }
    
    /**
     * retrieve Process ID
     * @return ProcessID
     */
    public static int getProcessID() {
        RuntimeMXBean rmb = ManagementFactory.getRuntimeMXBean();
        String processId = rmb.getName();
        // The runtime name is expected as "pid@host". Without an '@', substring throws
        // StringIndexOutOfBoundsException, and a non-numeric prefix makes parseInt throw
        // NumberFormatException.
        processId = processId.substring(0, processId.indexOf("@"));

        return Integer.parseInt(processId);
    }

    /**
     * Terminate Process
     * @param pid Process ID will be terminated
     * @return true if the taskkill command could be started
     */
    public static boolean terminateProcess(int pid) {
        Process process = null;
        Runtime rt = Runtime.getRuntime();
        boolean flag = true;
        try {
            // taskkill is a Windows command and /F forces termination. A true result only means
            // the command started; its exit status is never read.
            process = rt.exec("taskkill /F /PID " + pid);
        } catch (IOException ex) {
            ex.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Get JVM start time
     * @return time in milliseconds unit
     */
    public static long getCreatedTime() {
        RuntimeMXBean rmb = ManagementFactory.getRuntimeMXBean();
        return rmb.getStartTime();
    }

    /**
     * Get CPU Usage 
     * @return CPU time used by this process, in nanoseconds
     */
    public static long getProcessCPUTime() {
        OperatingSystemMXBean osbean =
                                         (OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean();
        return osbean.getProcessCpuTime();
    }
    
    @Deprecated
    public static double getProcessCPUUsage(){
      OperatingSystemMXBean osbean =
          (OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean();
      RuntimeMXBean runbean=ManagementFactory.getRuntimeMXBean();
      
      
      long bfprocesstime=osbean.getProcessCpuTime();
      long bfuptime=runbean.getUptime();
      long ncpus=osbean.getAvailableProcessors();
      
      for(int i=0;i<1000000;i++){
          // dummy loop so that some time passes between the two samples
          ncpus=osbean.getAvailableProcessors();
      }
      
      
      long afprocesstime=osbean.getProcessCpuTime();
      long afuptime=runbean.getUptime();
      
      // Nanoseconds divided by milliseconds times 10^4 gives a percentage of one CPU. For example,
      // 5,000,000 ns over 10 ms is 5,000,000 / 100,000 = 5. If no millisecond has passed, the
      // divisor is zero.
      float cal=(afprocesstime-bfprocesstime)/((afuptime-bfuptime)*10000f);
      
      return Math.min(99f, cal);
    }
    
    
      /** Previous CPU Monitoring's System Time*/
      private static long prevUpTime = -1;
      
      /** Previous CPU Monitoring's Program Time*/
      private static long prevProcessCpuTime = -1;
    /** 
     * Get process CPU Usage. Return value between 0 ~ 99 . <BR>
     * Formula : (process CPU time in units of 10^-9 seconds)/((real elapsed time in units of 10^-3 seconds) * 10000 (10^4) * number of CPUs)
     * It throws no exception 
     * @return process's CPU Usage Percentage between 0 ~ 99
     * */
    public static float getProcessCPUUsagePercent() {
        float used = 0.0f;
        try{
            MBeanServerConnection connection = ManagementFactory.getPlatformMBeanServer();
            RuntimeMXBean rumtimeMbean = ManagementFactory.getRuntimeMXBean();
            long upTime = rumtimeMbean.getUptime();   
            ObjectName oName = new ObjectName("java.lang:type=OperatingSystem");
            long processCpuTime = (Long)connection.getAttribute(oName, "ProcessCpuTime");
            int nCPUs=(Integer) connection.getAttribute(oName, "AvailableProcessors");
            // The first call, or one in the same millisecond, only records the baseline and returns
            // 0. Because the samples are static, later calls measure the interval since the
            // previous call from any caller.
            if(prevUpTime == -1 || upTime == prevUpTime){
                prevUpTime = upTime;
                prevProcessCpuTime = processCpuTime;
                used = 0.0f;
            }else{
                long elapsedCpu = processCpuTime-prevProcessCpuTime;
                long elapsedTime = upTime-prevUpTime;
                 // Dividing by nCPUs scales the result to the whole machine. For example,
                 // 200,000,000 ns over 100 ms on 4 CPUs is 200,000,000 / 4,000,000 = 50.
                 used = Math.min(99f, elapsedCpu / (elapsedTime*10000f*nCPUs));
                 prevUpTime = upTime;
                 prevProcessCpuTime = processCpuTime;
            }
        }catch(Exception e){
            // Any failure is logged at debug level and the method returns 0.
            log.debug("CPU monitor error. err msg:" +e.getMessage());
        }
        return used;
    }
    /**
     * forbidden constructor.
     * this class only provides static utility methods.
     */
    private SystemInformation() {
       
    }

    
}
