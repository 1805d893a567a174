/*
 * Checks whether a mail address string has the form user@domain with only allowed characters and
 * well-placed dots, keeping a message for the first rule broken. isNormal appends
 * subclass-supplied extra characters to both allowed sets, runs the fixed checks in normalCheck,
 * then the subclass pattern hooks on the parts split at the first '@'. The first failing check
 * sets the message and ends the run with false.
 */
package jp.co.solnelin.stc.util.mail;

/**
 *	メールアドレスをチェック
 *	
 */
public class MailAdd {

	private String mailAdd;
	/**
	 * Allowed characters are ASCII letters, digits, dot and hyphen; subclasses extend them through
	 * the add methods.
	 */
	private String userCheckString = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.-";
	private String domainCheckString = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.-";

	/**
	 * Stays empty until a check fails; read it after isNormal.
	 */
	private String error = "";

	/**
	 *	メールアドレス文字列を入力します。
	 *	@param String mailAdd
	 */
	public MailAdd(String mailAdd) {
		this.mailAdd = mailAdd;
	}

	/**
	 *	メールアドレスが有効であるかを判断します。
	 *	正常であれば true を返しエラーがあれば false を返します。
	 *	@return boolean
	 */
	public boolean isNormal() {
		// The extra characters are appended on every call, so calling isNormal twice adds a
		// subclass's additions twice.
		this.userCheckString += addUserCheckString();
		this.domainCheckString += addDomainCheckString();

		if (!this.normalCheck()) {
			return false;
		}

		// normalCheck has already ensured an '@' that is neither first nor last, so both
		// substrings are non-empty.
		String user = this.mailAdd.substring(0, this.mailAdd.indexOf('@'));
		String domain = this.mailAdd.substring(this.mailAdd.indexOf('@') + 1);

		if (!isUserPattern(user)) {
			return false;
		}

		if (!isDomainPattern(domain)) {
			return false;
		}

		return true;
	}

	/**
	 *	エラーを取得します。
	 *	@return messages - エラーメッセージが格納されています。
	 */
	public String getError() {
		return this.error;
	}

	/**
	 * エラー内容をセットします。
	 * @param error
	 */
	protected void setError(String error) {
		// Null becomes an empty string so getError never returns null.
		if (error == null) {
			this.error = "";
		} else {
			this.error = error;
		}
	}

	/**
	 *	入力されたメールアドレスの確認をします。
	 *	@return boolean
	 */
	private boolean normalCheck() {
		//メールアドレスが空の場合は false を返す
		if (this.mailAdd == null) {
			this.error = "メールアドレスが未入力です。メールアドレスを入力してください。";
			return false;
		}
		// Whitespace counts as empty here, but trimming is only for this test; spaces inside a
		// non-blank address later fail the character check.
		if (this.mailAdd.trim().length() == 0) {
			this.error = "メールアドレスが未入力です。メールアドレスを入力してください。";
			return false;
		}

		//ユーザ＠ドメイン名の形式（＠が１つ存在する）でなかったらfalse
		int sep = this.mailAdd.indexOf('@');
		// Only the first '@' splits the address; any further '@' lands in the domain and fails the
		// character check, since '@' is not allowed unless a subclass adds it.
		if (sep < 0) {
			this.error = "メールアドレスに＠が存在しません。ユーザ＠ドメイン名の形式で入力してください。";
			return false;
		}
		if (sep == 0) {
			this.error = "メールアドレスが＠から始まっています。ユーザ＠ドメイン名の形式で入力してください。";
			return false;
		}
		// For "abcde@ " the '@' is at 5 and the length is 7, so this passes and the blank domain
		// test below catches it.
		if (sep == (this.mailAdd.length() - 1)) {
			this.error = "メールアドレスが＠で終わっています。ユーザ＠ドメイン名の形式で入力してください。";
			return false;
		}

		String user = this.mailAdd.substring(0, sep);
		String domain = this.mailAdd.substring(sep + 1);

		if (user.trim().length() == 0) {
			this.error = "メールアドレスのユーザ部が空です。ユーザ＠ドメイン名の形式で入力してください。";
			return false;
		}
		if (domain.trim().length() == 0) {
			this.error = "メールアドレスのドメイン部が空です。ユーザ＠ドメイン名の形式で入力してください。";
			return false;
		}

		//ユーザ名に対して利用できる文字を判断
		for (int i = 0; i < user.length(); i++) {
			boolean isOK = false;
			char uc = user.charAt(i);
			for (int j = 0; j < this.userCheckString.length() && !isOK; j++) {
				if (this.userCheckString.charAt(j) == uc) {
					isOK = true;
				}
			}
			//ユーザ部の文字が判断文字にない場合は false を返す。
			if (!isOK) {
				// The position is one-based: for "ab*de@abcde" the '*' at index 2 is reported as
				// character 3.
				this.error = "メールアドレスのユーザ部 " + (i + 1) + " 文字目( " + uc
						+ " )は使用できない文字です。もう一度確認し正しい文字を入力してください。";
				return false;
			}
		}

		//ドメイン名に対して利用できる文字を判断
		for (int i = 0; i < domain.length(); i++) {
			boolean isOK = false;
			char dc = domain.charAt(i);
			for (int j = 0; j < this.domainCheckString.length() && !isOK; j++) {
				if (this.domainCheckString.charAt(j) == dc) {
					isOK = true;
				}
			}
			//ドメイン部の文字が判断文字にない場合は false を返す。
			if (!isOK) {
				this.error = "メールアドレスのドメイン部 " + (i + 1) + " 文字目( " + dc
						+ " )は使用できない文字です。もう一度確認し正しい文字を入力してください。";
				return false;
			}
		}

		//ユーザ部の | . | が他の場所でも重なっていないか
		if (user.startsWith(".")) {
			this.error = "メールアドレスのユーザ部が . から始まっています。. から始まらないように入力しなおしてください。";
			return false;
		}
		if (user.endsWith(".")) {
			this.error = "メールアドレスのユーザ部が . で終了しています。. で終わらないように入力しなおしてください。";
			return false;
		}
		// Like the start and end checks, this runs only after all characters passed, so "a*..b@c"
		// reports the '*' rather than the doubled dot.
		if (user.indexOf("..") >= 0) {
			this.error = "メールアドレスのユーザ部で .. のように . が繋がっています。. が繋がらないように入力しなおしてください。";
			return false;
		}

		//ドメイン部の | . | が他の場所でも重なっていないか
		if (domain.startsWith(".")) {
			this.error = "メールアドレスのドメイン部が . から始まっています。. から始まらないように入力しなおしてください。";
			return false;
		}
		if (domain.endsWith(".")) {
			this.error = "メールアドレスのドメイン部が . で終了しています。. で終わらないように入力しなおしてください。";
			return false;
		}
		if (domain.indexOf("..") >= 0) {
			this.error = "メールアドレスのドメイン部で .. のように . が繋がっています。. が繋がらないように入力しなおしてください。";
			return false;
		}

		return true;

	}

