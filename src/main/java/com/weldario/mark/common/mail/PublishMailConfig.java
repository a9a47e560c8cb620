/*
 * Fills mail settings for one user. The SMTP and IMAP host, port and validation flags come from
 * MailHostInfo constants, and the account fields come from the given user.
 */
package com.weldario.mark.common.mail;

import com.weldario.mark.common.utils.CommLog;

import java.io.Serializable;

public class PublishMailConfig extends MailConfig implements Serializable {
    public PublishMailConfig(MailUserInfo user) {
        super();
        {
            sendMailServerHost = MailHostInfo.SMTP.host;                                                //发送邮件服务器-smtp服务器的名字
            sendMailServerPort = MailHostInfo.SMTP.port;                                                //发送邮件服务器端口
            sendValidate = MailHostInfo.SMTP.validate;                                                //是否进行用户验证

            receiveMailServerHost = MailHostInfo.IMAP.host;                                        //接收邮件服务器-imap服务器名字
            receiveMailServerPort = MailHostInfo.IMAP.port;                                            //接收邮件服务器端口
            receiveValidate = MailHostInfo.IMAP.validate;                                                //是否进行用户验证

            // A null or empty email is built from the username plus MailHostInfo.domain and
            // written back into the passed user object, so the caller also sees the change.
            if (null == user.email || "".equals(user.email)) {
                user.email = user.username + MailHostInfo.domain;
            }
            currUserName = user.username;
            userName = user.email;
            password = user.password;//用户名密码
            // Sender and recipient are both set to the user's own address.
            fromAddress = user.email;                                                            //发件人邮箱地址
            toAddress = user.email;

            CommLog.d("MailServer:" + sendMailServerHost);
        }
    }

}
