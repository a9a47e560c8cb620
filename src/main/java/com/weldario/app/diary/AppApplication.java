package com.weldario.app.diary;

import com.jalmelio.orex.t.TtManager;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.mark.common.mail.MailHostInfo;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.manager.NetManager;

/**
 * The manifest's application: sets up what the launcher needs before it runs.
 */
public class AppApplication extends YinjiApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		CommUtils.init(this);
		// The API server's address is a setting; a run can point it elsewhere with -Dapi.base.url.
		NetManager.init(System.getProperty("api.base.url", getString(R.string.api_base_url)));
		// So is the mail server's: -Dmail.host, -Dmail.smtp.port and -Dmail.imap.port.
		MailHostInfo.SMTP.host = MailHostInfo.IMAP.host = System.getProperty("mail.host", getString(R.string.mail_host));
		MailHostInfo.SMTP.port = System.getProperty("mail.smtp.port", getString(R.string.mail_smtp_port));
		MailHostInfo.IMAP.port = System.getProperty("mail.imap.port", getString(R.string.mail_imap_port));
		TtManager.init(this, getADAppID(), getString(R.string.app_name));
	}
}
