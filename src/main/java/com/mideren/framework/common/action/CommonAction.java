/*
 * Spring MVC controller under /commonAction. list, view and update each look up an IService bean
 * by the bean's serviceId, build a DBParameter from the request, call the matching service method
 * and return the ResultBean's JSON as the response body. batchUpdate instead passes the rows
 * decoded from the bean's batchwhere JSON. getRequestParam copies only request values whose names
 * the SQL template lists, either as parameters or as function names. It then adds the logged-in
 * user's name as user_id.
 */
package com.mideren.framework.common.action;

import com.mideren.framework.action.Action;
import com.mideren.framework.bean.ResultBean;
import com.mideren.framework.common.bean.CommonBean;
import com.mideren.framework.common.service.IService;
import com.mideren.framework.db.DBParameter;
import com.mideren.framework.db.bean.FunctionBean;
import com.mideren.framework.db.template.DBtemplate;
import com.mideren.framework.interfaces.LoginUserFactory;
import com.mideren.framework.interfaces.bean.LoginUserBean;
import com.mideren.framework.spring.SpringBeanFactory;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 通用action，处理通用数据
 */
@Controller
@RequestMapping("/commonAction")
public class CommonAction extends Action {
	private static Log log = LogFactory.getLog(CommonAction.class);

	@RequestMapping("/list")
	@ResponseBody()
	public String list(HttpServletRequest request, HttpServletResponse response, CommonBean bean) {
		if (log.isInfoEnabled()) {
			log.info("组件[CommonAction][list]开始执行");
		}
		
		// serviceId defaults to commonService in CommonBean, so a request that omits it reaches
		// that bean.
		IService service = (IService) SpringBeanFactory.getBean(bean.getServiceId());
		DBParameter param = getRequestParam(request, bean);
		ResultBean resultBean = service.list(bean, param);

		String result = resultBean.toJson();
		if (log.isDebugEnabled()) {
			log.debug("返回数据为[" + result + "]");
		}
		return result;
	}

	@RequestMapping("/view")
	@ResponseBody()
	public String view(HttpServletRequest request, HttpServletResponse response, CommonBean bean) {
		if (log.isInfoEnabled()) {
			log.info("组件[CommonAction][view]开始执行");
		}
		IService service = (IService) SpringBeanFactory.getBean(bean.getServiceId());
		DBParameter param = getRequestParam(request, bean);
		ResultBean resultBean = service.view(bean, param);
		String result = resultBean.toJson();
		if (log.isDebugEnabled()) {
			log.debug("返回json数据为[" + result + "]");
		}
		return result;
	}

	@RequestMapping("/update")
	@ResponseBody()
	public String update(HttpServletRequest request, HttpServletResponse response, CommonBean bean) {
		if (log.isInfoEnabled()) {
			log.info("组件[CommonAction][update]开始执行");
		}
		IService service = (IService) SpringBeanFactory.getBean(bean.getServiceId());
		DBParameter param = getRequestParam(request, bean);
		ResultBean resultBean = service.update(bean, param);
		String result = resultBean.toJson();
		if (log.isDebugEnabled()) {
			log.debug("返回json数据为[" + result + "]");
		}
		return result;
	}

	@RequestMapping("/batchUpdate")
	@ResponseBody()
	public String batchUpdate(HttpServletRequest request, HttpServletResponse response, CommonBean bean) {
		if (log.isInfoEnabled()) {
			log.info("组件[CommonAction][batchUpdate]开始执行");
		}
		IService service = (IService) SpringBeanFactory.getBean(bean.getServiceId());
		// The rows come only from the batchwhere JSON, so request parameters and user_id are not
		// added here.
		ResultBean resultBean = service.batchUpdate(bean, bean.getBatchwhereToList());
		String result = resultBean.toJson();
		if (log.isDebugEnabled()) {
			log.debug("返回json数据为[" + result + "]");
		}
		return result;
	}

	public DBParameter getRequestParam(HttpServletRequest request, CommonBean bean) {
		// Each map is keyed by parameter name; only the keys are read here, and the Integer lists
		// are ignored.
		List<Map<String, List<Integer>>> list = DBtemplate.getParaList(bean.getTableSpace(), bean.getSqlId());
		DBParameter dbParam = new DBParameter();
		for (int i = 0; i < list.size(); i++) {
			Map<String, List<Integer>> map = list.get(i);
			for (Map.Entry<String, List<Integer>> entry : map.entrySet()) {
				String value = request.getParameter(entry.getKey());
				// Absent request values are skipped rather than stored as null, so that parameter
				// is simply left unset.
				if (null != value) {
					dbParam.setObject(entry.getKey(), value);
				}
			}
		}
		// a function's #name# parameters are taken out of the statement, so they are copied apart
		for (List<FunctionBean> functions : DBtemplate.getFunctionList(bean.getTableSpace(), bean.getSqlId())) {
			for (FunctionBean function : functions) {
				// Each name a function lists is read from the request the same way; a name that is
				// also a plain parameter is set again with the same value.
				for (String name : function.getList()) {
					String value = request.getParameter(name);
					if (null != value) {
						dbParam.setObject(name, value);
					}
				}
			}
		}
		// When a user is logged in, the user name is stored as user_id after all request values.
		LoginUserBean loginBean = LoginUserFactory.getLoginUserComponent().getLoginUser(request.getSession());
		if (null != loginBean) {
			dbParam.setObject("user_id", loginBean.getUserName());
		}
		return dbParam;
	}
}
