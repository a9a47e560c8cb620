package com.weldario.mark.model.manager;

import static org.junit.Assert.assertEquals;

import com.weldario.apiserver.ApiServer;
import com.weldario.apiserver.MailServer;
import com.weldario.mark.common.mail.MailHostInfo;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.model.entity.UserInfo;

import org.junit.After;
import org.junit.Before;

import java.util.function.Consumer;

/**
 * Each test gets its own API and mail server stand-ins on free loopback ports, and NetManager and
 * MailHostInfo point at them (the application's start has just pointed them at the configured
 * addresses).
 */
public abstract class ApiTestBase extends ManagerTestBase {
    protected ApiServer server;
    protected MailServer mail;

    @Before
    public void startServer() {
        server = ApiServer.start(0);
        mail = MailServer.start(server, 0, 0);
        NetManager.init(server.url());
        MailHostInfo.SMTP.port = String.valueOf(mail.smtpPort());
        MailHostInfo.IMAP.port = String.valueOf(mail.imapPort());
    }

    @After
    public void stopServer() {
        server.stop();
        mail.stop();
    }

    /** A loopback address where no server answers any more. */
    protected static String downUrl() {
        ApiServer gone = ApiServer.start(0);
        gone.stop();
        return gone.url();
    }

    /** Runs an async call and waits for its callback. */
    static Result call(Consumer<ICallBack> call) throws InterruptedException {
        Result result = new Result();
        call.accept(result);
        return result.await();
    }

    static UserInfo user(String loginname, String password) {
        UserInfo user = new UserInfo();
        user.loginname = loginname;
        user.password = password;
        return user;
    }

    /** Registers name on the server and makes it the current user, as the app does after it. */
    protected static UserInfo account(String name) throws InterruptedException {
        UserInfo user = user(name, "pw");
        assertEquals("ok", call(cb -> UserManager.registerUser(user, cb)).success[0]);
        UserManager.getInstance().swapUser(user.userid, false);
        return UserManager.getInstance().getUserInfo();
    }
}
