/*
 * Holds one recipient entry: its To and CC address lists, a Usable flag and attachments prepared
 * as MIME body parts, which the sender adds to that entry's message in list order.
 */
package melrarex.common.mail.bean;

import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeUtility;

public class MultiPartMailAddressBean {
	private Vector toAddress;
	private Vector ccAddress;
	private String name;
	private String usable;
	private Vector attachFileList;

	public MultiPartMailAddressBean() {
		this.attachFileList = new Vector();
		this.toAddress = new Vector();
		this.ccAddress = new Vector();
	}

	public String getName() {
		return name;
	}

	public String getUsable() {
		return usable;
	}

	public void addToAddress(Address address) {
		this.toAddress.add(address);
	}

	public Address removeToAddress(int i) {
		return (Address) this.toAddress.remove(i);
	}

	public Address[] getToAddressList() {
		return (Address[]) toAddress.toArray(new Address[0]);
	}

	public void addCcAddress(Address address) {
		this.ccAddress.add(address);
	}

	public Address removeCcAddress(int i) {
		return (Address) this.ccAddress.remove(i);
	}

	public Address[] getCcAddressList() {
		return (Address[]) ccAddress.toArray(new Address[0]);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUsable(String usable) {
		this.usable = usable;
	}

	/**
	 * Backslashes become slashes and the attachment name is the text after the last slash, so
	 * C:\dir\a.txt gives a.txt; a path whose only slash is at index 0, such as /a.txt, keeps its
	 * full text as the name.
	 */
	public void addAttachFile(String file) throws Exception {
		file = file.replace("\\", "/");
		MimeBodyPart mbp = new MimeBodyPart();
		FileDataSource fds = new FileDataSource(file);
		DataHandler dHandler = new DataHandler(fds);
		mbp.setDataHandler(dHandler);

		int slash = file.lastIndexOf("/");
		String filename = file;
		if (slash > 0) {
			filename = filename.substring(slash + 1);
		}
		// encodeWord lets non-ASCII file names appear in the header.
		mbp.setFileName(MimeUtility.encodeWord(filename));

		this.attachFileList.add(mbp);
	}

	/**
	 * The DataSource is only wrapped here, not read, so bytes written to it after this call are
	 * still part of the attachment.
	 */
	public void addAttachFile(DataSource d, String filename) throws Exception {
		MimeBodyPart mbp = new MimeBodyPart();
		DataHandler dHandler = new DataHandler(d);
		mbp.setDataHandler(dHandler);
		mbp.setFileName(MimeUtility.encodeWord(filename));

		this.attachFileList.add(mbp);
	}

	public MimeBodyPart getAttachFile(int i) {
		return (MimeBodyPart) attachFileList.get(i);
	}

	public int getAttachFileNum() {
		return this.attachFileList.size();
	}

	public boolean isUsable() {
		// The raw configuration text is compared case-insensitively, so True or TRUE also enable
		// the entry, while null or any other text disables it.
		if (usable != null && usable.toLowerCase().equals("true")) {
			return true;
		}

		return false;
	}

}
