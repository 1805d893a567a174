/*
 * Turns JDBC result set rows into lists of maps keyed by column name, with every value rendered as
 * a string, and also supplies small string, date, file and SQL helpers. getListFromRs fetches rows
 * and hands each one to getMapFromRs. getMapFromRs reads the column metadata and passes each
 * column to getValueFromRs, which picks a getter by SQL type; date and time types are formatted
 * through convertDateToString and modInt. Both list methods close the result set in a finally
 * block, so callers cannot read it again afterwards. The quote-escaping method is built on
 * replace.
 */
package melrarex.common.db.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DAOユーティリティクラス。DAOアクセス時に使用するメソッドを実装します。
 *
 */
public class DaoUtils {

	/**
	 * Reads every row left from the cursor's current position, so an empty result gives an empty
	 * list.
	 */
	public static List getListFromRs(ResultSet resultSet) throws SQLException {
		ArrayList ret = new ArrayList();
		try{

			while (resultSet.next()) {
				ret.add(getMapFromRs(resultSet));
			}
			return ret;

		}finally{
			resultSet.close();
		}

	}

	/**
	 * Indexes count from zero at the cursor's current position; startIndex is inclusive and
	 * endIndex exclusive. For example, 2 and 5 give the rows at indexes 2, 3 and 4. A negative
	 * index, or a startIndex not below endIndex, throws before the try, so the result set is not
	 * closed in that case.
	 */
	public static List getListFromRs(ResultSet resultSet ,int startIndex,int endIndex) throws SQLException {

		if((startIndex < 0 || endIndex < 0) || startIndex >= endIndex){
			throw new IllegalArgumentException("開始行あるいは終了行の指定に不正があります" + startIndex + " - " + endIndex);
		}
		ArrayList ret = new ArrayList();
		int index = 0;

		try{

			while (resultSet.next()) {
				if(index >= startIndex && index < endIndex){
					ret.add(getMapFromRs(resultSet));
				}
				// By the time index equals endIndex, next() has already fetched that row but it is
				// not added. Returning here means later rows are never fetched.
				if(index >= endIndex){
					return ret;
				}
				index++;
			}

			return ret;

		}finally{
			resultSet.close();
		}

	}

	/**
	 * SQL NULL in a supported type becomes an empty string, and an unsupported type throws
	 * SQLException. Duplicate column names, as in a join, share one key, so the last column wins.
	 */
	public static Map getMapFromRs(ResultSet resultSet) throws SQLException {

		Map mp = new HashMap();

		// JDBC columns are 1-based, so i runs from 1 to the column count inclusive.
		for (int i = 1; i < (resultSet.getMetaData().getColumnCount() + 1); i++) {

			int type = resultSet.getMetaData().getColumnType(i);

			String name = resultSet.getMetaData().getColumnName(i);

			String value = getValueFromRs(resultSet, name, type);

			mp.put(name, value);

		}

		return mp;
	}


	/**
	 * Looks up the column's position with findColumn only to learn its SQL type, then uses the
	 * three-argument conversion.
	 */
	public static String getValueFromRs(ResultSet rsltSt, String columnName)	throws SQLException {
		return getValueFromRs(rsltSt, columnName, rsltSt.getMetaData()
				.getColumnType(rsltSt.findColumn(columnName)));
	}

	/**
	 * 日付オブジェクトを yyyyMMddHHmmss 形式の文字列に変換します。
	 *
	 * @param date 日付
	 * @return yyyyMMddHHmmss 形式の文字列
	 */
	public static String convertDateToString(Date date) {

		// A null date gives null rather than an empty string.
		if (date == null) {
			return null;
		}

		// The calendar uses the JVM's default time zone and locale, so the same instant can format
		// differently on another host.
		GregorianCalendar cal = new GregorianCalendar();

		cal.setTime(date);

		StringBuffer buf = new StringBuffer();

		buf.append(modInt(cal.get(Calendar.YEAR), 4));

		// Calendar months start at 0, so 1 is added to give 01 to 12.
		buf.append(modInt(cal.get(Calendar.MONTH) + 1, 2));

		buf.append(modInt(cal.get(Calendar.DAY_OF_MONTH), 2));

		buf.append(modInt(cal.get(Calendar.HOUR_OF_DAY), 2));

		buf.append(modInt(cal.get(Calendar.MINUTE), 2));

		buf.append(modInt(cal.get(Calendar.SECOND), 2));

		return buf.toString();
	}

