/*
 * Spring lifecycle bean that starts the agent's services once its properties are injected. It
 * turns on log4j file watching, starts the CmcsServer listener and schedules a heartbeat agent. It
 * also starts HA when HA bean info is set. destroy shuts down the server, HA and the heartbeat
 * pool. Any startup exception calls destroy and then exits the process with status -1.
 */
package com.mb.indigo2.springsupport;

import com.mb.indigo2.ha.HABeanInfo;
import com.mb.indigo2.ha.IndigoHA;
import com.mb.indigo2.ha.IndigoHAFactory;
import com.mb.indigo2.imagent.CmcsServer;
import com.mb.indigo2.imagent.DefaultHeartbeatAgent;
import com.mb.indigo2.imagent.MbeanHeartbeatAgent;

import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.xml.DOMConfigurator;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public class AdaptorConfigBean implements
		InitializingBean, 
		DisposableBean
	 {

	private final Log log = LogFactory.getLog(AdaptorConfigBean.class);
	/**
	 * A single thread runs the heartbeat task; stopHeartBeat shuts it down.
	 */
	private ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(
			1);

	private String adaptorName;
	private List<String> netChkList;
	private int port;
	private boolean reuseAddress = false;
	/**
	 * Seconds. The server turns it into milliseconds.
	 */
	private int socketTimeOut = 60;
	/**
	 * Seconds, used as both the initial delay and the period of the heartbeat schedule.
	 */
	private int heartBeatInterval = 60;
	/**
	 * Seconds allowed for each of the two waits in stopHeartBeat.
	 */
	private int contextAwaitTime = 3;
	private CmcsServer cmcsServer;
	private IndigoHA ha;
	private HABeanInfo haBeanInfo;
	/**
	 * Seconds between checks of log4j.xml for changes; multiplied by 1000 for configureAndWatch.
	 */
	private int logWatchInterval = 60;
	/**
	 * Only "mbean" selects MbeanHeartbeatAgent; null or any other value uses
	 * DefaultHeartbeatAgent.
	 */
	private String heartBeatType;
	private String heartbeatMsgType = "xml";



	public void afterPropertiesSet() throws Exception {
		try {
			// log4j.xml must be on the class path; otherwise getResource returns null, the getPath
			// call throws, and the catch below ends the process.
			String log4jPath = AdaptorConfigBean.class.getClassLoader().getResource(
			"log4j.xml").getPath();
			
			log.info("log4j watch "+log4jPath);
			DOMConfigurator.configureAndWatch(log4jPath, 1000L * logWatchInterval);
			// Copies the injected list into the process-wide AdaptorConfig so that code without
			// this bean can read it.
			AdaptorConfig.getInstance().setNetChkList(netChkList);

			log.info("InstanceManagerAgent is Starting...");
			cmcsServer = new CmcsServer();
			cmcsServer.setPort(port);
			cmcsServer.setTimeOut(socketTimeOut);
			cmcsServer.setReuseAddress(reuseAddress);
			cmcsServer.setHeartbeatMsgType(heartbeatMsgType);
			cmcsServer.start();

			log.info("HeartAgent is Starting...");
			
			// With the default 60, the first beat runs 60 seconds after startup and then every 60
			// seconds.
			if(heartBeatType!=null && heartBeatType.equals("mbean")) {				
				pool.scheduleAtFixedRate(new MbeanHeartbeatAgent(),
						heartBeatInterval, heartBeatInterval, TimeUnit.SECONDS);
			} else {
				pool.scheduleAtFixedRate(new DefaultHeartbeatAgent(),
						heartBeatInterval, heartBeatInterval, TimeUnit.SECONDS);	
			}
			
			

			// The HA flag in AdaptorConfig is set only here, so it stays false when no haBeanInfo
			// is injected.
			if (haBeanInfo != null) {
				AdaptorConfig.getInstance().setHA(true);
				log.info("Indigo HA Starting...");
				ha = IndigoHAFactory.getFactory(haBeanInfo);
				ha.start();
			}

		} catch (Exception ex) {
			log.fatal(ex.getMessage(), ex);
			// Stops whatever already started before the exit; destroy checks cmcsServer and ha for
			// null because the failure can come before either is created.
			this.destroy();
			log.fatal("--- default service loading fail ---");
			log.fatal("Agent Adator Process Kill !!!");
			System.exit(-1);
		}

	}

	public void destroy() throws Exception {
		log.info("Shutdown Process....");

		if (cmcsServer != null)
			log.info("cmcs server down : " + cmcsServer.stopServer());

		if (ha != null)
			ha.stop();

		stopHeartBeat();
	}


	/**
	 * Two-phase stop: an orderly shutdown, then shutdownNow if the task is still running after
	 * contextAwaitTime. With the default 3 seconds, that means a wait of up to 6 seconds in all.
	 */
	private void stopHeartBeat() {
		pool.shutdown();
		try {
			if (!pool.awaitTermination(contextAwaitTime,TimeUnit.SECONDS)) {
				pool.shutdownNow();
				if (!pool.awaitTermination(contextAwaitTime,TimeUnit.SECONDS))
					log.warn("ScheduledThreadPoolExecutor did not terminate");
			}
		} catch (InterruptedException ie) {
			// Restores the interrupt flag so the caller still sees the interruption.
			pool.shutdownNow();
			Thread.currentThread().interrupt();
		}
	}

	public HABeanInfo getHaBeanInfo() {
		return haBeanInfo;
	}

	public void setHaBeanInfo(HABeanInfo haBeanInfo) {
		this.haBeanInfo = haBeanInfo;
	}

	public int getContextAwaitTime() {
		return contextAwaitTime;
	}

	public void setContextAwaitTime(int contextAwaitTime) {
		this.contextAwaitTime = contextAwaitTime;
	}

	public List<String> getNetChkList() {
		return netChkList;
	}

	public void setNetChkList(List<String> netChkList) {
		this.netChkList = netChkList;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getAdaptorName() {
		return adaptorName;
	}

	public void setAdaptorName(String adaptorName) {
		this.adaptorName = adaptorName;
	}

	public int getHeartBeatInterval() {
		return heartBeatInterval;
	}

	public void setHeartBeatInterval(int heartBeatInterval) {
		this.heartBeatInterval = heartBeatInterval;
	}

	public boolean getReuseAddress() {
		return reuseAddress;
	}

	public void setReuseAddress(boolean reuseAddress) {
		this.reuseAddress = reuseAddress;
	}

	public int getLogWatchInterval() {
		return logWatchInterval;
	}

	public void setLogWatchInterval(int logWatchInterval) {
		this.logWatchInterval = logWatchInterval;
	}


	public int getSocketTimeOut() {
		return socketTimeOut;
	}


	public void setSocketTimeOut(int socketTimeOut) {
		this.socketTimeOut = socketTimeOut;
	}


	public String getHeartBeatType() {
		return heartBeatType;
	}


	public void setHeartBeatType(String heartBeatType) {
		this.heartBeatType = heartBeatType;
	}

	/**
	 * Second spelling of the socketTimeOut property; both names read and write the same field, so
	 * either works in bean.xml.
	 */
	public int getSoketTimeOut() {
		return socketTimeOut;
	}

	public void setSoketTimeOut(int soketTimeOut) {
		this.socketTimeOut = soketTimeOut;
	}

	/**
	 * Second spelling of the heartBeatInterval property, backed by the same field.
	 */
	public int getHearBeatInterval() {
		return heartBeatInterval;
	}

	public void setHearBeatInterval(int hearBeatInterval) {
		this.heartBeatInterval = hearBeatInterval;
	}
	
	public String getHeartbeatMsgType ( ) {
		return	heartbeatMsgType;
	}
	
	public void setHeartbeatMsgType(String heartbeatMsgType) {
		this.heartbeatMsgType = heartbeatMsgType;
	}

}
