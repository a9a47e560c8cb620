/*
 * Stand-in for the mail server that sync sends each entry's mail to and pulls it back from, which
 * can't be had: GreenMail's SMTP and IMAP servers on 127.0.0.1. Started beside the API server
 * stand-in, it knows the same accounts: the API stand-in sets an account's mailbox (its email,
 * which is also the login, and password) when it makes the account or changes the password, and
 * gives each uploaded record the folder a sent mail lands in. Compiled with the tests only.
 */
package com.weldario.apiserver;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import javax.mail.internet.MimeMessage;

public class MailServer {
    /** Where a mail sent to an account lands. */
    static final String FOLDER = "INBOX";

    private final GreenMail mail;

    private MailServer(int smtpPort, int imapPort) {
        mail = new GreenMail(new ServerSetup[]{new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(imapPort, "127.0.0.1", ServerSetup.PROTOCOL_IMAP)});
        mail.start();
    }

    /** Starts on the given ports (0: free ones) and takes the accounts api makes from now on. */
    public static MailServer start(ApiServer api, int smtpPort, int imapPort) {
        MailServer server = new MailServer(smtpPort, imapPort);
        api.mail = server;
        return server;
    }

    /** Makes the mailbox, or gives it the new password. */
    void setUser(String email, String password) {
        mail.setUser(email, email, password);
    }

    public int smtpPort() {
        return mail.getSmtp().getPort();
    }

    public int imapPort() {
        return mail.getImap().getPort();
    }

    /** Every mail it has taken, oldest first. */
    public MimeMessage[] received() {
        return mail.getReceivedMessages();
    }

    public void stop() {
        mail.stop();
    }
}
