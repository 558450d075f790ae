/*
 * Shared constants of the agent protocol: the field delimiter and the null placeholder used in
 * messages, numeric job and result codes, process states and status strings.
 */
package com.mb.indigo2.imagent;

public class IMCode {
	
	
	/**
	 * Plain-text form of the separator; ProtocolAnalyzer splits on the regex-escaped "\\^#"
	 * because a bare caret is a regex anchor.
	 */
	public static final String DELIMITER="^#";
	public static final String MONITOR_DELIMITER="/";
	
	public static final String NEWLINE="\n";
	/**
	 * Placeholder that heartbeat agents leave in a field whose value could not be read.
	 */
	public static final String NULL = "_";
	
	public static final int SUCCESS=97;
	public static final int FAIL=99;
	public static final int PING = 900;
	public static final int STOP=102;
	public static final int SET_PID = 110;
	
	
	public static final int HB_START = 111;
	public static final int HB_STOP = 112;
	
	public static final int DEPLOY = 105;
	public static final int UNDEPLOY = 107;
	
	public static final int ADAPTOR_DOWN = 301;
	public static final int IM_RESTART = 300;
	
	public static final int IS_STANDALONE =-100;
	public static final int PID_SET_ALREADY  = -101;
	
	public static final int NOT_RUNNING =-1;
	public static final int STARTING =0;
	public static final int RUNNING =1;
	public static final int TERMINATING =2;
	public static final int ZOMBIE =3;
	
	public static final String STATUS_NONE ="-1";
	public static final String STATUS_STOP ="0";
	public static final String STATUS_START ="1";
	
	/**
	 * Not final, so any class can change it at run time.
	 */
	public static String POSTFIX = "";
	
}
