package com.weldario.mark.model.entity;

/**
 * The home page notice as the server sends it ({"notice":{"img":…,"time":…}}).
 */
public class NoticeInfo {
	public Notice notice;

	public static class Notice {
		public String img;
		public String time;
	}
}
