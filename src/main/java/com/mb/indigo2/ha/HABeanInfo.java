/*
 * Holds the HA settings that Spring injects and that IndigoHAFactory and the IndigoHA constructor
 * read; the injected application context becomes the parent of the context started on takeover.
 */
package com.mb.indigo2.ha;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class HABeanInfo implements ApplicationContextAware {
	
	private boolean isMaster;
	/**
	 * True selects IndigoHAForMasterBack in IndigoHAFactory, otherwise IndigoHAForDefault.
	 */
	private boolean isBackMaster;
	
	/**
	 * Peer address as host:port, parsed by IndigoHA.
	 */
	private String targetHost;
	/**
	 * Optional host:port of the local ESB; null makes ESB checks report alive.
	 */
	private String esbHost;
	
	/**
	 * Comma-separated classpath XML locations; must not be null because IndigoHA splits it.
	 */
	private String configureLocation; 
	
	/**
	 * Seconds between scheduled checks and before the first one.
	 */
	private int monitorInterval = 10; 
	/**
	 * PingChecker always makes at least one attempt.
	 */
	private int pingFailCount = 1; 
	/**
	 * Used as the PingChecker connect timeout in milliseconds and passed to the peer status
	 * connection.
	 */
	private int pingTimeout = 3000;
	
	private ApplicationContext ctx;
	
	

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.ctx = applicationContext;
	}

	public String getConfigureLocation() {
		return configureLocation;
	}

	public void setConfigureLocation(String configureLocation) {
		this.configureLocation = configureLocation;
	}

	public boolean isMaster() {
		return isMaster;
	}

	public void setMaster(boolean isMaster) {
		this.isMaster = isMaster;
	}

	public String getTargetHost() {
		return targetHost;
	}

	public void setTargetHost(String targetHost) {
		this.targetHost = targetHost;
	}

	public String getEsbHost() {
		return esbHost;
	}

	public void setEsbHost(String esbHost) {
		this.esbHost = esbHost;
	}

	public int getMonitorInterval() {
		return monitorInterval;
	}

	public void setMonitorInterval(int monitorInterval) {
		this.monitorInterval = monitorInterval;
	}

	public int getPingFailCount() {
		return pingFailCount;
	}

	public void setPingFailCount(int pingFailCount) {
		this.pingFailCount = pingFailCount;
	}

	public int getPingTimeout() {
		return pingTimeout;
	}

	public void setPingTimeout(int pingTimeout) {
		this.pingTimeout = pingTimeout;
	}

	public boolean isBackMaster() {
		return isBackMaster;
	}

	public void setBackMaster(boolean isBackMaster) {
		this.isBackMaster = isBackMaster;
	}

	public ApplicationContext getCtx() {
		return ctx;
	}

	public void setCtx(ApplicationContext ctx) {
		this.ctx = ctx;
	}
	
	

}
