/*
 * Sends a plain-text body with per-recipient attachments over SMTP, either directly through send
 * or on its own thread through start, where the outcome is left only in status. Mail settings and
 * recipient entries are registered first. Then send loops over every setting with an authenticated
 * connection of its own and, for every usable entry, builds a message from the shared body and
 * that entry's attachments.
 */
package melrarex.common.mail;

import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import melrarex.common.mail.bean.MultiPartMailAddressBean;
import melrarex.common.mail.bean.MultiPartMailBean;

public class MultiPartMailSender extends Thread {

	/**
	 * 処理に係るメール設定情報
	 */
	private Vector mailProperties = new Vector();
	/**
	 * 送信先アドレス
	 */
	private Vector toAddressList = new Vector();
	/**
	 * 送信されるメッセージ
	 */
	private String message;
	/**
	 * 処理の状態
	 */
	private volatile int status = INITALIZED;

	/**
	 * Values of status: ERROR after any exception in send, PROCESSING while it runs, SUCCESS after
	 * every setting was sent.
	 */
	public static final int ERROR = -1;
	public static final int INITALIZED = 0;
	public static final int PROCESSING = 1;
	public static final int SUCCESS = 2;

	/**
	 * Thread entry point: exceptions from send are dropped here, so a caller using start learns
	 * the result only by polling getStatus.
	 */
	public void run() {
		try {
			send();
		} catch (Exception e) {
			;
		}
	}

	/**
	 * メールの送信を行う
	 * @throws Exception 
	 */
	public void send() throws Exception {
		status = PROCESSING;

		int msgNum = 0;
		Transport trans = null;
		try {
			// Each mail setting opens its own SMTP connection, sends to the whole recipient list
			// and closes it.
			for (msgNum = 0; msgNum < mailProperties.size(); msgNum++) {
				MultiPartMailBean mailBean = (MultiPartMailBean) mailProperties
						.get(msgNum);

				Properties props = new Properties();
				// The property key comes from the bean, not a fixed name, so the configuration
				// decides which session property holds the server.
				props.put(mailBean.getSmtpProp(), mailBean.getSmtpServer());
				props.setProperty("mail.smtp.auth", "true");
				String userId = mailBean.getUserId();
				// Null credentials fall back to the word anonymous, so connect always receives
				// non-null values.
				if (userId == null) {
					userId = "anonymous";
				}
				String password = mailBean.getPassword();
				if (password == null) {
					password = "anonymous";
				}
				// getDefaultInstance returns the JVM-wide shared session, which keeps the
				// properties it was first created with; each setting still reaches its own server
				// because connect is given the host explicitly.
				Session session = Session.getDefaultInstance(props, null);
				trans = session.getTransport("smtp");
				trans.connect(mailBean.getSmtpServer(), userId, password);

				MimeMessage mimeMessage = new MimeMessage(session);

				// Sender display name and subject become Base64 encoded words in the setting's
				// charset, so non-ASCII text survives in the headers.
				mimeMessage.setFrom(new InternetAddress(mailBean
						.getFromAddress(), MimeUtility.encodeText(mailBean
						.getFromName(), mailBean.getCharSet(), "B"), mailBean
						.getCharSet()));

				mimeMessage.setSubject(MimeUtility.encodeText(mailBean
						.getSubject(), mailBean.getCharSet(), "B"));

				mimeMessage.setSentDate(new Date());

				MimeBodyPart mainBody = new MimeBodyPart();

				String sendMessage = mailBean.getTemplate();

				// A template without a message is sent as it is. With both present, every %text%
				// is replaced by the message as it is.
				if (sendMessage == null && message == null) {
					//メッセージ一切無し
					sendMessage = "(本文はありません)";
				} else if (sendMessage == null && message != null) {
					//メッセージ本文無し
					sendMessage = message;
				} else if (sendMessage != null && message != null) {
					//テンプレートに本文を埋め込む
					sendMessage = sendMessage.replace("%text%", message);
				}
				//本文
				mainBody.setText(sendMessage, mailBean.getCharSet());
				mainBody.setHeader("Content-Type", "text/plain; charset=" + mailBean.getCharSet());

				// One message is sent per usable recipient entry; for example two settings and
				// three usable entries give six sends over two connections.
				for (int toCnt = 0; toCnt < toAddressList.size(); toCnt++) {

					// Rebuilt per entry so attachments added for the previous entry do not carry
					// over into the next message.
					Multipart mp = new MimeMultipart();
					mp.addBodyPart(mainBody);
					mimeMessage.setContent(mp);

					MultiPartMailAddressBean addressBean = (MultiPartMailAddressBean) toAddressList
							.get(toCnt);

					// Entries whose Usable value is not true, in any letter case, are skipped
					// without sending.
					if (addressBean.isUsable()) {
						//to送信先
						mimeMessage.setRecipients(Message.RecipientType.TO, addressBean
								.getToAddressList());
						//cc送信先
						mimeMessage.setRecipients(Message.RecipientType.CC, addressBean
								.getCcAddressList());
						if (addressBean.getAttachFileNum() > 0) {
							for (int attachCnt = 0; attachCnt < addressBean
									.getAttachFileNum(); attachCnt++) {
								((Multipart) mimeMessage.getContent())
										.addBodyPart(addressBean
												.getAttachFile(attachCnt));
							}
						}

						// 送信 (sendMessage does not save the changes made for this recipient)
						mimeMessage.saveChanges();
						// getAllRecipients returns the To and CC addresses set just above, so CC
						// receivers get the message in the same send.
						trans.sendMessage(mimeMessage, mimeMessage
								.getAllRecipients());
					}
				}
				trans.close();
			}
			// Reached only when every setting finished without an exception; with no settings at
			// all nothing is sent and status still becomes SUCCESS.
			status = SUCCESS;
		} catch (Exception ex) {
			status = ERROR;
			// Errors from close, including when no transport exists yet, are swallowed so that the
			// original exception is the one rethrown.
			try {
				trans.close();
			} catch (Exception e) {
			}
			throw ex;
		}
	}

