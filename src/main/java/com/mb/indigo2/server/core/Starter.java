/*
 * Second startup stage. It logs each line of ../../BANNER_AD.txt when that file exists. It then
 * references SpringMediator, whose static initializer builds the context from bean.xml, and looks
 * up the adaptorConfig bean. The instance is kept in a static field, so getInstance returns the
 * last started Starter, or null before start runs.
 */
package com.mb.indigo2.server.core;

import com.mb.indigo2.springsupport.AdaptorConfig;
import com.mb.indigo2.springsupport.SpringMediator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Starter {
	private final Log log = LogFactory.getLog(Starter.class);
	private static Starter instance;

	public static Starter getInstance() {
		return instance;
	}

	public void start(String confPath) {
		instance = this;
		try {			
		 	String bannerFileName = "../../BANNER_AD.txt";
			File banFile = new File(bannerFileName);
			if (banFile.exists()) {
				
				BufferedReader br = null;
				try {
					br = new BufferedReader( new FileReader( banFile));
					String line = null;
					while ( (line = br.readLine()) != null ) {
						log.info(line);
					}
				} catch (Exception e) {
					log.warn("BANNER Read ERROR!!" +e.getMessage());
				} finally {
					try {
						// Closing happens in finally so the reader is released even when a read
						// fails partway.
						if ( br != null ) br.close();
					} catch ( Exception ex) {}
				}
			}
			
			// The first reference to SpringMediator triggers the context build.
			SpringMediator.getInstatance();
			AdaptorConfig adaptorConfig = (AdaptorConfig)SpringMediator.getInstatance().getBean("adaptorConfig");

			if(adaptorConfig ==null)
				log.warn("Adaptor Config bean not decleare...");
			
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
				}
			});
			
			
		} catch (Exception ex) {	
			// Any failure is only logged, and start returns normally.
			log.error(ex.getMessage(), ex);
		}
	}

	public void stop() {
	}
}
