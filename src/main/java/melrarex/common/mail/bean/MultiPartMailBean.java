/*
 * Holds one SMTP sending setting read from a Mail element: server and login, sender, subject,
 * charset and a body template, read field by field by the sender.
 */
package melrarex.common.mail.bean;

public class MultiPartMailBean {

	/**
	 * Charset for the body text and for encoding the sender name and subject.
	 */
	private String charSet;
	/**
	 * Name of the session property under which smtpServer is stored.
	 */
	private String smtpProp;
	private String smtpServer;

	private String fromAddress;
	private String fromName;
	private String subject;

	/**
	 * Body text in which every %text% is replaced by the sender's message; null means the message
	 * alone is sent.
	 */
	private String template;

	private String userId;
	private String password;

	public String getCharSet() {
		return this.charSet;
	}

	public String getFromAddress() {
		return this.fromAddress;
	}

	public String getFromName() {
		return this.fromName;
	}

	public String getSmtpProp() {
		return this.smtpProp;
	}

	public String getSmtpServer() {
		return this.smtpServer;
	}

	public String getSubject() {
		return this.subject;
	}

	public String getTemplate() {
		return this.template;
	}

	public void setCharSet(String string) {
		this.charSet = string;
	}

	public void setFromAddress(String string) {
		this.fromAddress = string;
	}

	public void setFromName(String string) {
		this.fromName = string;
	}

	public void setSmtpProp(String string) {
		this.smtpProp = string;
	}

	public void setSmtpServer(String string) {
		this.smtpServer = string;
	}

	public void setSubject(String string) {
		this.subject = string;
	}

	public void setTemplate(String string) {
		this.template = string;
	}

	public String getPassword() {
		return password;
	}

	public String getUserId() {
		return userId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUserId(String userName) {
		this.userId = userName;
	}
}
