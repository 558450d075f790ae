/*
 * Builds the Spring application context from bean.xml on the class path once, when the class is
 * loaded, and hands out its beans by name. If the failure message mentions
 * java.lang.ClassNotFoundException, the process ends with status -1. Other construction failures
 * are only logged.
 */
package com.mb.indigo2.springsupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SpringMediator {

	Log log = LogFactory.getLog(SpringMediator.class);
	
	public static ClassPathXmlApplicationContext ctx;
	private static SpringMediator mediator ;
	
	static {
		mediator = new SpringMediator();
	}
	public static SpringMediator getInstatance() {
		return mediator;	
	}
	
	public SpringMediator() {		
		try {
			ctx = new ClassPathXmlApplicationContext("bean.xml");
			
			// Closes the context when the JVM shuts down, which runs destroy on DisposableBean
			// beans such as AdaptorConfigBean.
			ctx.registerShutdownHook();
			
		} catch (Exception e) {
			log.fatal(e.getMessage(), e);
			// Only this class-loading failure ends the process; any other exception leaves startup
			// to continue.
			if (e.getMessage().indexOf("java.lang.ClassNotFoundException")>-1) {
				log.fatal("Class Not Found => Process kill !!!");
				System.exit(-1);
			}
		}
		
	}
	
	public Object getBean(String name) {
		return ctx.getBean(name);
	}

}
