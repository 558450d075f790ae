/*
 * Entry point of the adaptor process. The first argument is the configuration directory, and its
 * last path segment becomes the adaptor name in AdaptorConfig. A PID file named after that segment
 * is then written under ../../im/pid, and the process exits with status 1 if that fails. Only
 * after that does Starter bring up the Spring context.
 */
package com.mb.indigo2.server.core;

import com.mb.indigo2.springsupport.AdaptorConfig;
import com.mb.indigo2.winutil.WinProcess;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Main {
	private final Log log= LogFactory.getLog(Main.class);
	private final int IDX_CONF_PATH=0;
	
	public static void main(String[] args) throws Exception {
		new Main().startup(new Vector(Arrays.asList(args)));
	}

	public void startup(Vector argslist) throws Exception {
		// Without a path the process exits with status 0.
		if (argslist.size() < 1) {
			System.out.println("Configuration directory path not found,");
			System.exit(0);
		}

		String confPath = (String) argslist.get(IDX_CONF_PATH);
		
		Thread.currentThread().setName("IndigoAdaptor");
		
		// Takes the text after the last separator, e.g. "conf/adaptorA" on Unix gives "adaptorA";
		// a path ending in a separator gives an empty name.
		AdaptorConfig.getInstance().setAdaptorName(confPath.substring(confPath.lastIndexOf(File.separator)+1, confPath.length()));
		log.debug("adaptorName : "+AdaptorConfig.getInstance().getAdaptorName());
		// For that example the file is ../../im/pid/adaptorA_tmp, resolved against the working
		// directory.
		String pidPath = "../../im"
			+ File.separator
			+ "pid"
			+ File.separator
			+ confPath.substring(confPath.lastIndexOf(File.separator) + 1, confPath.length())
			+ "_tmp";
		

		if(!writePID(pidPath)) {
			log.error("PID File cannot be written in "+pidPath);			
			System.exit(1);
		}		
		
		new Starter().start(confPath);
	}

	public boolean writePID(String pidPath) {
		String os = System.getProperty("os.name");
		boolean isPidWritten = true;		
		// The PID is written only on Windows; on other systems nothing is written and true is
		// returned.
		if (os.toUpperCase().startsWith("WIN")) {
			int writePidCount = 3;
			// Up to three attempts, sleeping 5 seconds after each IOException; the result is false
			// only when all three fail.
			while (writePidCount-- > 0) {
				WinProcess process = new WinProcess();
				try {
					log.info("Process ID(" + process.getPID() + ") has been set by the Management Bean");
					process.writePIDFile(pidPath, false);
					isPidWritten= true;
					break;
				} catch (IOException e) {
					isPidWritten= false;
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e1) {

					}
					log.warn(e.getMessage(),e);
				}
			}
		}
		return isPidWritten;
	}

}
