/*
 * Parses one protocol message as soon as it is constructed. The text is split on "^#", the first
 * field is parsed as the integer job code and the remaining fields become the argument array.
 * Malformed input is reported as MissingProtocolException.
 */
package com.mb.indigo2.imagent;

public class ProtocolAnalyzer {

	private String msg;
	private int job_code;
	private String[] arg_values;
	public static final String MESSAGE_DELEMETER = "\\^#";

	public ProtocolAnalyzer(String msg) throws MissingProtocolException {
		this.msg = msg;
		analyze();
	}


	private void analyze() throws MissingProtocolException {
		String[] orgMsg = msg.split(MESSAGE_DELEMETER);
		
		// Only a message made entirely of delimiters, such as "^#^#", splits into zero fields; an
		// empty message yields one empty field and fails in the parse below instead.
		if (orgMsg.length == 0) {
			throw new MissingProtocolException("no have message delemeter");
		}
		
		String _temp = orgMsg[0];

		try {
			job_code = Integer.parseInt(_temp);
		} catch (NumberFormatException e) {
			throw new MissingProtocolException("job code "+_temp+" is not int type");
		}
		
		// E.g. "105^#a^#b" gives job code 105 and args {"a","b"}, and a bare "97" gives an empty
		// array; split drops trailing empty fields.
		arg_values= new String[orgMsg.length-1];
		System.arraycopy(orgMsg, 1, arg_values, 0, arg_values.length);		
		
	}


	public int getJobCode() {
		return job_code;
	}


	public String[] getArgs() {
		return arg_values;
	}
}
