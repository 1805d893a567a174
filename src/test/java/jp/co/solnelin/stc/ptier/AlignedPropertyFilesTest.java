/*
 * Writes URL and info-string files with tabs or blanks after the key and explanation into a temp
 * copy of the properties, then checks that the hello job still finds its page and greeting.
 */
package jp.co.solnelin.stc.ptier;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** URL and text files with blanks before the first comma, as the URLs javadoc writes them. */
public class AlignedPropertyFilesTest {
	@Test
	public void keysAreFoundWithoutTheirBlanks() throws Exception {
		File dir = ControlLogicTest.copyProperties();
		// A tab follows the key hello and the explanation; the lookup by hello must still match.
		Files.writeString(new File(dir, "stclibUrl_p.properties").toPath(), "hello\t,Example page\t,/WEB-INF/jsp/hello.jsp\n");
		Files.writeString(new File(dir, "stclibInfoString_p.properties").toPath(), "greeting ,Example greeting,こんにちは\n");
		ControlLogicTest.servlet = ControlLogicTest.start(Map.of("property-dir", dir.toString()));
		MockHttpServletRequest request = ControlLogicTest.request(null, "JobID", "hello");
		assertEquals("/WEB-INF/jsp/hello.jsp", ControlLogicTest.run(request));
		assertEquals("こんにちは", request.getSession().getAttribute("greeting"));
	}
}
