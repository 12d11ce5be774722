/*
 * Checks how LoginFilter decides between passing a request down the chain and answering with a
 * script that opens the login page. init configures the filter with a login page, the filtered
 * path prefixes and one excluded action. Each test then calls run, which builds a GET request
 * under the /app context with the given session user and filters it. A chain whose request is
 * still null afterwards means the filter stopped the request.
 */
package com.mideren.framework.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.mideren.framework.interfaces.bean.LoginUserBean;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class LoginFilterTest {

	/**
	 * A field initializer, so JUnit 4's fresh test instance per method gives each test its own
	 * filter, which init then configures.
	 */
	private LoginFilter filter = new LoginFilter();

	@Before
	public void init() throws Exception {
		MockFilterConfig config = new MockFilterConfig();
		config.addInitParameter("loginPage", "login.html");
		// URLs under these comma-separated paths need a user; /app/detectAction/detect lies under
		// neither and passes without one.
		config.addInitParameter("filterAction", "/commonAction,/LigerDataAction");
		config.addInitParameter("excludeAction", "/commonAction/view");
		filter.init(config);
	}

	@Test
	public void filteredUrlWithoutUserGetsTheLoginScript() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockFilterChain chain = run("/app/LigerDataAction/getTree", null, response);
		assertNull(chain.getRequest());
		// The script's target is the context path joined with the loginPage value, here /app and
		// login.html.
		assertEquals("<html>\n<script>\nwindow.open ('/app/login.html','_top')\n</script>\n</html>\n",
				response.getContentAsString());
		// the login page's name in a path parameter or elsewhere in the path lets nothing pass
		assertNull(run("/app/LigerDataAction/getTree;login.html", null, new MockHttpServletResponse()).getRequest());
		assertNull(run("/app/commonAction/login.html", null, new MockHttpServletResponse()).getRequest());
	}

	@Test
	public void userExcludedAndOtherUrlsPass() throws Exception {
		assertNotNull(run("/app/commonAction/list", new LoginUserBean(), new MockHttpServletResponse()).getRequest());
		// This URL is under /commonAction but matches excludeAction, so it passes with no user.
		assertNotNull(run("/app/commonAction/view", null, new MockHttpServletResponse()).getRequest());
		assertNotNull(run("/app/login.html", null, new MockHttpServletResponse()).getRequest());
		assertNotNull(run("/app/login.html;jsessionid=1", null, new MockHttpServletResponse()).getRequest());
		assertNotNull(run("/app/detectAction/detect", null, new MockHttpServletResponse()).getRequest());
	}

	private MockFilterChain run(String uri, LoginUserBean user, MockHttpServletResponse response) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
		request.setContextPath("/app");
		// A null user stands for a session without LoginUser, since the Servlet API treats
		// setAttribute with null as a removal.
		request.getSession().setAttribute("LoginUser", user);
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request, response, chain);
		return chain;
	}
}