	/**
	 * int型の値を 0で左詰めた指定桁数の文字列に変換します。
	 *
	 * @param time int型の値
	 * @param length 桁数
	 * @return 0埋めした指定桁数の文字列
	 */
	public static String modInt(int time, int length) {
		// Puts length zeros in front of the digits and keeps the last length characters. For
		// example, 7 with length 2 gives "007" and then "07". Longer values lose their leading
		// digits: 12345 with length 4 gives "2345".
		StringBuffer str = new StringBuffer(Integer.toString(time));
		StringBuffer str0 = new StringBuffer();

		for (int i = 0; i < length; i++) {
			str0.append("0");
		}

		str0.append(str.toString());
		int l = str0.length();
		return str0.substring(l - length, l);
	}

	/**
	 * 文字列を指定の通り置換します。
	 *
	 * @param source 置換対象文字列
	 * @param from 置換文字
	 * @param to 置換後文字
	 * @return 置換後文字列
	 */
	public static String replace(String source, String from, String to) {

		// An empty search string would match at every position and never end, so null or empty
		// returns the source unchanged.
		if (from == null || from.length() == 0) {
			return source;
		}

		StringBuffer b = new StringBuffer(source);
		int t = 0;

		while (true) {
			t = b.indexOf(from, t);
			if (t < 0) {
				return b.toString();
			}
			b.delete(t, t + from.length());
			b.insert(t, to);
			// Moves past the inserted text so that a replacement containing the search string is
			// not scanned again. For example, "a'b" with "'" becomes "a''b", and the search then
			// resumes at index 3.
			t = t + to.length();
		}
	}

