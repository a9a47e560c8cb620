package com.weldario.mark.common.mail;

/**
 * The mail servers: SMTP sends the entries' mail, IMAP fetches it back, both logging in as the
 * user. Host and port are settings (AppApplication); domain completes a username to an email.
 */
public class MailHostInfo {
    public static final MailHostInfo SMTP = new MailHostInfo();
    public static final MailHostInfo IMAP = new MailHostInfo();
    public static String domain = "@notes.example";

    public String host;
    public String port;
    public boolean validate = true;
}
