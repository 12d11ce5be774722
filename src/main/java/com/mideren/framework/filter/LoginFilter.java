/*
 * Servlet filter that requires a logged-in session user for selected URIs. Each request URI, with
 * path parameters removed, passes straight through if it is the login page or matches the exclude
 * list. Otherwise, if it matches the filter list, a LoginUserBean must be stored in the session
 * under "LoginUser", or the response becomes a script that opens the login page. URIs that match
 * neither list pass through. The lists and the login page come from init parameters.
 */
package com.mideren.framework.filter;

import com.mideren.framework.interfaces.bean.LoginUserBean;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoginFilter implements Filter {

	/**
	 * Filled from comma-separated init parameters; a URI matches when it contains any entry
	 * anywhere, not only as a prefix.
	 */
	private Set<String> excludeSet = new HashSet<String>();
	private Set<String> filterSet = new HashSet<String>();

	protected String loginPage = "login.jsp";

	private static Log log = LogFactory.getLog(LoginFilter.class);

	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		// getSession() creates a session when none exists, so every request through this filter
		// ends up with one.
		HttpSession session = request.getSession();
		// path parameters (";...") are no part of the path that is matched
		String requestUrl = request.getRequestURI().replaceAll(";[^/]*", "");
		// Exclusion is checked first, so a URI matching both lists is let through without a login
		// check.
		boolean flag = requestUrl.equals(request.getContextPath() + "/" + loginPage) || this.excludeAction(requestUrl);
		if (flag) {
			// 匹配排除页url,允许前端访问
			chain.doFilter(servletRequest, servletResponse);
		} else {
			flag = this.filterAction(requestUrl);
			if (flag) {
				// 需要过滤的页面
				LoginUserBean bean = (LoginUserBean) session
						.getAttribute("LoginUser");
				if (null == bean) {
					// session超时或者非法访问时返回登录页面
					String path = request.getContextPath() + "/"+loginPage;
	
					PrintWriter out = null;
					try {
						out = servletResponse.getWriter();
						out.println("<html>");
						out.println("<script>");
						// Targeting _top replaces the whole window, so a page inside a frame shows
						// the login page full size rather than nested.
						out.println("window.open ('" + path + "','_top')");
						out.println("</script>");
						out.println("</html>");
					} finally {
						if (null != out) {
							out.close();
						}
					}

					return;
				}
				chain.doFilter(servletRequest, servletResponse);
			} else {
				chain.doFilter(servletRequest, servletResponse);
			}
		}

	}

	public void destroy() {

	}

	private boolean excludeAction(String requestURI) {
		Iterator<String> it = excludeSet.iterator();
		while (it.hasNext()) {
			String val = it.next();
			if (requestURI.indexOf(val) > -1) {
				return true;
			}
		}
		return false;
	}

	private boolean filterAction(String requestURI) {
		Iterator<String> it = this.filterSet.iterator();
		while (it.hasNext()) {
			String val = it.next();
			if (requestURI.indexOf(val) > -1) {
				return true;
			}
		}
		return false;
	}

	public void init(FilterConfig config) throws ServletException {
		if (log.isDebugEnabled()) {
			log.debug("组件[LoginFilter]开始启动");
		}
		if (null != config.getInitParameter("loginPage")) {
			loginPage = config.getInitParameter("loginPage");
		}
		String exclude = config.getInitParameter("excludeAction");
		if (null != exclude && !"".equals(exclude)) {
			// Entries are not trimmed, so a space after a comma stays part of the entry and must
			// then appear in the URI.
			String[] excludes = exclude.split(",");
			for (int i = 0; i < excludes.length; i++) {
				excludeSet.add(excludes[i]);
			}
		}
		String filterAction = config.getInitParameter("filterAction");
		if (null != filterAction && !"".equals(filterAction)) {
			String[] filterActions = filterAction.split(",");
			for (int i = 0; i < filterActions.length; i++) {
				this.filterSet.add(filterActions[i]);
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("loginPage=[" + loginPage + "]");
		}
	}

}
