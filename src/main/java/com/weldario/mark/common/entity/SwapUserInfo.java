package com.weldario.mark.common.entity;

/**
 * A switch of the current user, as broadcast by UserManager.
 */
public class SwapUserInfo {
	public String fromUser;
	public String toUser;
	public boolean isToUserNewReg;
}
