/*
 * Tests ResorceUtil and the helpers that read its tables: RoleUtil, MoneyUtil, SqlSupportUtil,
 * DaoUtils and DBUtil. Class setup writes the database and subsystem property files, points
 * StcLibProperty at them, creates both tables and fills them from ROWS and DICTIONARY. All tests
 * then share that in-memory database. ownSubsystemThenCommonAndUncachedRows changes the FRESH row,
 * so later reads of it see "after".
 */
package melrarex.common.resorces.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import jp.co.solnelin.stc.common.util.MoneyUtil;
import jp.co.solnelin.stc.ptier.ControlLogicTest;
import jp.co.solnelin.stc.util.db.DataBase;
import jp.co.solnelin.stc.util.properties.StcLibProperty;
import melrarex.common.db.util.DBUtil;
import melrarex.common.db.util.DaoUtils;
import melrarex.common.role.RoleUtil;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SYSTEM_CONTROL and R_DICTIONARY_CONTROL of the database rbsite_ora, here H2 in Oracle mode
 * (the code was written for Oracle), with plain connections.
 */
public class ResorceUtilTest {
	/**
	 * Each entry is an SQL literal list in table column order: SUBSYSTEM_ID, PARAMETER_ID,
	 * PARAMETER_TX, NO_CHACHE_FG. CURRENCY_UNIT exists for both SUB1 and COMMON to test
	 * precedence. FRESH alone has the flag '1'.
	 */
	static final String[] ROWS = {
			"'SUB1','CURRENCY_UNIT','円',null", "'COMMON','CURRENCY_UNIT','$',null", "'COMMON','ONLY_COMMON','c',null",
			"'OTHER','ONLY_OTHER','o',null", "'COMMON','FRESH','before','1'",
			"'COMMON','FURUMAI_ID_HONBU',null,null", "'COMMON','FURUMAI_ID_TENPO',null,null",
			"'COMMON','FORMAT_SELL_UNIT_STRING','#,##0.00',null", "'COMMON','FRACTION_SELL_UNIT_LEN','1',null",
			"'COMMON','FRACTION_SELL_UNIT_MODE','0',null", "'COMMON','FORMAT_COST_TOTAL_STRING','#,##0',null",
			"'COMMON','FRACTION_COST_TOTAL_LEN','0',null", "'COMMON','FRACTION_COST_TOTAL_MODE','1',null",
			"'COMMON','CHECK_INTEGER_SELL_UNIT_LEN','7',null", "'COMMON','FORMAT_SELL_STRING','#,##0.00',null",
			"'COMMON','FRACTION_SELL_LEN','2',null", "'COMMON','FRACTION_SELL_MODE','1',null",
			"'COMMON','ONLY_DICT',null,null", "'OTHER','ONLY_DICT',null,null"};
	/**
	 * Columns are SUBSYSTEM_ID, PARAMETER_ID, DICTIONARY_ID, PARAMETER_TX. The FURUMAI_ID rows
	 * list the role names RoleUtil checks against.
	 */
	static final String[] DICTIONARY = {"'COMMON','FURUMAI_ID_HONBU','ROLE_HQ','本部'",
			"'COMMON','FURUMAI_ID_HONBU','ROLE_ADMIN','管理'", "'COMMON','FURUMAI_ID_TENPO','ROLE_SHOP','店舗'",
			"'COMMON','ONLY_DICT','K','common'", "'OTHER','ONLY_DICT','K','other'"};

