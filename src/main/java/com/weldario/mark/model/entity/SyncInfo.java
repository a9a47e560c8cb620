package com.weldario.mark.model.entity;

/**
 * An entry waiting to be uploaded.
 */
public class SyncInfo {
	public String dataId;
}
