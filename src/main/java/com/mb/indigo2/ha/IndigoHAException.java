/*
 * Checked exception that wraps failures of the HA monitor and its context handling.
 */
package com.mb.indigo2.ha;

public class IndigoHAException extends Exception {
	public IndigoHAException(String msg) {
		super(msg);
	}
	
	public IndigoHAException(Exception e) {
		super(e);
	}
}
