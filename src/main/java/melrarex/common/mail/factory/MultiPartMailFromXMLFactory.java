/*
 * Builds a MultiPartMailSender from an XML file: every Mail element becomes one sending setting
 * and every ToAddress element one recipient entry, each filled from its child elements by tag
 * name. AttachFile children attach a file as it is, while AttachFileToZip children attach an
 * in-memory zip of the named file. The returned sender still needs a message and a call to send or
 * start.
 */
package melrarex.common.mail.factory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.InternetAddress;
import javax.xml.parsers.DocumentBuilderFactory;

import melrarex.common.file.ZipUtil;
import melrarex.common.mail.DataSource.DirectInputByteStreamDataSource;
import melrarex.common.mail.MultiPartMailSender;
import melrarex.common.mail.bean.MultiPartMailAddressBean;
import melrarex.common.mail.bean.MultiPartMailBean;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MultiPartMailFromXMLFactory {

	/**
	 * XMLを基にMultiPartMailSenderのインスタンスを作成するファクトリメソッド XMLメールの内容に応じて、MultiPartMailSenderを生成して渡す。
	 * @param xmlFileName
	 * @return
	 * @throws Exception
	 */
	public static MultiPartMailSender createMultiPartMailSender(
			String xmlFileName) throws Exception {
		//メール送信用設定を読み込む
		xmlFileName = xmlFileName.replace("\\", "/");
		MultiPartMailSender sender = new MultiPartMailSender();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 外部エンティティ・外部DTDを読み込まない
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document document = factory
				.newDocumentBuilder().parse(new File(xmlFileName));
		Element rootElement = document.getDocumentElement();
		// getElementsByTagName matches Mail elements at any depth below the root, in document
		// order, which is also the order the settings are sent in.
		NodeList mailElementList = rootElement.getElementsByTagName("Mail");
		for (int i = 0; i < mailElementList.getLength(); i++) {
			//共通設定項目を取り込む。
			Node mailElement = mailElementList.item(i);
			List mailTagList = MultiPartMailFromXMLFactory
					.getElementNode(mailElement.getChildNodes());
			MultiPartMailBean bean = new MultiPartMailBean();
			for (int j = 0; j < mailTagList.size(); j++) {
				Node mailTag = (Node) mailTagList.get(j);
				// Unrecognised tags are ignored, and a repeated tag overwrites the earlier value.
				if (mailTag.getNodeName().equals("CharSet")) {
					bean.setCharSet(getTextNode(mailTag));
				} else if (mailTag.getNodeName().equals("SmtpProp")) {
					bean.setSmtpProp(getTextNode(mailTag));
				} else if (mailTag.getNodeName().equals("SmtpServer")) {
					bean.setSmtpServer(getTextNode(mailTag));
				} else if (mailTag.getNodeName().equals("FromAddress")) {
					bean.setFromAddress(getTextNode(mailTag));
				} else if (mailTag.getNodeName().equals("FromName")) {
					bean.setFromName(getTextNode(mailTag));
				} else if (mailTag.getNodeName().equals("Template")) {
					bean.setTemplate(getTextNode(mailTag));
				} else if (mailTag.getNodeName().equals("Subject")) {
					bean.setSubject(getTextNode(mailTag));
				} else if (mailTag.getNodeName().equals("UserId")) {
					bean.setUserId(getTextNode(mailTag));
				} else if (mailTag.getNodeName().equals("Password")) {
					bean.setPassword(getTextNode(mailTag));
				}
			}
			//システム共通の項目はメインのインスタンスで持っておく
			sender.addMailProperty(bean);
		}
		//送信先を登録する
		NodeList addressElementList = rootElement
				.getElementsByTagName("ToAddress");
		for (int i = 0; i < addressElementList.getLength(); i++) {
			//各送信先毎の項目を取得する
			Node addressElement = addressElementList.item(i);
			List addressTagList = MultiPartMailFromXMLFactory
					.getElementNode(addressElement.getChildNodes());
			MultiPartMailAddressBean addressBean = new MultiPartMailAddressBean();
			for (int j = 0; j < addressTagList.size(); j++) {
				Node addressTag = (Node) addressTagList.get(j);
				if (addressTag.getNodeName().equals("Name")) {
					addressBean.setName(getTextNode(addressTag));
				} else if (addressTag.getNodeName().equals("Address")) {
					// Each Address or CCAddress tag adds one more address; InternetAddress parses
					// the text and throws on a malformed address, which aborts the whole build.
					addressBean.addToAddress(new InternetAddress(
							getTextNode(addressTag)));
				} else if (addressTag.getNodeName().equals("CCAddress")) {
					addressBean.addCcAddress(new InternetAddress(
							getTextNode(addressTag)));
				} else if (addressTag.getNodeName().equals("Usable")) {
					addressBean.setUsable(getTextNode(addressTag));
				} else if (addressTag.getNodeName().equals("AttachFile")) {
					// The file is not read here; FileDataSource opens it only when the message is
					// written.
					addressBean.addAttachFile(getTextNode(addressTag));
				} else if (addressTag.getNodeName().equals("AttachFileToZip")) {
					String filename = getTextNode(addressTag);
					// The zip name is the file name without directories and without its last
					// extension, plus .zip: C:\data\report.csv gives report.zip, archive gives
					// archive.zip, and .profile, whose dot is at index 0, gives .profile.zip.
					filename = filename.replace("\\", "/");
					int slash = filename.lastIndexOf("/");
					if (slash > 0) {
						filename = filename.substring(slash + 1);
					}
					int dot = filename.lastIndexOf(".");
					if (dot > 0) {
						filename = filename.substring(0, dot);
					}
					filename = filename + ".zip";

					DirectInputByteStreamDataSource tenpuDataSource = new DirectInputByteStreamDataSource();
					// The data source is attached while still empty and filled by the zip
					// afterwards; this works because its bytes are read only when the message is
					// sent.
					addressBean.addAttachFile(tenpuDataSource, filename);
					// The original path text, not the shortened name, is passed to the zip step.
					ZipUtil.createSingleFileZip(getTextNode(addressTag),
							tenpuDataSource.getOutputStream());

				}
			}
			sender.addToAddressList(addressBean);
		}

		return sender;
	}

	/**
	 * Keeps only element children, dropping the whitespace text nodes between tags so callers can
	 * match on node names.
	 */
	private static List getElementNode(NodeList nodeList) throws Exception {
		List returnList = new ArrayList();

		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				returnList.add(node);
			}
		}
		return returnList;
	}

	/**
	 * Returns the value of the first child node only, or an empty string for an empty element; for
	 * a tag holding a single text node this is its whole text.
	 */
	private static String getTextNode(Node node) throws Exception {
		String value = "";
		if (node.getFirstChild() != null) {
			value = node.getFirstChild().getNodeValue();
		}
		return value;
	}
}
