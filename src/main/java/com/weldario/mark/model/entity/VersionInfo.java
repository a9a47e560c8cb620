package com.weldario.mark.model.entity;

/**
 * Result of a version check: the app's version, the new version's download url and its notes.
 */
public class VersionInfo {
	public String version;
	public String url;
	public String info;
}
