package com.weldario.mark.common.mail;

/**
 * The mail servers and addresses one send or fetch uses: SMTP for sending, IMAP for receiving,
 * each with whether it logs in; the account's login (userName, password) and the addresses.
 */
public class MailConfig {
    public String sendMailServerHost;
    public String sendMailServerPort;
    public boolean sendValidate;

    public String receiveMailServerHost;
    public String receiveMailServerPort;
    public boolean receiveValidate;

    public String currUserName;
    public String userName;
    public String password;
    public String fromAddress;
    public String toAddress;
}
