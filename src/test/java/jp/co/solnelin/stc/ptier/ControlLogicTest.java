/*
 * Tests ControlLogic end to end with Spring mock objects. start turns web.xml's init-params into a
 * MockServletConfig and calls init; jobs reloads the job table with extra rows naming the nested
 * command classes; request and run build and dispatch a request and give back the forwarded URL.
 * The static servlet field is shared, and other test classes in the package use these helpers and
 * replace it. Tests cover JobID dispatch, error and double-click pages, session attribute
 * lifetime, the login filter, multipart uploads and the access log.
 */
package jp.co.solnelin.stc.ptier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.co.solnelin.stc.ptier.jobProperties.Jobs;
import jp.co.solnelin.stc.util.servlet.DataHolder;
import jp.co.solnelin.stc.util.servlet.MultiPartMonoContent;
import jp.co.solnelin.stc.util.servlet.MultiPartParse;
import jp.co.solnelin.stc.util.servlet.urls.URLProperties;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Drives ControlLogic as the container does: init with web.xml's init-params and the real
 * property files, then doGet / doPost.
 */
public class ControlLogicTest {
	/**
	 * Property folder of the example webapp; tests that change a file work on a copy made by
	 * copyProperties.
	 */
	static final String PROPERTIES = "src/main/webapp/WEB-INF/properties";
	/**
	 * Set in init and reassigned by other tests; run dispatches to whatever servlet it holds at
	 * that moment.
	 */
	static ControlLogic servlet;

	/** init with web.xml's init-params, some replaced by the given ones. */
	public static ControlLogic start(Map replaced) throws Exception {
		MockServletConfig config = new MockServletConfig("ControlLogic");
		NodeList params = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/webapp/WEB-INF/web.xml")).getElementsByTagName("init-param");
		for (int i = 0; i < params.getLength(); i++) {
			Element param = (Element) params.item(i);
			String name = param.getElementsByTagName("param-name").item(0).getTextContent();
			String value = param.getElementsByTagName("param-value").item(0).getTextContent();
			// A key in replaced overrides the web.xml value; only names web.xml declares are
			// added, so a replaced key absent from web.xml has no effect.
			config.addInitParameter(name, replaced.containsKey(name) ? (String) replaced.get(name) : value);
		}
		ControlLogic controlLogic = new ControlLogic();
		controlLogic.init(config);
		return controlLogic;
	}

	/** A copy of the example's property folder, for tests that change a file in it. */
	public static File copyProperties() throws IOException {
		// Each call makes a new temp folder, so a test's edits stay out of PROPERTIES and out of
		// other tests.
		File dir = Files.createTempDirectory("properties").toFile();
		File[] files = new File(PROPERTIES).listFiles();
		for (int i = 0; i < files.length; i++) {
			Files.copy(files[i].toPath(), new File(dir, files[i].getName()).toPath());
		}
		return dir;
	}

	/** Re-reads the job file with the test's own rows added. */
	static void jobs(String rows) throws IOException {
		File file = File.createTempFile("jobs", ".properties");
		file.deleteOnExit();
		// Appends the rows to the real job file's text so the example jobs such as hello stay
		// defined; the shared Jobs instance is reloaded, and later requests in this JVM see the
		// new table.
		Files.writeString(file.toPath(), Files.readString(new File(PROPERTIES, "stclibJob_p.properties").toPath()) + rows);
		Jobs.getInstance().initFromFile(file.toString());
	}

	/**
	 * Rows are JobID, explanation and command class, with $ for a nested class; child alone has a
	 * fourth field, and noclass names a class that does not exist.
	 */
	static final String TEST_JOBS = "keep,Session,jp.co.solnelin.stc.ptier.ControlLogicTest$SessionCommand\n"
			+ "child,Child,jp.co.solnelin.stc.ptier.ControlLogicTest$SessionCommand,child\n"
			+ "null,Null page,jp.co.solnelin.stc.ptier.ControlLogicTest$NullCommand\n"
			+ "fail,Exception,jp.co.solnelin.stc.ptier.ControlLogicTest$FailCommand\n"
			+ "wait,Waits,jp.co.solnelin.stc.ptier.ControlLogicTest$WaitCommand\n"
			+ "noclass,No class,jp.co.solnelin.stc.NoSuchCommand\n";

