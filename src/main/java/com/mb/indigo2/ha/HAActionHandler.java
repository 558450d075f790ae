/*
 * Declares a start and stop pair that can fail with IndigoHAException.
 */
package com.mb.indigo2.ha;

public interface HAActionHandler {
	void start() throws IndigoHAException;
	void stop() throws IndigoHAException;
}
