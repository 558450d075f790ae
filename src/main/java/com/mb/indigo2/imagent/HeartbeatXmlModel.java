/*
 * Holds the values of one heartbeat and renders them as a flat XML fragment.
 */
package com.mb.indigo2.imagent;

public class HeartbeatXmlModel {
	private String adName;
	private int imStatus;
	private int status;
	private String networkStatus;
	/**
	 * One status letter, or _ when HA is off; if it is never set it stays the NUL char.
	 */
	private char ha;
	private String cpu_rate;
	private String mem;
	private String cpu_time;
	private String elapsed;
	private String type;
	
	/**
	 * Writes ten child tags under <ad> in a fixed order, with adName as pdname and type as pdtype.
	 * Values are concatenated as they are, so an unset String field renders as the text null.
	 */
	public String getXmlStr(){
		StringBuffer sb = new StringBuffer();
		sb.append("<ad>");
		sb.append(getXmlTag("pdname", adName));
		sb.append(getXmlTag("imStatus", imStatus+""));
		sb.append(getXmlTag("networkStatus", networkStatus+""));
		sb.append(getXmlTag("ha", ha+""));
		sb.append(getXmlTag("cpu_rate", cpu_rate));
		sb.append(getXmlTag("mem", mem));
		sb.append(getXmlTag("cpu_time", cpu_time));
		sb.append(getXmlTag("elapsed", elapsed));
		sb.append(getXmlTag("pdtype", type));
		sb.append(getXmlTag("status", status+""));
		sb.append("</ad>");
		return sb.toString();
	}
	
	private String getXmlTag(String tagName, String value){
		// For example, tag mem with value 262144 gives <mem>262144</mem>.
		return "<"+tagName+">"+value+"</"+tagName+">";
	}
	
	public String getMem() {
		return mem;
	}
	public void setMem(String mem) {
		this.mem = mem;
	}
	public String getCpu_time() {
		return cpu_time;
	}
	public void setCpu_time(String cpu_time) {
		this.cpu_time = cpu_time;
	}
	public String getElapsed() {
		return elapsed;
	}
	public void setElapsed(String elapsed) {
		this.elapsed = elapsed;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public char getHa() {
		return ha;
	}
	public void setHa(char ha) {
		this.ha = ha;
	}
	public String getCpu_rate() {
		return cpu_rate;
	}
	public void setCpu_rate(String cpu_rate) {
		this.cpu_rate = cpu_rate;
	}
	public String getAdName() {
		return adName;
	}
	public void setAdName(String adName) {
		this.adName = adName;
	}

	public String getNetworkStatus() {
		return networkStatus;
	}

	public void setNetworkStatus(String networkStatus) {
		this.networkStatus = networkStatus;
	}

	public int getImStatus() {
		return imStatus;
	}

	public void setImStatus(int imStatus) {
		this.imStatus = imStatus;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
}