	/**
	 * Text placed at each %text% of every setting's template, or used as the whole body when a
	 * setting has no template.
	 */
	public void setMessage(String string) {
		message = string;
	}

	/**
	 * 指定した位置のメール設定を削除する
	 * @param i
	 */
	public MultiPartMailBean removeMailProperty(int i) {
		return (MultiPartMailBean) this.mailProperties.remove(i);
	}

	/**
	 * メールの設定を追加する
	 * @param bean
	 */
	public void addMailProperty(MultiPartMailBean bean) {
		this.mailProperties.add(bean);
	}

	/**
	 * 指定した位置のメール設定を返す
	 * @param i
	 * @return
	 */
	public MultiPartMailBean getMailProperty(int i) {
		return (MultiPartMailBean) this.mailProperties.get(i);
	}

	/**
	 * toアドレスを追加する 多重に追加する場合は、複数回addする
	 * @param bean
	 */
	public void addToAddressList(MultiPartMailAddressBean bean) {
		this.toAddressList.add(bean);
	}

	/**
	 * 指定した位置のメールアドレスを返す
	 * @param i
	 * @return
	 */
	public MultiPartMailAddressBean getToAddress(int i) {
		return (MultiPartMailAddressBean) this.toAddressList.get(i);
	}

	/**
	 * 指定位置のメールアドレスを削除する
	 * @param i
	 * @return
	 */
	public MultiPartMailAddressBean removeAddress(int i) {
		return (MultiPartMailAddressBean) this.toAddressList.remove(i);
	}

	/**
	 * 添付ファイルを、すべての送信先に添付する
	 * @param fName
	 * @throws Exception
	 */
	public void addAttachFiles(String fName) throws Exception {
		// Adds the file only to entries already in the list; entries added afterwards do not get
		// it.
		for (int atCnt = 0; atCnt < toAddressList.size(); atCnt++) {
			MultiPartMailAddressBean addressBean = (MultiPartMailAddressBean) toAddressList
					.get(atCnt);
			addressBean.addAttachFile(fName);
		}
	}

	/**
	 * 指定したアドレスにのみ添付する
	 * @param i
	 * @param fName
	 * @throws Exception
	 */
	public void addAttachFiles(int i, String fName) throws Exception {
		MultiPartMailAddressBean addressBean = (MultiPartMailAddressBean) toAddressList
				.get(i);
		addressBean.addAttachFile(fName);
	}

	/**
	 * DataSourceの添付ファイルをすべての送信先に添付する
	 * @param d
	 * @param filename
	 * @throws Exception
	 */
	public void addAttachFiles(DataSource d, String filename) throws Exception {
		for (int atCnt = 0; atCnt < toAddressList.size(); atCnt++) {
			MultiPartMailAddressBean addressBean = (MultiPartMailAddressBean) toAddressList
					.get(atCnt);
			addressBean.addAttachFile(d, filename);
		}
	}

	/**
	 * Hands back the fixed user id and password it was built with whenever a session asks for
	 * credentials.
	 */
	private class _SimplePasswordAuthentication extends Authenticator {

		private String userId;
		private String password;

		public _SimplePasswordAuthentication(String uId, String pass) {
			userId = uId;
			password = pass;
		}

		protected PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(userId, password);
		}

	}

	public int getStatus() {
		return this.status;
	}
}
