/*
 * Runs a two-node failover monitor: start pings the peer once, lets the subclass startHA decide
 * whether to bring up the Spring context, then schedules run on a one-thread executor. Each run
 * pings the peer and passes the result to the subclass monitorHA, which switches roles through
 * startSpringContext and stopSpringContext. The running role lives in the static currentStatus,
 * shared by every instance and read through getHACurrentStatus, while isMaster keeps the
 * configured role. checkTargetStatus asks the peer for its role and esbPingCheck tests the local
 * ESB.
 */
package com.mb.indigo2.ha;

import com.mb.indigo2.imagent.CmcsComunicator;
import com.mb.indigo2.imagent.IMCode;
import com.mb.indigo2.imagent.ProtocolAnalyzer;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;

public abstract class IndigoHA implements Runnable {
	private Log log = LogFactory.getLog(IndigoHA.class);

	protected boolean isMaster;
	/**
	 * Set from the configured role in the constructor, then changed by startSpringContext,
	 * stopSpringContext and the subclasses.
	 */
	protected static int currentStatus;

	//Spring Level
	protected HASpringContextStarter doAction;

	//CTX Parent
	protected ApplicationContext applicationContextParent;

	//Scheduler
	protected ScheduledThreadPoolExecutor pool;
	protected int monitorInterval = 10;		//10Second
	/**
	 * Seconds that schStop waits for the executor, applied twice: once after shutdown and once
	 * after shutdownNow.
	 */
	protected int contextAwaitTime = 3;		//Scheduler comsume time wait

	protected PingChecker pingCheker;
	protected int pingTimeout = 3000;
	protected int pingFailCount = 1;

	//address 
	protected String targetHost;
	protected int targetPort;
	
	protected String esbHost;
	protected int esbPort;

	protected boolean isBackMaster = false;

	//모니터링을 위한 변수
	private long pingCnt = 0;
	
	//Constructor
	public IndigoHA(HABeanInfo haBeanInfo) {
		pool = new ScheduledThreadPoolExecutor(1);
		pingCheker = new PingChecker();

		isMaster = haBeanInfo.isMaster();
		
		if(isMaster) {
			currentStatus = HACode.MASTER;
		} else {
			currentStatus = HACode.SLAVE;
		}
		
		// The configured location string is split on commas, e.g. "a.xml,b.xml" gives two files; a
		// null location throws NullPointerException here.
		doAction = new HASpringContextStarter(haBeanInfo.getCtx(), haBeanInfo.getConfigureLocation().split(","));
		
		setEsbTarget(haBeanInfo.getEsbHost());
		setHostTarget(haBeanInfo.getTargetHost());
		setMonitorInterval(haBeanInfo.getMonitorInterval());
		setPingTimeout(haBeanInfo.getPingTimeout());
		setPingFailCount(haBeanInfo.getPingFailCount());
	}
	
	public static int getHACurrentStatus() {
		return currentStatus;
	}

	// start IndigoHA Adaptor Monitoring
	/**
	 * Monitoring Start, HA Monitoring Start   
	 * 
	 * @throws IndigoHAException 
	 */
	public void start() throws IndigoHAException {
		try {
			log.info("------------------------------------------------------------");
			log.info("Indigo HA Agent Start [" + HACode.getStatus(currentStatus) + "]");
			log.info("------------------------------------------------------------");

			pingCheker.setTimeout(pingTimeout);
			pingCheker.setReTryCount(pingFailCount);

			// The first liveness result goes to startHA, and if it throws the scheduler is never
			// started. The first scheduled run comes after monitorInterval seconds, e.g. 10 gives
			// runs at 10, 20, 30 seconds.
			boolean adaptorIsAlive = pingCheker.isHostAlive(targetHost, targetPort);
			//spring startup
			startHA(adaptorIsAlive);
			//scheduler start
			pool.scheduleAtFixedRate(this, monitorInterval, monitorInterval, TimeUnit.SECONDS);
			log.info("IndigoHA initialized.");
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new IndigoHAException(ex);
		}
	}
	
	/**
	 * 모니터링 Proc 시작이전 HA 기동로직 수행 
	 * 
	 * @throws Exception 
	 */
	abstract void startHA(boolean adaptorIsAlive) throws Exception;

	/**
	 * 상대혁의 Indigo Status 점검  
	 * 
	 * @throws IndigoHAException 
	 */
	protected int checkTargetStatus() throws IndigoHAException {
		// Uses pingTimeout for the connection; the reply's first argument is parsed as the peer's
		// role, which callers compare with HACode.MASTER. Any failure, including a missing reply
		// or a non-numeric argument, becomes IndigoHAException, and the connection is closed in
		// finally.
		CmcsComunicator cmcs = null;
		try {
			cmcs = new CmcsComunicator();
			cmcs.connect(targetHost, targetPort, pingTimeout);
			cmcs.send(HACode.HA_STATUS_QUERY + IMCode.DELIMITER);
			String msg = cmcs.receive();
			ProtocolAnalyzer pa = new ProtocolAnalyzer(msg);
			return Integer.parseInt(pa.getArgs()[0]);
		} catch(Exception ex) {
			throw new IndigoHAException(ex);
		} finally {
			if(cmcs != null) {
				cmcs.close();
			}
		}
	}
	
	
	//stop 
	public void stop() throws IndigoHAException {
		// Only the scheduler is stopped; a Spring context already started keeps running.
		schStop();
	}

