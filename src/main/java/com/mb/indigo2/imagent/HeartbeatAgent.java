/*
 * Collects process and network health into static fields shared by every instance, and builds the
 * heartbeat reply from them. Each run reads the pid once, probes the configured hosts, then has
 * the subclass refresh the CPU, memory and time figures. getHeartbeatStr is static and only reads
 * these fields, so a reply shows the latest run, or _ before any run.
 */
package com.mb.indigo2.imagent;

import com.mb.indigo2.ha.HACode;
import com.mb.indigo2.ha.IndigoHA;
import com.mb.indigo2.springsupport.AdaptorConfig;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

abstract class HeartbeatAgent implements Runnable {

	private final Log log = LogFactory.getLog(HeartbeatAgent.class);
	
	protected static String cpu_rate = "_";
	protected static String cpu_time = "_";
	protected static String elapsed = "_";
	protected static String mem = "_";
	protected static String pid = "_";
	protected static boolean isReadyPid = false;
	protected static String os_name = "_";
	protected static String networkStatus = "_";
	protected static String dataSourceStatus = "_";

	
	public HeartbeatAgent() {
		// Upper-casing lets subclasses test for WIN whatever the case in the property.
		os_name = System.getProperty("os.name").toUpperCase();
	}

	public void getPid() {
		try {
			// Read only once. A failed read leaves the flag false, so the next run tries again.
			// readFile appends a newline, so pid ends with one, which is why callers trim it.
			if(!isReadyPid){
			FileHandler fh = new FileHandler();
			pid = fh.readFile(AdaptorConfig.getInstance()
					.getIm_install_path()
					+ "pid/"
					+ AdaptorConfig.getInstance().getAdaptorName());
			isReadyPid = true;
			}
		} catch (Exception ex) {
			log.warn(ex.getMessage(),ex);
		} catch (final Error err) {
			log.warn(err.getMessage(),err);
		} 
	}

	
	public void getNetworkStatus(){
		boolean result =  true;
		try {
			List<String> list = AdaptorConfig.getInstance()
			.getNetChkList();
			
			// Each entry is host:port, checked in order, and the first unreachable host stops the
			// loop. A null or empty list counts as success. An entry with no colon or no numeric
			// port throws and counts as failure.
			if(list!=null){
				for(Iterator iterator = list.iterator();iterator.hasNext();){
					String s = (String)iterator.next();
					String[] hostPort = s.split(":");
					result =  isHostAlive(hostPort[0],Integer.parseInt(hostPort[1]));
					if(!result)break;
				}
			}
		} catch (Exception e) {
			log.warn(e.getMessage(),e);
			result = false;
		}
		if(result)
			networkStatus = String.valueOf(IMCode.SUCCESS);
		else 
			networkStatus = String.valueOf(IMCode.FAIL);
	}
	
	public String getDataSourceStatus(){
		return String.valueOf(IMCode.SUCCESS);
	}
	
	/**
	 * method name  : isHostAlive
	 * method desc  : network 가용성 체크 
	 */
	
	public boolean isHostAlive(String host, int port) {
		Socket s = null;
		boolean flag = false;
        try {
        	s = new Socket();
        	// True only if the TCP connect completes within 3000 ms. The socket is closed in
        	// either case.
        	s.connect(new InetSocketAddress(host, port), 3000);
            flag = true;
        } catch (Exception e) {
        	flag = false;
            log.warn("net check fail "+host+":"+port);
        }
        finally{
        	 try {
        		if(s != null)s.close();
        	} catch (IOException e) {
        		log.error(e.getMessage());
        	}
        }
        return flag;
    }
	
	/**
	 * method name  : getHeartbeatStr
	 * method desc  : HeartBeat 문자열 생성
	 */
	
	public static String getHeartbeatStr(String msgType){
		// Only "xml", in any case, picks the XML form; any other value gives the slash form.
		if(msgType.equalsIgnoreCase("xml"))
			return getHeartbeatXmlStr();
		else 
			return getHeartbeatDelimiterStr();
		
	}
	
	private static String getHeartbeatDelimiterStr(){
		// Nine slash-separated fields, e.g. ad1/S/S/_/12/262144/_/_/AD, where S is the SUCCESS
		// code and the HA field is _ when HA is off.
		return new StringBuilder()
			.append(AdaptorConfig.getInstance().getAdaptorName())
			.append("/")
			.append(IMCode.SUCCESS) //IM status	
			.append("/")
			.append(networkStatus)
			.append("/")
			.append(AdaptorConfig.getInstance().isHA()?HACode.getStatus(IndigoHA.getHACurrentStatus()).charAt(0):'_')
			.append("/")
			.append(cpu_rate)
			.append("/")
			.append(mem)
			.append("/")
			.append(cpu_time)
			.append("/")
			.append(elapsed)
			.append("/")
			.append("AD")
			.toString();
		}
	
	private static String getHeartbeatXmlStr(){
		HeartbeatXmlModel model = new HeartbeatXmlModel();
		model.setAdName(AdaptorConfig.getInstance().getAdaptorName());
		model.setCpu_rate(cpu_rate);
		model.setCpu_time(cpu_time);
		model.setElapsed(elapsed);
		model.setHa(AdaptorConfig.getInstance().isHA()?HACode.getStatus(IndigoHA.getHACurrentStatus()).charAt(0):'_');
		model.setMem(mem);
		model.setNetworkStatus(networkStatus);
		model.setImStatus(IMCode.SUCCESS);
		model.setType("AD");
		// Same values as the slash form, plus status fixed at 1.
		model.setStatus(1);
		return model.getXmlStr();
	}
	
	public abstract void getSystemResource();
	public void run() {
		getPid();
		getNetworkStatus();
		getSystemResource();
	}
}
