/*
 * Checks the access log when the stclib logger is at WARN and stclib.access has no level of its
 * own: a request yields one line with host, method and JobID, and no parameters.
 */
package jp.co.solnelin.stc.ptier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;

/** The access log at WARN, with the example's property files and stclib.access inheriting WARN. */
public class AccessLogWarnTest {
	@Test
	public void onlyHostMethodAndJobId() throws Exception {
		File dir = ControlLogicTest.copyProperties();
		File log4j = new File(dir, "stcliblog4j_debug.properties");
		File accessLog = new File(dir, "access.log");
		// Rewrites the copied log4j file so stclib.access inherits WARN from stclib and writes
		// into this test's own access.log.
		Files.writeString(log4j.toPath(), Files.readString(log4j.toPath())
				.replace("stclib.access=DEBUG", "stclib=WARN\nlog4j.logger.stclib.access=")
				.replace("logs/stclib_access.log", accessLog.toString()));
		// Replaces the shared servlet so the rewritten log settings are the ones read at init.
		ControlLogicTest.servlet = ControlLogicTest.start(Map.of("property-dir", dir.toString()));
		ControlLogicTest.run(ControlLogicTest.request(null, "JobID", "hello", "name", "secret"));
		String[] lines = Files.readString(accessLog.toPath()).split("\n");
		assertEquals(1, lines.length);
		// The secret name parameter must not appear; only the end of the line is checked.
		assertTrue(lines[0].endsWith("WARN  AccessHost=127.0.0.1 ## Method=GET ## JobID=hello"));
	}
}