	/**
	 * ユーザ部で利用できる文字列の追加はここに
	 * @return String
	 */
	protected String addUserCheckString() {
		// Default adds nothing; a subclass returns extra characters allowed in the user part.
		return "";
	}

	/**
	 * ドメイン部で利用できる文字列の追加はここに
	 * @return String
	 */
	protected String addDomainCheckString() {
		return "";
	}

	/**
	 * ユーザ部のパターンを追加したい場合はここに！
	 * falseならばパターンが異常なのでＮＧですよ〜
	 * @param user
	 * @return boolean
	 */
	protected boolean isUserPattern(String user) {
		// Called only after normalCheck passes, with the text before the first '@'; returning
		// false makes isNormal false without setting a message.
		return true;
	}

	/**
	 * ドメイン部のパターンを追加したい場合はここに！
	 * @param domain
	 * @return boolean
	 */
	protected boolean isDomainPattern(String domain) {
		return true;
	}

	public static void main(String[] args) {
		MailAdd mail = null;
		String add = null;

		mail = new MailAdd(add);
		System.out.println(add + ":" + mail.isNormal() + ":" + mail.getError());

		add = "";
		mail = new MailAdd(add);
		System.out.println(add + ":" + mail.isNormal() + ":" + mail.getError());

		add = "abcde";
		mail = new MailAdd(add);
		System.out.println(add + ":" + mail.isNormal() + ":" + mail.getError());

		add = "abcde@";
		mail = new MailAdd(add);
		System.out.println(add + ":" + mail.isNormal() + ":" + mail.getError());

		add = "@abcde";
		mail = new MailAdd(add);
		System.out.println(add + ":" + mail.isNormal() + ":" + mail.getError());

		add = "abcde@ ";
		mail = new MailAdd(add);
		System.out.println(add + ":" + mail.isNormal() + ":" + mail.getError());

		add = " @abcde";
		mail = new MailAdd(add);
		System.out.println(add + ":" + mail.isNormal() + ":" + mail.getError());

		/**
		 * ユーザ部に利用できない文字列を判断
		 */
		add = "ab*de@abcde";
		mail = new MailAdd(add);
		System.out.println(add + ":" + mail.isNormal() + ":" + mail.getError());

		/**
		 * ドメイン部に利用できない文字列を判断
		 */
		add = "abcde@ab*de";
		mail = new MailAdd(add);
		System.out.println(add + ":" + mail.isNormal() + ":" + mail.getError());

		/**
		 * ユーザ部の . を判断
		 */
		add = ".abcde@abcde";
		mail = new MailAdd(add);
		System.out.println(add + ":" + mail.isNormal() + ":" + mail.getError());

		add = "abcde.@abcde";
		mail = new MailAdd(add);
		System.out.println(add + ":" + mail.isNormal() + ":" + mail.getError());

		add = "abcde@.abcde";
		mail = new MailAdd(add);
		System.out.println(add + ":" + mail.isNormal() + ":" + mail.getError());

		add = "abcde@abcde.";
		mail = new MailAdd(add);
		System.out.println(add + ":" + mail.isNormal() + ":" + mail.getError());

		add = "ab..cde@abcde";
		mail = new MailAdd(add);
		System.out.println(add + ":" + mail.isNormal() + ":" + mail.getError());

		add = "abcde@ab..cde";
		mail = new MailAdd(add);
		System.out.println(add + ":" + mail.isNormal() + ":" + mail.getError());

		add = "ab.cde@abc.co.jp";
		mail = new MailAdd(add);
		System.out.println(add + ":" + mail.isNormal() + ":" + mail.getError());

	}
}
