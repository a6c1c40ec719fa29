/*
 * Singleton holding the host selector that AdLoader reads; status starts at 0 and nothing here
 * changes it.
 */
package com.evrovan.feedads.data.fetch;

/**
 * 环境切换
 */
public class HostSwitch {

	private int status = 0;

	private static HostSwitch instance = new HostSwitch();
	private HostSwitch(){}
	public static HostSwitch getInstance(){
		return instance;
	}
	public int getStatus(){
		return status;
	}
}
