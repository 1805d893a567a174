/*
 * Tests MultiPartMailSender against a GreenMail SMTP server running in this JVM. Class setup
 * starts the server with one login account, points the default mail session at its port, and
 * writes a CSV file into a temp directory that all tests share. Each test starts with empty
 * mailboxes. A sender is configured in code through setting() and recipient(), or from an XML file
 * through MultiPartMailFromXMLFactory, then run with start/join or with send(). The tests then
 * check the status and the received MimeMessage, whose first part is the text and whose second
 * part is the attachment.
 */
package melrarex.common.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.zip.ZipInputStream;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import melrarex.common.mail.bean.MultiPartMailAddressBean;
import melrarex.common.mail.bean.MultiPartMailBean;
import melrarex.common.mail.factory.MultiPartMailFromXMLFactory;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

/** Mails to a GreenMail SMTP server on loopback; the JVM's default mail session names its port. */
public class MultiPartMailSenderTest {
	/**
	 * GreenMail's test setup listens on a non-standard SMTP port, so no privileged port is needed.
	 */
	static GreenMail server = new GreenMail(ServerSetupTest.SMTP);
	static File dir;

	@BeforeClass
	public static void start() throws Exception {
		// Login "app" with password "secret" must match what setting() passes, since
		// refusedLoginReportsError expects a wrong password to be refused.
		server.setUser("app@example.com", "app", "secret");
		server.start();
		Properties props = new Properties();
		props.setProperty("mail.smtp.port", "" + ServerSetupTest.SMTP.getPort());
		// getDefaultInstance keeps the properties of the first call in the JVM and ignores those
		// of later calls, so this port only takes effect if no default session was created before
		// this line.
		Session.getDefaultInstance(props, null);
		dir = Files.createTempDirectory("mail").toFile();
		Files.writeString(new File(dir, "report.csv").toPath(), "a,b\n1,2\n");
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	static MultiPartMailBean setting(String password) {
		MultiPartMailBean bean = new MultiPartMailBean();
		bean.setCharSet("UTF-8");
		bean.setSmtpProp("mail.smtp.host");
		bean.setSmtpServer("127.0.0.1");
		bean.setFromAddress("app@example.com");
		bean.setFromName("送信者");
		bean.setSubject("件名です");
		bean.setUserId("app");
		bean.setPassword(password);
		return bean;
	}

	static MultiPartMailAddressBean recipient(String address) throws Exception {
		MultiPartMailAddressBean to = new MultiPartMailAddressBean();
		to.addToAddress(new InternetAddress(address));
		// Usable must be "true"; the XML test shows that a recipient marked false gets no mail.
		to.setUsable("true");
		return to;
	}

	@Before
	public void purge() throws Exception {
		// Purging before each test makes first() and the message counts see only this test's mail.
		server.purgeEmailFromAllMailboxes();
	}

	static MimeMessage first() {
		// Throws ArrayIndexOutOfBoundsException if nothing arrived, which fails the test.
		return server.getReceivedMessages()[0];
	}

	@Test
	public void mailBuiltInCode() throws Exception {
		MultiPartMailSender sender = new MultiPartMailSender();
		sender.addMailProperty(setting("secret"));
		sender.addToAddressList(recipient("to@example.com"));
		sender.addAttachFiles(new File(dir, "report.csv").toString());
		sender.setMessage("本文です");
		// The sender is a thread here. join() makes the status and server checks run only after
		// sending has finished.
		sender.start();
		sender.join();
		assertEquals(MultiPartMailSender.SUCCESS, sender.getStatus());
		MimeMessage message = first();
		assertEquals("件名です", message.getSubject());
		assertEquals("送信者", ((InternetAddress) message.getFrom()[0]).getPersonal());
		Multipart parts = (Multipart) message.getContent();
		assertEquals("本文です", parts.getBodyPart(0).getContent());
		// Mail transport may turn the file's LF line endings into CRLF, so they are normalised
		// before comparing.
		assertEquals("a,b\n1,2\n", new String(parts.getBodyPart(1).getInputStream().readAllBytes(), "UTF-8").replace("\r\n", "\n"));
	}

	@Test
	public void mailBuiltFromXmlWithZippedAttachment() throws Exception {
		File xml = new File(dir, "mail.xml");
		// The second ToAddress is marked false and must be skipped. The first one carries a CC
		// address and a file to be zipped.
		Files.writeString(xml.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MailSetting><Mail>"
				+ "<CharSet>UTF-8</CharSet><SmtpProp>mail.smtp.host</SmtpProp><SmtpServer>127.0.0.1</SmtpServer>"
				+ "<FromAddress>app@example.com</FromAddress><FromName>送信者</FromName><Subject>日報</Subject>"
				+ "<Template>前文\n%text%\n以上</Template><UserId>app</UserId><Password>secret</Password></Mail>"
				+ "<ToAddress><Name>宛先</Name><Address>to@example.com</Address><CCAddress>cc@example.com</CCAddress>"
				+ "<Usable>TRUE</Usable><AttachFileToZip>" + new File(dir, "report.csv") + "</AttachFileToZip></ToAddress>"
				+ "<ToAddress><Address>off@example.com</Address><Usable>false</Usable></ToAddress></MailSetting>");
		MultiPartMailSender sender = MultiPartMailFromXMLFactory.createMultiPartMailSender(xml.toString());
		sender.setMessage("売上 100");
		sender.send();
		assertEquals(MultiPartMailSender.SUCCESS, sender.getStatus());
		// one mail, to the TO and the CC address; the unusable recipient gets none
		assertEquals(2, server.getReceivedMessages().length);
		MimeMessage message = first();
		assertEquals("日報", message.getSubject());
		Multipart parts = (Multipart) message.getContent();
		// The template "前文\n%text%\n以上" with message "売上 100" gives "前文\n売上 100\n以上".
		assertEquals("前文\n売上 100\n以上", parts.getBodyPart(0).getContent());
		// report.csv is sent zipped under the same base name, report.zip.
		assertEquals("report.zip", parts.getBodyPart(1).getFileName());
		ZipInputStream zip = new ZipInputStream(parts.getBodyPart(1).getInputStream());
		assertEquals("report.csv", zip.getNextEntry().getName());
		// The bytes come out of the zip unchanged, so no CRLF normalisation is needed here.
		assertEquals("a,b\n1,2\n", new String(zip.readAllBytes(), "UTF-8"));
	}

	@Test
	public void everyRecipientGetsTheWholeMail() throws Exception {
		MultiPartMailSender sender = new MultiPartMailSender();
		sender.addMailProperty(setting("secret"));
		for (int i = 1; i <= 2; i++) {
			MultiPartMailAddressBean to = recipient("to" + i + "@example.com");
			to.addAttachFile(new File(dir, "report.csv").toString());
			sender.addToAddressList(to);
		}
		sender.setMessage("本文です");
		sender.send();
		// Checks the second recipient's mail, so a body or attachment that reached only the first
		// mail would fail here.
		MimeMessage second = server.getReceivedMessagesForDomain("to2@example.com")[0];
		Multipart parts = (Multipart) second.getContent();
		assertEquals("本文です", parts.getBodyPart(0).getContent());
		assertEquals("report.csv", parts.getBodyPart(1).getFileName());
	}

	@Test
	public void messageReplacesTemplateTextAsItIs() throws Exception {
		MultiPartMailSender sender = new MultiPartMailSender();
		MultiPartMailBean bean = setting("secret");
		bean.setTemplate("前文 %text%");
		sender.addMailProperty(bean);
		sender.addToAddressList(recipient("to@example.com"));
		// The Java literal is りんご \100、US $1. In a regex replacement the backslash and the $1
		// group reference would be interpreted, so the expected text shows that they are inserted
		// literally.
		sender.setMessage("りんご \\100、US $1");
		sender.send();
		assertEquals("前文 りんご \\100、US $1", ((Multipart) first().getContent()).getBodyPart(0).getContent());
	}

	@Test
	public void refusedLoginReportsError() throws Exception {
		MultiPartMailSender sender = new MultiPartMailSender();
		// No recipient is added; the wrong password alone has to make send() fail.
		sender.addMailProperty(setting("wrong"));
		try {
			sender.send();
			// fail() throws AssertionError, which is an Error, so the catch of Exception below
			// does not swallow it.
			fail();
		} catch (Exception expected) {
		}
		assertEquals(MultiPartMailSender.ERROR, sender.getStatus());
	}
}
