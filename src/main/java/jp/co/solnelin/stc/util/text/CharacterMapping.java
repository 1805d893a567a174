package jp.co.solnelin.stc.util.text;

/**
 * 文字変換情報を保持するためのクラス
 */
class CharacterMapping {
	private 					char[]				keyChar				=	null;
	private 					char[]				valChar				=	null;
	private					int					maxSet				=	0;
	// メソッド
	/**
	 * コンストラクタ。<br>
	 * 本コンストラクタの引数の配列の位置は固定とする。<br>
	 * keyCharと、valCharはキーバリューの関係にある
	 * <pre>
	 * 例：char[] ccArray ={'a','A'};
	 * 	   CharacterMapping cm = new CharacterMapping(ccArray);
	 * </pre>
	 *
	 * @param mapping			キーとバリューを交互に並べた配列
	 * @exception 			ArrayIndexOutOfBoundsException　引数の配列がkeyとvalueのセットになっていない場合発生
	 */
	public CharacterMapping(char[] mapping) {
		if (mapping.length % 2 != 0)
			// 文字と文字をセットを設定できなかった場合throw
			throw new ArrayIndexOutOfBoundsException("CharacterMappingで保持しようとしているMapping情報が無効です。");
		maxSet = mapping.length / 2;
		keyChar		=	new char[maxSet];
		valChar		=	new char[maxSet];
		for(int i = 0; i < maxSet; i++) {
			keyChar[i]	= mapping[i*2];
			valChar[i]	= mapping[(i*2)+1];
		}
	}
	/**
	 * コンストラクタ。<br>
	 * keyCharと、valCharは同インデックスでキーバリューの関係にある。<br>
	 * よって配列の数は等しくする必要がある。<br>
	 * 尚、引数は外部からのアクセス不可状態でインスタンス化されているのがベストである。
	 * <pre>
	 * 例：char[] cc1Array ={'a'};
	 *     char[] cc2Array ={'A'};
	 * 	   CharacterMapping cm = new CharacterMapping(cc1Array,cc2Array);
	 * </pre>
	 *
	 * @param keyChar_			キー文字列（取得時の第一要素）
	 * @param valChar_			バリュー文字列（取得時の第二要素）
	 */
	public CharacterMapping(char[] keyChar_, char[] valChar_) {
		this(keyChar_, valChar_, keyChar_.length);
	}
	/**
	 * コンストラクタ。<br>
	 * keyCharと、valCharは同インデックスでキーバリューの関係にある。<br>
	 * よって配列の数は等しくする必要がある。<br>
	 * 尚、引数は外部からのアクセス不可状態でインスタンス化されているのがベストである。
	 * <pre>
	 * 例：char[] cc1Array ={'a'};
	 *     char[] cc2Array ={'A'};
	 * 	   CharacterMapping cm = new CharacterMapping(cc1Array,cc2Array,1);
	 * </pre>
	 *
	 * @param keyChar_			キー文字列（取得時の第一要素）
	 * @param valChar_			バリュー文字列（取得時の第二要素）
	 * @param maxSet_			keyChar_とvalChar_のレングス
	 */
	public CharacterMapping(char[] keyChar_, char[] valChar_, int maxSet_) {
		if (keyChar_ == null || valChar_ == null) {
			// 引数がnullの場合は空の変換情報とする
			keyChar = new char[0];
			valChar = new char[0];
			maxSet = 0;
		}else {
			keyChar = keyChar_;
			valChar = valChar_;
			maxSet  = maxSet_;
		}
	}
	/**
	 * 他のCharacterMappingが保持するキーとバリューセットを自クラスに追加するメソッド。<br>
	 * 以前付加しているkey配列は自分自身にコピーされ保持される。<br>
	 * 以前付加しているvalue配列は自分自身にコピーされ保持される。<br>
	 *
	 * @param cm				自クラスに追加するキーとバリューセットを保持するクラス
	 */
	public void addCharacterMapping(CharacterMapping cm) {
		int cmMaxSet = cm.getMaxSet();
		int max = this.maxSet + cmMaxSet;
		char[] wkKey = new char[max];
		char[] wkVal = new char[max];
		// 元のCharacterMappingから変換情報をコピー
		for(int i=0; i<this.maxSet; i++) {
			wkKey[i] = this.keyChar[i];
			wkVal[i] = this.valChar[i];
		}
		char[] mapping = null;
		// 外部CharacterMappingから変換情報をコピー
		for(int i=0; i<cmMaxSet; i++) {
			mapping = cm.getMapping(i);
			wkKey[i+this.maxSet] = mapping[0];
			wkVal[i+this.maxSet] = mapping[1];
		}
		this.keyChar	= wkKey;
		this.valChar	= wkVal;
		this.maxSet		= max;
	}
	/**
	 * getterメソッド<br>
	 * キーとバリュー群のサイズを返し、キーとバリューセットは１つずつ引数で取得する。<br>
	 *
	 * @return 				このクラスが保持している、文字セットサイズを返する
	 */
	public int getMaxSet() {
		return maxSet;
	}
	/**
	 * getterメソッド<br>
	 * getterの呼び出し時にはキーとバリューが存在することを事前に確認する必要がある。<br>
	 *
	 * @param position			この値は0からgetMaxSet()-1までの数が有効とする。<br>
	 * @return 				引数で指定したキーとバリューが対になった文字列情報を取得する<br>
	 * @exception 			ArrayIndexOutOfBoundsException　指定した引数が無効な場合発生
	 */
	public char[] getMapping(int position) {
		if (this.maxSet > position && position >= 0) {
			char[] mapping = new char[2];
			mapping[0] = this.keyChar[position];
			mapping[1] = this.valChar[position];
			return mapping;
		}else
			// ArraySize外のサイズが引数に渡された場合
			throw new ArrayIndexOutOfBoundsException("CharacterMappingで保持している" +
					"Mapping情報を超えて取得しようとしています。("+this.maxSet+"<="+position+"");
	}
}
