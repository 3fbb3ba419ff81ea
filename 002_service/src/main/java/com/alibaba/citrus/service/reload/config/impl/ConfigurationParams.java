/*
 * Holds the include and exclude service-name arrays that ConfigurationHelper.reconfig passes to
 * ReloadUtils.shouldConfigure when choosing which beans to reconfigure; both are stored as given
 * and may be null.
 */
package com.alibaba.citrus.service.reload.config.impl;

public class ConfigurationParams {
	private String[]  includeServices;
	private String[]  excludeServices;

	public ConfigurationParams(String[] includeServices,String[] excludeServices){
		this.includeServices=includeServices;
		this.excludeServices=excludeServices;
	}
	
	public String[] getIncludeServices() {
		return includeServices;
	}
	public void setIncludeServices(String[] includeServices) {
		this.includeServices = includeServices;
	}
	public String[] getExcludeServices() {
		return excludeServices;
	}
	public void setExcludeServices(String[] excludeServices) {
		this.excludeServices = excludeServices;
	}
	
}
