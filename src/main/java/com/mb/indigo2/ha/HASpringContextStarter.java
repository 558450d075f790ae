/*
 * Starts and stops a child Spring XML context under a given parent, loading a list of classpath
 * locations; IndigoHA calls start when it takes the master role and stop when it steps back to
 * slave.
 */
package com.mb.indigo2.ha;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Context를 Start/Stop 한다. 
 */
public class HASpringContextStarter {
	private Log log = LogFactory.getLog(HASpringContextStarter.class);

	private ClassPathXmlApplicationContext ctx;
	private ApplicationContext parent;
	private String[] configureLocations;
	
	public HASpringContextStarter(ApplicationContext parent) {
		this.parent = parent;
	}

	public HASpringContextStarter(ApplicationContext parent, String configureLocation) {
		this(parent, configureLocation, null);
	}
	
	public HASpringContextStarter(ApplicationContext parent, String[] configureLocations) {
		this(parent, null, configureLocations);
	}

	/**
	 * A single location wins over the array, and with both null the list defaults to haBean.xml.
	 * The one-argument constructor leaves the list null, so setConfigureLocations must be called
	 * before start.
	 */
	public HASpringContextStarter(ApplicationContext ctx, String configureLocation, String[] configureLocations) {
		this(ctx);
		if(configureLocation != null) {
			this.configureLocations = new String[] { configureLocation };
		} else if(configureLocations != null) {
			this.configureLocations = configureLocations; 
		} else {
			this.configureLocations = new String[]{"haBean.xml"};
		}
	}

	public void start() {
		log.warn("====  HA SpringContext Start =========");
		for(String conf : configureLocations) {
			log.info(conf);
		}
		
		// Each call builds a new context, which loads and refreshes as it is constructed, and
		// replaces the reference to the previous one.
		ctx = new ClassPathXmlApplicationContext(configureLocations, parent);
	}
	
	public void stop() throws IndigoHAException {
		try {
			// Before any start ctx is null; the resulting NullPointerException is caught below and
			// rethrown as IndigoHAException.
			ctx.destroy();
			log.warn("====  HA SpringContext Stop =========");
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error(ex);
			throw new IndigoHAException(ex);
		}
	}

	public String[] getConfigureLocations() {
		return configureLocations;
	}

	public void setConfigureLocations(String[] configureLocations) {
		this.configureLocations = configureLocations;
	}
}
