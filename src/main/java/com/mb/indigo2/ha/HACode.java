/*
 * Defines role values and peer status protocol codes, and turns a role value into a log label.
 */
package com.mb.indigo2.ha;

public class HACode {
	//Command
	public static final int MASTER 					= 0x01;
	public static final int SLAVE	 				= 0x02;
	
	public static final int HA_STATUS_QUERY			= 1000;
	public static final int HA_STATUS_MASTER		= 1001;
	public static final int HA_STATUS_SLAVE			= 1002; 
	
	
	/**
	 * Any value other than 1 or 2 gives "Not Define".
	 */
	public static String getStatus(int status) {
		if(MASTER == status) {
			return "Master";
		} else if(SLAVE == status) {
			return "Slave";
		} 
		return "Not Define";
	}
}