	@BeforeClass
	public static void start() throws Exception {
		File dir = ControlLogicTest.copyProperties();
		// DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after its last connection
		// closes; without it, db.close() below would drop the tables.
		Files.writeString(new File(dir, "database_debug.properties").toPath(), "database_name,rbsite_ora\n"
				+ "driver,org.h2.Driver\nurl,jdbc:h2:mem:rbsite;MODE=Oracle;DB_CLOSE_DELAY=-1\nuser,sa\npswd,sa\n");
		// The tests expect SUB1 to be the own subsystem read from this file.
		Files.writeString(new File(dir, "properties.resorce").toPath(), "SUBSYSTEM_ID=own subsystem=SUB1\n");
		// The directory is set before the constructor so that the files written above are the ones
		// loaded.
		StcLibProperty.propertiesDir = dir.toString();
		new StcLibProperty("debug", "direct");
		DataBase db = new DataBase("rbsite_ora");
		db.execute("create table SYSTEM_CONTROL (SUBSYSTEM_ID varchar(10), PARAMETER_ID varchar(40), PARAMETER_TX varchar(40), NO_CHACHE_FG char(1))");
		db.execute("create table R_DICTIONARY_CONTROL (SUBSYSTEM_ID varchar(10), PARAMETER_ID varchar(40), DICTIONARY_ID varchar(20), PARAMETER_TX varchar(40))");
		for (int i = 0; i < ROWS.length; i++) db.executeUpdate("insert into SYSTEM_CONTROL values (" + ROWS[i] + ")");
		for (int i = 0; i < DICTIONARY.length; i++) db.executeUpdate("insert into R_DICTIONARY_CONTROL values (" + DICTIONARY[i] + ")");
		db.close();
	}

	@Test
	public void ownSubsystemThenCommonAndUncachedRows() throws Exception {
		ResorceUtil resources = ResorceUtil.getInstance();
		// With no subsystem given, SUB1's 円 wins over COMMON's $. With NONE, which has no row, the
		// COMMON value is returned.
		assertEquals("円", resources.getPropertie("CURRENCY_UNIT"));
		assertEquals("$", resources.getPropertie("CURRENCY_UNIT", "NONE"));
		assertEquals("c", resources.getPropertie("ONLY_COMMON"));
		assertEquals("o", resources.getPropertie("ONLY_OTHER", "OTHER"));
		assertEquals("before", resources.getPropertie("FRESH"));
		DataBase db = new DataBase("rbsite_ora");
		db.executeUpdate("update SYSTEM_CONTROL set PARAMETER_TX = 'after' where PARAMETER_ID = 'FRESH'");
		db.close();
		// The update is seen on the next call, so a row flagged '1' is read again rather than
		// served from a cache.
		assertEquals("after", resources.getPropertie("FRESH"));
		try {
			// ONLY_OTHER exists only under OTHER, so a lookup without that subsystem throws.
			resources.getPropertie("ONLY_OTHER");
			fail();
		} catch (RuntimeException expected) {
		}
		Map honbu = resources.getPropertieMap("FURUMAI_ID_HONBU");
		assertEquals("本部", honbu.get("ROLE_HQ"));
		// Keys sort ascending (ROLE_ADMIN before ROLE_HQ), while the Desc helper returns values by
		// descending key: 本部 (ROLE_HQ), then 管理 (ROLE_ADMIN).
		assertArrayEquals(new Object[] {"ROLE_ADMIN", "ROLE_HQ"}, ResorceUtil.getSortedKeys(honbu));
		assertEquals(Arrays.asList("本部", "管理"), ResorceUtil.getSortedKeyValueDesc(honbu));
		// one parameter's dictionaries in two subsystems, next to each other in the query's order
		assertEquals("common", resources.getPropertieMap("ONLY_DICT", "COMMON").get("K"));
		assertEquals("other", resources.getPropertieMap("ONLY_DICT", "OTHER").get("K"));
		Map numbers = new TreeMap(Map.of("10", "b", "9", "a"));
		// As strings "10" sorts before "9"; compared as integers the order is 9, 10, and
		// descending values are b, a.
		assertArrayEquals(new Object[] {"9", "10"}, ResorceUtil.getIntegerSortedKeys(numbers));
		assertEquals(Arrays.asList("b", "a"), ResorceUtil.getIntegerSortedKeyValueDesc(numbers));
	}

