/*
 * Covers FileSearch, the hex form of SerializeBean, how PropertiesHolder reads comma-separated
 * property files, and the OS name and Java version StcLibEnvironment reports.
 */
package jp.co.solnelin.stc.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import jp.co.solnelin.stc.common.StcLibEnvironment;
import jp.co.solnelin.stc.util.bean.SerializeBean;
import jp.co.solnelin.stc.util.io.FileSearch;
import jp.co.solnelin.stc.util.properties.FileProperties;
import jp.co.solnelin.stc.util.properties.PropertiesHolder;

import org.junit.Test;

/** Files, objects, property files and the environment. */
public class UtilitiesTest {
	@Test
	public void fileSearchFindsTheHoldingFolder() throws Exception {
		File root = Files.createTempDirectory("search").toFile();
		new File(root, "a/b").mkdirs();
		new File(root, "c").mkdirs();
		Files.writeString(new File(root, "a/b/target.txt").toPath(), "");
		// search gives the holding folder relative to the start folder's parent, beginning with
		// the start folder's own name; a missing file or missing start folder gives null.
		assertEquals(root.getName() + "/a/b", new FileSearch(root.toString(), "target.txt").search());
		assertNull(new FileSearch(root.toString(), "missing.txt").search());
		assertNull(new FileSearch(new File(root, "none").toString(), "target.txt").search());
	}

	@Test
	public void serializeBeanRoundTrip() throws Exception {
		HashMap map = new HashMap();
		map.put("名前", new int[] {1, 2});
		// The map comes back as a hex string and reads back into a map whose int array is
		// unchanged.
		String hex = SerializeBean.toByteArray(map);
		assertTrue(hex.matches("[0-9a-fA-F]+"));
		Map back = (Map) SerializeBean.toClass(hex);
		assertArrayEquals(new int[] {1, 2}, (int[]) back.get("名前"));
	}

	@Test
	public void propertiesHolderKeysExplanationsAndValues() throws Exception {
		File file = File.createTempFile("holder", ".properties");
		// Comment lines are skipped, text after # in a value is cut, and a repeated key keeps its
		// first row; the second field is the explanation, the rest are values.
		Files.writeString(file.toPath(), "# comment\nKEY1,first,a,b\nKEY2,second,c#note\nKEY1,again,z\n");
		Map map = PropertiesHolder.getPropertiesMap(file.toString(), ",");
		assertEquals(2, map.size());
		FileProperties first = (FileProperties) map.get("KEY1");
		assertEquals("first", first.getExplanation());
		assertArrayEquals(new String[] {"a", "b"}, first.getValueStrings());
		assertEquals("c", ((FileProperties) map.get("KEY2")).getValue());
		// Without a separator the result equals the comma-separated one.
		assertEquals(map, PropertiesHolder.getPropertiesMap(file.toString()));
	}

	@Test
	public void environment() {
		assertEquals(System.getProperty("os.name").toUpperCase(), StcLibEnvironment.getOsName());
		// The base version is compared with the running JVM's feature release number.
		assertEquals(Runtime.version().feature(), StcLibEnvironment.getJ2sdkBaseVersion());
	}
}
