package com.weldario.mark.model.entity;

/**
 * The WeChat reminder: whether WeChat is bound, the reminder's status and time.
 */
public class RemindWXInfo {
	public boolean bind;
	public String remindstatus = "";
	public String remindtime = "";
}
