/*
 * Default failover policy: at startup a node defers to a peer that reports master and otherwise
 * starts the context; later it takes over when the peer stops answering and the ESB is up, and a
 * configured slave acting as master steps back once the peer reports master again.
 */
package com.mb.indigo2.ha;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IndigoHAForDefault extends IndigoHA {
	private Log log = LogFactory.getLog(IndigoHAForDefault.class);
	
	public IndigoHAForDefault(HABeanInfo haBeanInfo) {
		super(haBeanInfo);
	}

	
	@Override
	public void startHA(boolean adaptorIsAlive) throws Exception {
		if(adaptorIsAlive) {
			//상대가 Master 상태라면 Slave로 대기 
			//그 외에는 Spring Context 기동
			int resultStatus = checkTargetStatus();
			
			log.info("TargetHost[" +  targetHost + ":" + targetPort + "]'s status is " + HACode.getStatus(resultStatus) + ".");
			
			// A live peer answering master keeps this node slave with no context; any other answer
			// makes this node start its context.
			if(resultStatus == HACode.MASTER) {
				log.info("My status is " + HACode.getStatus(currentStatus) + ".");
				currentStatus = HACode.SLAVE;
			} else {
				startSpringContext();
			}
		} else {
			if(isSlave()) {
				log.info("My Status changed from Slave to Master, because TargeHost[" + targetHost + ":" + targetPort + "] ping failed.");
				currentStatus = HACode.MASTER;
			}
			
			startSpringContext();
		}
	}

	@Override
	void monitorHA(boolean adaptorIsAlive) throws IndigoHAException {
		if(adaptorIsAlive) {
			if(isSlave() && currentStatus == HACode.MASTER) {
				if(checkTargetStatus() == HACode.MASTER) {
					stopSpringContext();
				}
			}
		} else {
			boolean  esbIsAlive = esbPingCheck();
			
			if(esbIsAlive && currentStatus == HACode.SLAVE) {
				startSpringContext();
			}
		}
	}
}
