/*
 * Runs CompressContentsFilter in front of a stub servlet and checks when the response comes back
 * gzip-encoded and when plain, depending on Accept-Encoding, the JobID and the content type, under
 * the rules in the example's compress.properties. ControlLogic is initialised once with web.xml's
 * parameters before the tests.
 */
package jp.co.solnelin.stc.ptier.util.filter.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.solnelin.stc.ptier.ControlLogicTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** The filter in front of a page, with the example's compress.properties. */
public class CompressContentsFilterTest {
	static final String BODY = "<p>圧縮 body</p>";

	@BeforeClass
	public static void start() throws Exception {
		// The returned servlet is not kept; only the initialisation matters here.
		ControlLogicTest.start(Map.of());
	}

	/** A page that writes BODY with the content type given as parameter. */
	static class Page extends HttpServlet {
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			response.setContentType(request.getParameter("type"));
			response.getWriter().print(BODY);
		}
	}

	static MockHttpServletResponse get(String acceptEncoding, String jobId, String type) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/stc");
		if (acceptEncoding != null) request.addHeader("Accept-Encoding", acceptEncoding);
		if (jobId != null) request.addParameter("JobID", jobId);
		request.addParameter("type", type);
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The chain calls the filter first, then Page with the response the filter passes on.
		new MockFilterChain(new Page(), new CompressContentsFilter()).doFilter(request, response);
		return response;
	}

	static void assertGzipped(MockHttpServletResponse response) throws IOException {
		assertEquals("gzip", response.getHeader("Content-Encoding"));
		// Unzips the body and decodes it with the charset the response reports, so a Windows-31J
		// page must keep that charset after zipping.
		byte[] plain = new GZIPInputStream(new ByteArrayInputStream(response.getContentAsByteArray())).readAllBytes();
		assertEquals(BODY, new String(plain, response.getCharacterEncoding()));
	}

	static void assertPlain(MockHttpServletResponse response) throws IOException {
		assertNull(response.getHeader("Content-Encoding"));
		assertEquals(BODY, response.getContentAsString());
	}

	@Test
	public void zipByJobIdOrMimeType() throws Exception {
		// A gzip client gets JobID hello zipped even as text/plain; with no JobID, text/html is
		// zipped by its type.
		assertGzipped(get("gzip, deflate", "hello", "text/plain; charset=UTF-8"));
		assertGzipped(get("gzip", null, "text/html; charset=UTF-8"));
	}

	@Test
	public void zippedPageKeepsItsCharset() throws Exception {
		assertGzipped(get("gzip", null, "text/html; charset=Windows-31J"));
	}

	@Test
	public void plainForNozipClientsWithoutGzipAndNoRule() throws Exception {
		// JobID plain stays unzipped though gzip is accepted, hello stays unzipped for a client
		// sending no Accept-Encoding, and other with text/plain matches no rule.
		assertPlain(get("gzip", "plain", "text/html; charset=UTF-8"));
		assertPlain(get(null, "hello", "text/html; charset=UTF-8"));
		assertPlain(get("gzip", "other", "text/plain; charset=UTF-8"));
	}
}