	/**
	 * テキストファイルを読み込みます。ファイルは改行区切りで読み込みます。
	 *
	 * @param path ファイルパス
	 * @return 読み込まれた文字列リスト（改行区切り）
	 * @throws IOException
	 */
	public static ArrayList readFile(String path) throws IOException {

		File fl = new File(path);

		// A missing path or a directory both raise FileNotFoundException.
		if ((!fl.exists()) || (!fl.isFile())) {
			throw new FileNotFoundException(path + "が無いですよ！");
		}

		ArrayList ret = new ArrayList();

		FileInputStream fis = null;
		InputStreamReader ir = null;
		BufferedReader br = null;

		try {
			fis = new FileInputStream(path);
			// Bytes are decoded as MS932 no matter what the platform's default charset is.
			ir = new InputStreamReader(fis, "MS932");
			br = new BufferedReader(ir);

			// readLine removes the line terminators, so each element is one line's text.
			while (br.ready()) {
				String s = br.readLine();
				ret.add(s);
			}
		} finally {
			// Close failures are printed and not rethrown, so the list is still returned.
			try {
				fis.close();
				ir.close();
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * SQLインジェクション対策として文字列中のシングルクォートをエスケープします。
	 * @param source 対象文字列
	 * @return エスケープ後の文字列
	 */
	public static String snitizeSQLInjection(String source) {

		// '(クォーテーション) を'' に変換します。
		return replace(source, "'", "''");
	}

	/**
	 * Builds a one-line log string: the message (null is appended as "null"), then "[exception]",
	 * then "class,method,line;" for each stack frame, then "[/exception]".
	 */
	protected static String createExceptionMessage(Throwable exception) {
		StringBuffer logMsgBuffer = new StringBuffer();
		StackTraceElement elm[] = exception.getStackTrace();
		logMsgBuffer.append(exception.getMessage());
		logMsgBuffer.append("[exception]");
		for (int i = 0; i < elm.length; i++) {
			logMsgBuffer.append(elm[i].getClassName());
			logMsgBuffer.append(",");
			logMsgBuffer.append(elm[i].getMethodName());
			logMsgBuffer.append(",");
			logMsgBuffer.append(elm[i].getLineNumber());
			logMsgBuffer.append(";");
		}
		logMsgBuffer.append("[/exception]");
		return logMsgBuffer.toString();
	}

	/**
	 * Returns false only for a SELECT that has no " FOR " followed by " UPDATE". For example,
	 * "select * from t for update" gives true and "SELECT a FROM t" gives false. Any statement
	 * that does not start with SELECT gives true, and one shorter than 5 characters throws.
	 */
	protected static boolean isTranSql(String sql) throws SQLException{
		boolean ret = true;
		if(sql.length() < 5){
			throw new SQLException("無効なSQLです。" + sql);
		}
		sql = sql.toUpperCase();
		if(sql.trim().startsWith("SELECT")){
			int forindex = sql.indexOf(" FOR ");
			if(forindex > 0){
				int updateindex = sql.indexOf(" UPDATE" , forindex + 4);
				if(updateindex <= 0){
					ret = false;
				}
			}else{
				ret = false;
			}
		}
		return ret;
	}


	/**
	 * The value starts as an empty string, so SQL NULL yields "". wasNull is checked because
	 * primitive getters return 0 or false for NULL.
	 */
	protected static String getValueFromRs(ResultSet rsltSt, String columnName,
			int type) throws SQLException {

		String value = "";


		switch (type) {
		case Types.CHAR:
			String charVal = rsltSt.getString(columnName);
			if (!(rsltSt.wasNull())) {
				value = charVal;
			}
			break;
		case Types.VARCHAR:
			String stringVal = rsltSt.getString(columnName);
			if (!(rsltSt.wasNull())) {
				value = stringVal;
			}
			break;
		case Types.LONGVARCHAR:
			String textVal = rsltSt.getString(columnName);
			if (!(rsltSt.wasNull())) {
				value = textVal;
			}
			break;
		case Types.NUMERIC:
			BigDecimal bgd = rsltSt.getBigDecimal(columnName);
			if (!(rsltSt.wasNull())) {
				value = bgd.toString();
			}
			break;
		case Types.DECIMAL:
			BigDecimal bg = rsltSt.getBigDecimal(columnName);
			if (!(rsltSt.wasNull())) {
				value = bg.toString();
			}
			break;
		case Types.BIT:
			boolean bl = rsltSt.getBoolean(columnName);

			if (!(rsltSt.wasNull())) {
				value = Boolean.toString(bl);
			}

			break;
		case Types.SMALLINT:
			short s = rsltSt.getShort(columnName);
			if (!(rsltSt.wasNull())) {
				value = Short.toString(s);
			}
			break;
		case Types.INTEGER:
			int in = rsltSt.getInt(columnName);
			if (!(rsltSt.wasNull())) {
				value = Integer.toString(in);
			}
			break;
		case Types.BIGINT:
			long l = rsltSt.getLong(columnName);
			if (!(rsltSt.wasNull())) {
				value = Long.toString(l);
			}
			break;
		case Types.REAL:
			float fl = rsltSt.getFloat(columnName);
			if (!(rsltSt.wasNull())) {
				value = Float.toString(fl);
			}
			break;
		case Types.FLOAT:
			double dl = rsltSt.getDouble(columnName);
			if (!(rsltSt.wasNull())) {
				value = Double.toString(dl);
			}
			break;
		case Types.DOUBLE:
			double d = rsltSt.getDouble(columnName);
			if (!(rsltSt.wasNull())) {
				value = Double.toString(d);
			}
			break;
		// substring(8) drops the yyyyMMdd part of the 14-digit string and keeps HHmmss.
		case Types.TIME:
			Date time = rsltSt.getTime(columnName);
			if (!rsltSt.wasNull()) {
				value = convertDateToString(time).substring(8);
			}

			break;
		// DATE is read as a timestamp, so the result has all 14 digits, with the time portion
		// taken from the driver's value.
		case Types.DATE:
			Date date = rsltSt.getTimestamp(columnName);
			if (!rsltSt.wasNull()) {
				value = convertDateToString(date);
			}

			break;
		case Types.TIMESTAMP:
			Date tsValue = rsltSt.getTimestamp(columnName);
			if (!(rsltSt.wasNull())) {
				value = convertDateToString(tsValue);
			}
			break;
		// Any type not listed above, such as BLOB or BOOLEAN, makes the whole row conversion fail.
		default:
			throw new SQLException("結果セットを変換できませんでした name="
					+ columnName + " type=" + type);
		}

		return value;

	}


}
