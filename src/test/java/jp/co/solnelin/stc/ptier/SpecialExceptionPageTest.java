package jp.co.solnelin.stc.ptier;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

/** The exception page web.xml names, in a JVM of its own (ControlLogic keeps it static). */
public class SpecialExceptionPageTest {
	@Test
	public void exceptionGoesToTheNamedPage() throws Exception {
		ControlLogicTest.servlet = ControlLogicTest.start(Map.of("is-display-special-exception-page", "TRUE",
				"special-exception-page", " MyError.jsp "));
		ControlLogicTest.jobs(ControlLogicTest.TEST_JOBS);
		assertEquals("MyError.jsp", ControlLogicTest.run(ControlLogicTest.request(null, "JobID", "fail")));
	}
}