	@BeforeClass
	public static void init() throws Exception {
		servlet = start(Map.of());
		jobs(TEST_JOBS);
	}

	static MockHttpServletRequest request(HttpSession session, String... params) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/stc");
		request.setServletPath("/stc");
		if (session != null) request.setSession(session);
		// params are read as name, value pairs; a repeated name adds a second value to that
		// parameter.
		for (int i = 0; i < params.length; i += 2) request.addParameter(params[i], params[i + 1]);
		return request;
	}

	static String run(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		if ("POST".equals(request.getMethod())) servlet.doPost(request, response);
		else servlet.doGet(request, response);
		// Null when the servlet did not forward.
		return response.getForwardedUrl();
	}

	@Test
	public void jobIdPicksTheCommandAndItsPage() throws Exception {
		MockHttpServletRequest request = request(null, "JobID", "hello", "name", "太郎");
		// Second value for name; the assertion below shows getParameter joining both with a comma.
		request.addParameter("name", "花子");
		assertEquals("/WEB-INF/jsp/hello.jsp", run(request));
		assertEquals("太郎,花子", request.getSession().getAttribute("name"));
		assertEquals("こんにちは", request.getSession().getAttribute("greeting"));
		// Set outside HelloCommand, which does not touch APPSRVID.
		assertEquals("AP1", request.getSession().getAttribute("APPSRVID"));
		// The page's URL entries go into a request attribute; hello's page has just one.
		URLProperties[] urls = (URLProperties[]) request.getAttribute("urlPropertiesArrayFromPage");
		assertEquals(1, urls.length);
		assertEquals("hello", urls[0].getURLKey());

		MockHttpServletRequest post = new MockHttpServletRequest("POST", "/stc");
		// Form content type, so the POST parameters are read as form fields.
		post.setContentType("application/x-www-form-urlencoded");
		post.setParameters(Map.of("JobID", "hello", "name", "次郎"));
		assertEquals("/WEB-INF/jsp/hello.jsp", run(post));
		assertEquals("次郎", post.getSession().getAttribute("name"));
	}

	@Test
	public void errorPages() throws Exception {
		// No JobID, an unknown JobID, a class that cannot be loaded and a command returning null
		// all forward to the same page.
		assertEquals("NextPageIsNull.jsp", run(request(null)));
		assertEquals("NextPageIsNull.jsp", run(request(null, "JobID", "nope")));
		assertEquals("NextPageIsNull.jsp", run(request(null, "JobID", "noclass")));
		assertEquals("NextPageIsNull.jsp", run(request(null, "JobID", "null")));
		MockHttpServletRequest failing = request(null, "JobID", "fail");
		// A thrown exception forwards to ExceptionPage.jsp with the exception kept in the request
		// attribute exception.
		assertEquals("ExceptionPage.jsp", run(failing));
		assertEquals("broken", ((Exception) failing.getAttribute("exception")).getMessage());
		// every path released the session's lock
		assertNull(failing.getSession().getAttribute(ControlLogic.LOCK_NAME));
	}

	@Test
	public void secondRequestWhileLockedGetsDoubleClickPage() throws Exception {
		MockHttpSession session = new MockHttpSession();
		// The first request takes the session's lock and then blocks inside WaitCommand.
		Thread first = new Thread(() -> {
			try {
				run(request(session, "JobID", "wait"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		first.start();
		// Waits until the first request is inside its command, so the lock is surely held when the
		// second request arrives.
		WaitCommand.entered.await();
		assertEquals("DoubleClickErrorPage.jsp", run(request(session, "JobID", "hello")));
		// Lets the first request end; once joined, the lock is free and hello runs as normal.
		WaitCommand.release.countDown();
		first.join();
		assertEquals("/WEB-INF/jsp/hello.jsp", run(request(session, "JobID", "hello")));
	}

	@Test
	public void sessionAttributesHoldsAndChildJobs() throws Exception {
		MockHttpSession session = new MockHttpSession();
		// keep finds no a, so it sets a from v to 1 and holds h as kept.
		run(request(session, "JobID", "keep", "v", "1", "hold", "kept"));
		session.setAttribute("other", "x");
		// The child job turns a into 1! and leaves other, set outside any job, in place.
		run(request(session, "JobID", "child"));
		assertEquals("1!", session.getAttribute("a"));
		assertEquals("x", session.getAttribute("other"));
		// keep again: a becomes 1!!, but other is now removed while held h stays.
		run(request(session, "JobID", "keep"));
		assertEquals("1!!", session.getAttribute("a"));
		assertNull(session.getAttribute("other"));
		assertEquals("kept", session.getAttribute("h"));
		// hello does not name a, so a is removed after it; held h still survives.
		run(request(session, "JobID", "hello"));
		assertNull(session.getAttribute("a"));
		assertEquals("kept", session.getAttribute("h"));
	}

	@Test
	public void loginFilterRunsItsErrorJob() throws Exception {
		try {
			// Adds a LoginFilter row whose class checks for user; its error job is null, whose
			// command returns no page.
			jobs(TEST_JOBS + "LoginFilter,Login check,jp.co.solnelin.stc.ptier.ControlLogicTest$Login\n");
			MockHttpSession session = new MockHttpSession();
			// Without user, keep does not run, so a stays unset and the forward is the null-page
			// one.
			assertEquals("NextPageIsNull.jsp", run(request(session, "JobID", "keep")));
			assertNull(session.getAttribute("a"));
			session.setAttribute("user", "u");
			// With user set, child runs and sets a from v to 1.
			assertEquals("/page.jsp", run(request(session, "JobID", "child", "v", "1")));
			assertEquals("1", session.getAttribute("a"));
		} finally {
			// Restores the plain test jobs even when an assertion fails, since the Jobs table is
			// shared.
			jobs(TEST_JOBS);
		}
	}

	/**
	 * Builds the multipart body by hand: the header's boundary is ----XyZ and each part line adds
	 * two more dashes; the file part carries the raw bytes, followed by CRLF and the closing
	 * boundary.
	 */
	static MockHttpServletRequest multipart(String fileName, byte[] file) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String[][] fields = {{"JobID", "hello"}, {"name", "太郎"}};
		for (String[] field : fields) {
			body.write(("------XyZ\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n" + field[1] + "\r\n").getBytes("UTF-8"));
		}
		body.write(("------XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		body.write(file);
		body.write("\r\n------XyZ--\r\n".getBytes("UTF-8"));
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/stc");
		request.setContentType("multipart/form-data; boundary=----XyZ");
		request.setContent(body.toByteArray());
		return request;
	}

	/**
	 * Upload settings as key,value rows, given to DataHolder.init by path.
	 */
	static File uploadSettings(String lines) throws IOException {
		File file = File.createTempFile("multipart", ".properties");
		file.deleteOnExit();
		Files.writeString(file.toPath(), lines);
		return file;
	}

	@Test
	public void uploadInMemoryAndThroughWorkFolder() throws Exception {
		// Holds 0, 0xff and CR LF, so the saved file must match the upload byte for byte.
		byte[] bytes = {'a', 0, (byte) 0xff, '\r', '\n', 'z'};
		File folder = Files.createTempDirectory("upload").toFile();
		String[] modes = {"false", "true"};
		for (String mode : modes) {
			// Runs once keeping the upload in memory and once through the work folder; both must
			// save into folder.
			DataHolder.init(uploadSettings("isUseWorkDir," + mode + "\nuploadDir," + folder + "\nuploadWorkDir," + folder + "\n").toString(), "UTF-8");
			MockHttpServletRequest request = multipart("a.bin", bytes);
			assertEquals("/WEB-INF/jsp/hello.jsp", run(request));
			assertEquals("太郎", request.getSession().getAttribute("name"));
			File saved = new File((String) request.getSession().getAttribute("file"));
			assertEquals(folder, saved.getParentFile());
			assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));

			// An empty file name with no content saves nothing, so the file attribute is null.
			request = multipart("", new byte[0]);
			run(request);
			assertNull(request.getSession().getAttribute("file"));
		}
	}

	@Test
	public void uploadWithoutItsFolderStillGivesTheFields() throws Exception {
		// init reports the missing upload folder in the system log instead of throwing.
		DataHolder.init(uploadSettings("isUseWorkDir,false\nuploadDir,/nonexistent/upload\n").toString(), "UTF-8");
		assertTrue(Files.readString(new File("logs/stclib_sys.log").toPath()).contains("アップロード時に置くフォルダが存在しません。/nonexistent/upload"));
		MockHttpServletRequest request = multipart("", new byte[0]);
		// With no file sent, the form fields still reach HelloCommand.
		assertEquals("/WEB-INF/jsp/hello.jsp", run(request));
		assertEquals("太郎", request.getSession().getAttribute("name"));
	}

	@Test
	public void uploadsThatFailAreNotTakenAsSaved() throws Exception {
		// a body shorter than its Content-Length, as when the client goes away
		DataHolder.init(uploadSettings("isUseWorkDir,false\nuploadDir," + Files.createTempDirectory("upload") + "\n").toString(), "UTF-8");
		MockHttpServletRequest full = multipart("a.bin", new byte[] {'a'});
		// Declares 1000 bytes while the body is shorter, so reading runs out early and the request
		// ends at ExceptionPage.jsp.
		MockHttpServletRequest cut = new MockHttpServletRequest("POST", "/stc") {
			public int getContentLength() {
				return 1000;
			}
		};
		cut.setContentType(full.getContentType());
		cut.setContent(full.getContentAsByteArray());
		assertEquals("ExceptionPage.jsp", run(cut));

		// a file that cannot be written gets no saved name
		new MultiPartParse(File.createTempFile("notafolder", null).toString());
		List parts = new MultiPartParse(multipart("a.bin", new byte[] {'a'})).parse();
		// Index 2 is the file part, after JobID and name.
		assertNull(((MultiPartMonoContent) parts.get(2)).getSvFileName());
	}

	@Test
	public void accessLogAtDebugHasParametersAndReplayUrl() throws Exception {
		// At DEBUG the access log lists every parameter and a URL that repeats the GET.
		run(request(null, "JobID", "hello", "name", "logged"));
		String log = Files.readString(new File("logs/stclib_access.log").toPath());
		assertTrue(log.contains("Parameter=( JobID=hello || name=logged )"));
		assertTrue(log.contains("http://localhost:80/stc?JobID=hello&name=logged"));
	}

	@Test
	public void destroyStopsCleanly() {
		// Passes if destroy returns without throwing.
		servlet.destroy();
	}

	/**
	 * On each run sets a from v if absent, else appends !, and holds h when a hold parameter is
	 * given; a and h are its session attributes.
	 */
	public static class SessionCommand extends AbstractCommand {
		protected String doProcess() {
			String a = (String) sessionManager.getAttribute("a");
			sessionManager.setAttribute("a", a == null ? dataHolder.getParameter("v") : a + "!");
			if (dataHolder.getParameter("hold") != null) {
				sessionManager.setHoldAttribute("h", dataHolder.getParameter("hold"));
			}
			return "/page.jsp";
		}

		protected String[] getSessionAttributeNames() {
			return new String[] {"a", "h"};
		}
	}

	/**
	 * Returns no page, the case that forwards to NextPageIsNull.jsp.
	 */
	public static class NullCommand implements Command {
		public String execute(RequestHelper requestHelper) {
			return null;
		}
	}

	/**
	 * Throws with the message broken, which errorPages reads back from the request.
	 */
	public static class FailCommand implements Command {
		public String execute(RequestHelper requestHelper) throws ServletException {
			throw new ServletException("broken");
		}
	}

	/**
	 * The latches are static and count down once, so after the double-click test a later wait job
	 * would not block.
	 */
	public static class WaitCommand implements Command {
		static final CountDownLatch entered = new CountDownLatch(1);
		static final CountDownLatch release = new CountDownLatch(1);

		public String execute(RequestHelper requestHelper) {
			entered.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			return "/page.jsp";
		}
	}

	/**
	 * Logged in when the session has user; otherwise ControlLogic runs the job null.
	 */
	public static class Login implements LoginFilterInterface {
		public boolean isLogin(HttpSession session, DataHolder dataHolder) {
			return session.getAttribute("user") != null;
		}

		public String getLoginErrorJobID() {
			return "null";
		}
	}
}
