package com.weldario.mark.model.entity;

/**
 * A change on the server waiting to be pulled: entry id, operation, version, mail folder and the
 * user's email.
 */
public class PullInfo {
	public String dataId;
	public String operate;
	public String folder;
	public String email;
	public long version;
}
