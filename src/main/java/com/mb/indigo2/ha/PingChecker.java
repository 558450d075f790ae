package com.mb.indigo2.ha;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * TCP 연결 방식으로 host ping Check
 */
public class PingChecker {
	private Log log = LogFactory.getLog(PingChecker.class);
	
	private int timeout = 3000;
	private int reTryCount = 1;
	
	//log 제어를 위한 변수
	private long pingCnt = 0;

	/**
	 * Host ping Check 재시도 Method 
	 * 
	 * @param host checking host
	 * @param port checking port 
	 * @return true or false
	 */
	public boolean isHostAlive(String host, int port) {
		// The do-while always makes one attempt even when reTryCount is zero or negative. With 3
		// tries at 3000 ms the worst case is 9 s.
		int reTry = 0;
		boolean result = false;
		do {
			result = netCheck(host, port);
			if(result == true) {
				return result;
			}
			// pingCnt is advanced only by failed netCheck calls, so this logs on every tenth
			// failure.
			if(pingCnt % 10 == 0) {
				log.info("retry ping check[" + reTry + "]"); 
			}
			reTry++;
		} while(reTry < reTryCount);
		
		return result;
	}
	
	/**
	 * Host Ping Check Method 
	 * 
	 * @param host checking host
	 * @param port checking port 
	 * @return true or false
	 */
	public boolean netCheck(String host, int port) {
		Socket s = null;
        try {   
        	s = new Socket();
		    // A timeout of 0 waits indefinitely. Success only means the TCP connect was accepted.
		    s.connect(new InetSocketAddress(host, port), timeout);
		    
		    return true;
		} catch (final Exception e) {
			if(pingCnt++ % 10 == 0) {
				log.warn(host + ":" + port + " ping fail.");
			}
		    
		    return false; 
		} finally {
			// The probe socket is always closed. A close error is only logged and does not change
			// the result.
			try {
				if(s != null) {
					s.close();
				}
			} catch(IOException ex) {
				log.error(ex.getMessage());
			}
		}
	}

	
	//SETTER/GETTER
	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getReTryCount() {
		return reTryCount;
	}

	public void setReTryCount(int reTryCount) {
		this.reTryCount = reTryCount;
	}
}
