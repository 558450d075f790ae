/*
 * Checked exception that ProtocolAnalyzer throws when a message has no readable job code.
 */
package com.mb.indigo2.imagent;

public class MissingProtocolException extends Exception {
	public MissingProtocolException(String msg) {
		super(msg);
	}
}
