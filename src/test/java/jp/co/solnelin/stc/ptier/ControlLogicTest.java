package jp.co.solnelin.stc.ptier;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Drives ControlLogic as the container does: init with web.xml's init-params and the real
 * property files, then doGet / doPost.
 */
public class ControlLogicTest {
	static ControlLogic servlet;

	@BeforeClass
	public static void init() throws Exception {
		MockServletConfig config = new MockServletConfig("ControlLogic");
		NodeList params = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/webapp/WEB-INF/web.xml")).getElementsByTagName("init-param");
		for (int i = 0; i < params.getLength(); i++) {
			Element param = (Element) params.item(i);
			config.addInitParameter(param.getElementsByTagName("param-name").item(0).getTextContent(),
					param.getElementsByTagName("param-value").item(0).getTextContent());
		}
		servlet = new ControlLogic();
		servlet.init(config);
	}

	static MockHttpServletResponse get(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.doGet(request, response);
		return response;
	}

	@Test
	public void exampleJobForwardsToItsPage() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/stc");
		request.addParameter("JobID", "hello");
		request.addParameter("name", "太郎");
		assertEquals("/WEB-INF/jsp/hello.jsp", get(request).getForwardedUrl());
		assertEquals("太郎", request.getSession().getAttribute("name"));
		assertEquals("こんにちは", request.getSession().getAttribute("greeting"));
	}

	@Test
	public void unknownJobGivesNextPageIsNull() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/stc");
		request.addParameter("JobID", "nope");
		assertEquals("NextPageIsNull.jsp", get(request).getForwardedUrl());
	}
}
