/*
 * Serves one accepted management connection on its own thread. It reads framed commands, parses
 * each into a job code and arguments, runs the matching action and replies through the same
 * communicator. The loop ends on a SUCCESS code, after a PING is answered, or on any exception,
 * and then closes the connection. Every dispatcher shares the static stopping flag, so only the
 * first STOP starts shutdown.
 */
package com.mb.indigo2.imagent;

import com.mb.indigo2.ha.HACode;
import com.mb.indigo2.ha.IndigoHA;
import com.mb.indigo2.server.core.Starter;
import com.mb.indigo2.springsupport.AdaptorConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CmcsDispatcher extends Thread {

	private final Log log = LogFactory.getLog(CmcsDispatcher.class);
	private CmcsComunicator cmcsCom;
	private String heartbeatMsgType;
	private static boolean isStopping = false;

	public CmcsDispatcher(CmcsComunicator cmcsCom) {
		this.cmcsCom = cmcsCom;
	}

	@Override
	public void run() {
		try {
			int code;
			// The loop test comes after processing, so a PING is answered and then ends the loop.
			do {
				String str = cmcsCom.receive();
				ProtocolAnalyzer pa = new ProtocolAnalyzer(str);
				code = pa.getJobCode();
				String[] args = pa.getArgs();
				if (code == IMCode.SUCCESS)
					break;
				String[] readArgs = null;
				// An empty argument list becomes one null slot so handlers can read param[0];
				// SET_PID then rejects that null.
				if (args.length == 0)
					readArgs = new String[1];
				else
					readArgs = args;
				processing(code, readArgs);

			} while (code != IMCode.PING);
		} catch (Exception e) {
			log.debug(e);
		}
		try {
			cmcsCom.close();
			cmcsCom = null;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * method name : processing method desc : instance 종류에 따라 작업 처리
	 * 
	 * @param code
	 * @param param
	 * @throws Exception
	 */

	public void processing(int code, String[] param) throws Exception {
		// A code with no case does nothing and sends no reply, and the read loop continues.
		switch (code) {
		// 종료
		case IMCode.STOP:
			log.debug("[From IM] Stop");
			if (isStopping) {
				cmcsCom.send(String.valueOf(IMCode.SUCCESS));
			} else {
				isStopping = true;
				cmcsCom.send(String.valueOf(IMCode.SUCCESS));
				log.debug("[To IM] Stop complete");

				String version = System.getProperty("java.version");
				// The reply goes out before exit. Only a Java version string starting with 1.2
				// calls Starter stop first.
				if (!version.startsWith("1.2")) {
					System.exit(0);
				} else {
					Starter.getInstance().stop();
					System.exit(0);
				}
			}
			break;
		// 동작되고있는 Client Adaptor Manager의 pid 설정
		case IMCode.SET_PID:
			log.debug("[From IM] Set PID Call");

			// Null, blank, "0" and "-1" are rejected: FAIL is sent, ignoring send errors, and the
			// process exits with status 1.
			if (param[0] == null || param[0].trim().equals("")
					|| param[0].trim().equals("0")
					|| param[0].trim().equals("-1")) {
				try {
					cmcsCom.send(String.valueOf(IMCode.FAIL));
				} catch (Exception th) {
				}
				log.info("[IM Set PID] Adaptor Process not available "+ param[0]);
				System.exit(1);
			}
			FileWriter fw = null;
			BufferedWriter bw = null;
			try {
				String pid = param[0];
				// The file is named after the adaptor under a pid directory relative to the
				// working directory, and deleteOnExit removes it when the JVM exits normally.
				File pidFile = new File("../../im/" + File.separator + "pid"
						+ File.separator
						+ AdaptorConfig.getInstance().getAdaptorName());
				fw = new FileWriter(pidFile);
				bw = new BufferedWriter(fw);
				bw.write(pid, 0, pid.length());
				bw.flush();
				pidFile.deleteOnExit();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				cmcsCom.send(String.valueOf(IMCode.FAIL));
				// On a write failure FAIL is sent, and break skips the SUCCESS reply.
				break;
			} finally {
				if (bw != null)
					bw.close();
				if (fw != null)
					fw.close();
			}
			log.debug("[To IM] Set PID");
			cmcsCom.send(String.valueOf(IMCode.SUCCESS));
			log.debug("[To IM] Set PID Complete");

			break;

		case IMCode.PING:
			log.debug("[From IM] Ping");

			String heartbeat = HeartbeatAgent.getHeartbeatStr(heartbeatMsgType);

			// The reply is SUCCESS, then the delimiter, then the heartbeat string.
			// heartbeatMsgType chooses between the XML form and the slash form.
			cmcsCom.send(IMCode.SUCCESS + IMCode.DELIMITER + heartbeat);
			
			log.debug("[To IM] HeartBeat : " + heartbeat);
			
			log.debug("[To IM] Ping complete");
			break;
		
		case HACode.HA_STATUS_QUERY:
			log.debug("[From HA Agent] HA_STATUS_QUERY");
			cmcsCom.send(IMCode.SUCCESS + IMCode.DELIMITER + IndigoHA.getHACurrentStatus());
			log.debug("[From HA Agent] HA_STATUS_QUERY Complete ");
			break;
		
		}
	}

	public String getHeartbeatMsgType() {
		return heartbeatMsgType;
	}

	public void setHeartbeatMsgType(String heartbeatMsgType) {
		this.heartbeatMsgType = heartbeatMsgType;
	}
}
