package com.weldario.mark.model.entity;

import java.util.ArrayList;

/**
 * The WeChat space: the total and the count per date.
 */
public class SpaceInfo {
	public String sum = "0";
	public ArrayList<spaceItem> items = new ArrayList<>();

	public static class spaceItem {
		public String createdate = "";
		public String num = "0";
	}
}
