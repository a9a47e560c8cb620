package com.weldario.mark.model.entity;

/**
 * A user as the server describes it, plus what the app keeps locally for it (versions, sync
 * time, gesture). password stays null until a login or register has set it; userid and username
 * are "" until the server names the account (the device user has no username).
 */
public class UserInfo {
	public String userid = "";
	public String username = "";
	public String loginname;
	public String password;
	public String newPassword;
	public String email;
	public String nickname;
	public String phoneNumber;
	public String useremail;
	public String userwx;
	public String userqq;
	public String userfb;
	public String secKey;
	public String headImg;
	public String vipExpireDate;
	public String expireVip;
	public String errorMsg;
	public String gesture;
	/** 0: not a member, 1: member. */
	public int isVip;
	public Integer registerType;
	public long maxVersion;
	public long minVersion;
	public String syncTime;
}
