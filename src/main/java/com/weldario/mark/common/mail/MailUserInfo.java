package com.weldario.mark.common.mail;

/**
 * The account a mail is sent and fetched as; email is derived from username when it is empty
 * (PublishMailConfig).
 */
public class MailUserInfo {
    public String username;
    public String email;
    public String password;
}
