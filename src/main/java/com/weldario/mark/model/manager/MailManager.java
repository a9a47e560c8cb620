package com.weldario.mark.model.manager;

import com.google.gson.Gson;
import com.weldario.mark.common.file.FileAccessor;
import com.weldario.mark.common.mail.MailConfig;
import com.weldario.mark.common.mail.MailUserInfo;
import com.weldario.mark.common.mail.PublishMailConfig;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

/**
 * Where entries are kept as mail files, and how they travel: an entry's mail is a message from
 * and to the user's own email (PublishMailConfig), subject the dataId, text body the stored row as
 * JSON. Sync sends it over SMTP to the user's mailbox; a pull reads it back over IMAP.
 */
public class MailManager {

	/**
	 * "<dataId>.eml" in the user's note folder.
	 */
	public static String getMailPath(String userid, DbDataInfo dbData) {
		return FileAccessor.getInstance(userid).categoryNotePath + File.separator + dbData.dataId + ".eml";
	}

	private static MailConfig config(UserInfo user) {
		MailUserInfo mailUser = new MailUserInfo();
		mailUser.username = user.username;
		mailUser.email = user.email;
		mailUser.password = user.password;
		return new PublishMailConfig(mailUser);
	}

	private static Session session(MailConfig config) {
		Properties props = new Properties();
		props.put("mail.smtp.host", config.sendMailServerHost);
		props.put("mail.smtp.port", config.sendMailServerPort);
		props.put("mail.smtp.auth", String.valueOf(config.sendValidate));
		props.put("mail.imap.host", config.receiveMailServerHost);
		props.put("mail.imap.port", config.receiveMailServerPort);
		return Session.getInstance(props);
	}

	/**
	 * Writes the stored row's mail file at its mailPath; false when there is no row or no file.
	 */
	public static boolean buildMail(String userid, String dataId) {
		DbDataInfo row = DataManager.findRecord(userid, dataId);
		UserInfo user = DBManager.getNewUserDAO(CommUtils.getContext(), userid).getUserInfo();
		if (row == null || user == null) {
			return false;
		}
		MailConfig config = config(user);
		File file = new File(row.mailPath);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			MimeMessage message = new MimeMessage(session(config));
			message.setFrom(config.fromAddress);
			message.setRecipients(Message.RecipientType.TO, config.toAddress);
			message.setSubject(row.dataId);
			message.setText(new Gson().toJson(row), "utf-8");
			message.writeTo(out);
			return true;
		} catch (IOException | MessagingException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Sends the entry's mail file to the user's mailbox, building it first when it is missing or
	 * older than the entry's last edit (a save that asked for no build); false when it can't be
	 * built or sent.
	 */
	public static boolean sendMail(UserInfo user, DbDataInfo row) {
		File file = new File(row.mailPath);
		if ((!file.exists() || file.lastModified() < row.editTime) && !buildMail(user.userid, row.dataId)) {
			return false;
		}
		MailConfig config = config(user);
		try (InputStream in = new FileInputStream(file)) {
			Transport.send(new MimeMessage(session(config), in), config.userName, config.password);
			return true;
		} catch (IOException | MessagingException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The row in the entry's newest message in the user's folder, with this device's mailPath;
	 * null when no message of the entry is there yet.
	 */
	public static DbDataInfo fetchMail(UserInfo user, String folderName, String dataId) throws MessagingException, IOException {
		MailConfig config = config(user);
		Store store = session(config).getStore("imap");
		store.connect(config.userName, config.password);
		try {
			Folder folder = store.getFolder(folderName);
			folder.open(Folder.READ_ONLY);
			for (int i = folder.getMessageCount(); i > 0; i--) {
				Message message = folder.getMessage(i);
				if (dataId.equals(message.getSubject())) {
					DbDataInfo row = new Gson().fromJson((String) message.getContent(), DbDataInfo.class);
					row.mailPath = getMailPath(user.userid, row);
					return row;
				}
			}
			return null;
		} finally {
			store.close();
		}
	}
}