	/**
	 * 상대혁 ping 및 local ESB ping
	 * ping 결과에 따라 MASTER/SLAVE 상태를 변경  
	 */
	public void run() {
		boolean  adaptorIsAlive = pingCheker.isHostAlive(targetHost, targetPort);

		//10회 주기로 MASTER/SLAVE 상태를 로그로 남김
		if(pingCnt++ % 10 == 0) {
			// pingCnt is also incremented by esbPingCheck, so the gap between these log lines
			// shrinks when ESB checks run as well.
			log.debug("My status is " + HACode.getStatus(currentStatus) + ". TargetHost[" + targetHost + ":" + targetPort + "] is " + (adaptorIsAlive ? "alive." : "dead."));
		} 

		// Exceptions are caught here because a scheduled task that throws gets no further
		// executions, which would end monitoring.
		try {
			monitorHA(adaptorIsAlive);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		} 
	}


	abstract void monitorHA(boolean adaptorIsAlive) throws IndigoHAException;
	/**
	 * local ESB ping  
	 */
	protected boolean esbPingCheck() {
		// No ESB configured counts as alive, so the subclasses may then take over on peer loss
		// alone.
		if(esbHost == null) {
			return true;
		}

		boolean esbIsAlive = pingCheker.isHostAlive(esbHost, esbPort);
		
		if(pingCnt++ % 10 == 0) {
			log.info(esbIsAlive ? "ESB is alive." : "ESB is dead.");
		}
		return esbIsAlive;
	}
	
	protected void stopSpringContext() throws IndigoHAException {
		log.warn("-----------------------------------------------------------");
		log.warn("My Status changed from Master to Slave, Context is Stoping.");
		log.warn("My init status is " + HACode.getStatus(currentStatus) + ".");
		log.warn("-----------------------------------------------------------");

		// The role becomes SLAVE only after destroy succeeds; if it throws, IndigoHAException
		// propagates and the status stays unchanged.
		doAction.stop();
		currentStatus = HACode.SLAVE;
	}

	protected void startSpringContext() throws IndigoHAException {
		log.warn("------------------------------------------------------------");
		log.warn("My Status changed from Slave to Master, Context is Starting.");
		log.warn("My init status is " + HACode.getStatus(currentStatus) + ".");
		log.warn("------------------------------------------------------------");

		// Starts before changing status, so a failed start leaves SLAVE and the next run retries.
		doAction.start();
		currentStatus = HACode.MASTER;
	}
	
	
	//shutdown Procedure
	private void schStop() {
		log.warn("HA monitoring stop");
		pool.shutdown(); //접속받지않으면서 이전에 접속받은 Task만 수행함.
		try { 
			// Waits up to contextAwaitTime seconds, e.g. 3, then interrupts running tasks and
			// waits the same time again, so stop can block for about 6 seconds.
			if (!pool.awaitTermination(contextAwaitTime, TimeUnit.SECONDS)) {
				pool.shutdownNow(); // Cancel currently executing tasks. Not definite
				if (!pool.awaitTermination(contextAwaitTime, TimeUnit.SECONDS)) {
					log.warn("ScheduledThreadPoolExecutor did not terminate");
				}
			}
		} catch (InterruptedException ie) {
			// If the caller is interrupted while waiting, tasks are cancelled at once and the
			// interrupt flag is restored for the caller.
			pool.shutdownNow();
			Thread.currentThread().interrupt();
		}
	}
	

	protected boolean isSlave() {
		return !isMaster;
	}

	//Setter/GetSetter
	//Target HOST Configure format  [IP]:[PORT]
	public void setHostTarget(String host) {
		// Expects host:port, e.g. "peer:9000" gives host "peer" and port 9000; without a colon
		// args[1] throws ArrayIndexOutOfBoundsException, and a non-numeric port throws
		// NumberFormatException.
		String[] args = host.trim().split(":");
		targetHost = args[0];
		targetPort = Integer.parseInt(args[1]);
	}

	public void setEsbTarget(String host) {
		// A null value leaves esbHost null, which esbPingCheck treats as no ESB.
		if(host != null) {
			String[] args = host.trim().split(":");
			esbHost = args[0];
			esbPort = Integer.parseInt(args[1]);
		}
	}
	
	public boolean isMaster() {
		return isMaster;
	}

	public void setMaster(boolean isMaster) {
		this.isMaster = isMaster;
	}

	public String getTargetHostIP() {
		return targetHost;
	}

	public void setTargetHostIP(String targetHost) {
		this.targetHost = targetHost;
	}

	public int getTargetPort() {
		return targetPort;
	}

	public void setTargetPort(int targetPort) {
		this.targetPort = targetPort;
	}

	public String getEsbHostIP() {
		return esbHost;
	}

	public void setEsbHostIP(String esbHost) {
		this.esbHost = esbHost;
	}

	public int getEsbPort() {
		return esbPort;
	}

	public void setEsbPort(int esbPort) {
		this.esbPort = esbPort;
	}

	public ApplicationContext getApplicationContextParent() {
		return applicationContextParent;
	}

	public void setApplicationContextParent(ApplicationContext applicationContextParent) {
		this.applicationContextParent = applicationContextParent;
	}
	
	public int getPingTimeout() {
		return pingTimeout;
	}

	public void setPingTimeout(int pingTimeout) {
		this.pingTimeout = pingTimeout;
	}

	public int getPingFailCount() {
		return pingFailCount;
	}

	public void setPingFailCount(int pingFailCount) {
		this.pingFailCount = pingFailCount;
	}

	public int getContextAwaitTime() {
		return contextAwaitTime;
	}

	public void setContextAwaitTime(int contextAwaitTime) {
		this.contextAwaitTime = contextAwaitTime;
	}

	public int getMonitorInterval() {
		return monitorInterval;
	}

	public void setMonitorInterval(int monitorInterval) {
		this.monitorInterval = monitorInterval;
	}

	public boolean isBackMaster() {
		return isBackMaster;
	}

	public void setBackMaster(boolean isBackMaster) {
		this.isBackMaster = isBackMaster;
	}

}