	@Test
	public void rolesFromTheDictionaries() {
		// One role that is a key of the FURUMAI_ID_HONBU dictionary is enough; ROLE_X is ignored.
		assertTrue(RoleUtil.isHonbuFurumai(new HashSet(Arrays.asList("ROLE_X", "ROLE_ADMIN"))));
		assertFalse(RoleUtil.isHonbuFurumai(new HashSet(Arrays.asList("ROLE_SHOP"))));
		assertTrue(RoleUtil.isTenpoFurumai(new HashSet(Arrays.asList("ROLE_SHOP"))));
		assertFalse(RoleUtil.isTenpoFurumai(null));
	}

	@Test
	public void moneyFormatsFromSystemControl() {
		// The default locale stays changed for the rest of the JVM.
		Locale.setDefault(Locale.JAPAN);
		// FRACTION_SELL_UNIT_LEN 1 with mode 0 cuts 1,234.56 to 1,234.5 and -1234.56 to -1,234.6.
		// FRACTION_COST_TOTAL_LEN 0 with mode 1 rounds 1234.5 up to 1,235.
		assertEquals("1,234.5", MoneyUtil.sellUnitFormat("1,234.56"));
		assertEquals("-1,234.6", MoneyUtil.sellUnitFormat("-1234.56"));
		assertEquals("1,235", MoneyUtil.costTotalFormat("1234.5"));
		// Input that is not a number is returned unchanged.
		assertEquals("abc", MoneyUtil.sellUnitFormat("abc"));
		assertEquals("7", MoneyUtil.getIntegerSellUnitLen());
		assertEquals("999.99", MoneyUtil.getMoneyMaxValue(3, 2));
		assertEquals("1234.5", MoneyUtil.removeFormatMoney("1,234.5"));
		assertEquals("単位：円", MoneyUtil.getCurrentUnit("ja_JP"));
		assertEquals("Unit: 円", MoneyUtil.getCurrentUnit("en_US"));
	}

	@Test
	public void halfUpRoundsTheDecimalValueGiven() {
		// The string is rounded as a decimal. As a double, 2.675 is slightly below 2.675 and would
		// round to 2.67, but 2.68 is expected.
		assertEquals("1.01", MoneyUtil.sellFormat("1.005"));
		assertEquals("2.68", MoneyUtil.sellFormat("2.675"));
	}

	@Test
	public void jdbcHelpers() throws Exception {
		// Each value is quoted and inner single quotes are doubled; an empty map gives null.
		assertEquals("'a','O''Neil'", SqlSupportUtil.createInString(new Object[] {"a", "O'Neil"}));
		assertNull(SqlSupportUtil.createInString(Map.of()));
		DataBase db = new DataBase("rbsite_ora");
		ResultSet rs = db.executeQuery("select PARAMETER_ID, PARAMETER_TX from SYSTEM_CONTROL where SUBSYSTEM_ID = 'SUB1'");
		List rows = DaoUtils.getListFromRs(rs);
		assertEquals(1, rows.size());
		assertEquals("円", ((Map) rows.get(0)).get("PARAMETER_TX"));
		// GregorianCalendar months start at 0, so 11 is December, formatted as yyyyMMddHHmmss.
		assertEquals("20001231235959", DaoUtils.convertDateToString(new java.util.GregorianCalendar(2000, 11, 31, 23, 59, 59).getTime()));
		File text = File.createTempFile("lines", ".txt");
		// The file is written in MS932; readFile must decode it and return the lines without
		// terminators.
		Files.write(text.toPath(), "一行目\n二行目\n".getBytes("MS932"));
		assertEquals(Arrays.asList("一行目", "二行目"), DaoUtils.readFile(text.toString()));
		DBUtil.createBackupTable(db, "public", "R_DICTIONARY_CONTROL", "DIC_BACKUP", false);
		// The count 5 equals the DICTIONARY rows copied into the backup table.
		assertEquals(5, DBUtil.deleteTable(db, "DIC_BACKUP"));
		db.close();
	}
}
