/*
 * Process-wide holder of adaptor settings, created once in a static initializer and reached
 * through getInstance. Main sets the adaptor name, and AdaptorConfigBean fills the network check
 * list and the HA flag at startup.
 */
package com.mb.indigo2.springsupport;

import java.util.List;

public class AdaptorConfig {

	private String adaptorName;
	private boolean isHA;
	/**
	 * Default install location, relative to the working directory like the PID path in Main.
	 */
	private String im_install_path="../../im/";
	private List<String> netChkList;
	private static AdaptorConfig adaptorConfig;
	
	private AdaptorConfig() {
	}

	static {
		adaptorConfig = new AdaptorConfig();
	}

	public static AdaptorConfig getInstance() {
		return adaptorConfig;
	}
	
	public String getAdaptorName() {
		return adaptorName;
	}

	public void setAdaptorName(String adaptorName) {
		this.adaptorName = adaptorName;
	}
	

	public String getIm_install_path() {
		return im_install_path;
	}

	public void setIm_install_path(String im_install_path) {
		this.im_install_path = im_install_path;
	}

	public List<String> getNetChkList() {
		return netChkList;
	}

	public void setNetChkList(List<String> netChkList) {
		this.netChkList = netChkList;
	}


	public boolean isHA() {
		return isHA;
	}


	public void setHA(boolean isHA) {
		this.isHA = isHA;
	}
}
