/*
 * Picks the monitor variant from HABeanInfo: master-back mode gets IndigoHAForMasterBack, and
 * every other configuration gets IndigoHAForDefault.
 */
package com.mb.indigo2.ha;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IndigoHAFactory {
	private static Log log = LogFactory.getLog(IndigoHAFactory.class);
	
	public static IndigoHA getFactory(final HABeanInfo haBeanInfo) {
		if(haBeanInfo.isBackMaster()) {
			log.info("Indigo HA - Master Back Mode");
			return new IndigoHAForMasterBack(haBeanInfo);
		} else {
			log.info("Indigo HA - Default Mode");
			return new IndigoHAForDefault(haBeanInfo); 
		}	
	}
}
