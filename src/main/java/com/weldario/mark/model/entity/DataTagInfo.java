package com.weldario.mark.model.entity;

/**
 * A link between an entry and one of its tags.
 */
public class DataTagInfo {
	public String dataId;
	public String tagName;
}
