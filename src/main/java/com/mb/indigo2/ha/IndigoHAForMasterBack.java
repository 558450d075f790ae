/*
 * Master-back policy: the configured master takes the role back whenever the peer is reachable and
 * the configured slave gives it up then; while the peer is unreachable, the local ESB's state
 * decides whether this node runs or stops the context.
 */
package com.mb.indigo2.ha;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IndigoHAForMasterBack extends IndigoHA {
	private Log log = LogFactory.getLog(IndigoHAForMasterBack.class);
	
	public IndigoHAForMasterBack(HABeanInfo haBeanInfo) {
		super(haBeanInfo);
	}

	@Override
	protected void startHA(boolean adaptorIsAlive) throws IndigoHAException, InterruptedException{
		if(adaptorIsAlive) {
			if(isMaster()) {
				//OnlyMaster
				log.warn(" Waiting util targetHost's status change, because TargetHost[" +  targetHost + ":" + targetPort + "] is alive");
				
				// MONITORING 주기 X 3 타임만큼 기다림
				Thread.sleep(monitorInterval * 3 * 1000L);
				
				// Startup blocks for three monitor intervals first, e.g. 10 gives 30 seconds; a
				// configured slave with a live peer starts nothing and stays slave.
				startSpringContext();
			}
		} else {
			//기동 - Master/Slave 모두
			startSpringContext();
			
			if(isSlave()) {
				//MASTER로 변경
				log.warn("My Status changed from Slave to Master, because TargeHost[" + targetHost + ":" + targetPort + "] ping failed");
				currentStatus = HACode.MASTER;
			}
		}
	}

	@Override
	void monitorHA(boolean adaptorIsAlive) throws IndigoHAException {
		if(adaptorIsAlive) {
			if(isSlave() && currentStatus == HACode.MASTER) {  
				stopSpringContext();
			} else if(isMaster() && currentStatus == HACode.SLAVE) {
				startSpringContext();
			}
		} else {
			boolean  esbIsAlive = esbPingCheck();
			
			if(esbIsAlive && currentStatus == HACode.SLAVE) {
				startSpringContext();
			} else if(!esbIsAlive && currentStatus == HACode.MASTER) {
				// Losing both the peer and the ESB makes a running master stop its context.
				stopSpringContext();
			}
		}
	}
}
