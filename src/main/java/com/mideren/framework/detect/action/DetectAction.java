/*
 * A Spring MVC controller that answers /detectAction/detect for any HTTP method. It returns the
 * JSON text of the ResultBean produced by the injected IDetectService as the response body. At
 * info level it logs the start of each call and the full returned text.
 */
package com.mideren.framework.detect.action;

import com.mideren.framework.action.Action;
import com.mideren.framework.bean.ResultBean;
import com.mideren.framework.detect.service.IDetectService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/detectAction")
public class DetectAction extends Action {
	
	private static Log log = LogFactory.getLog( DetectAction.class );

	@Autowired
	private IDetectService detectService;
	
	@RequestMapping(value="/detect")
    public @ResponseBody String detect( HttpServletRequest request,HttpServletResponse response ){
		if( log.isInfoEnabled() ){
        	log.info( "组件[DetectAction][detect]开始执行" );
        }
		
		// Spring injects detectService through @Autowired. The request and response arguments are
		// never read, so the result depends only on the service.
		ResultBean resultBean = detectService.detect();
		
		String result = resultBean.toJson();
		if( log.isInfoEnabled() ){
        	log.info("返回数据为[" + result + "]");
        }
		
        return result;
    }
	
}
