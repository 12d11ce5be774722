/*
 * Serves two JSON endpoints under /LigerDataAction that feed combo-box and tree widgets. Each
 * handler takes an optional JSON condition string and parses it into a ConditionBean. It passes
 * the bean to ILigerDataService and returns the resulting list of string maps, serialized by Gson,
 * as the response body. Both handlers follow the same order: log the start, parse, query,
 * serialize, log the payload at debug level, then log the end. The request and response parameters
 * are not read.
 */
package com.mideren.ligerdata.action;

import com.mideren.framework.action.Action;
import com.mideren.framework.utils.BeanTools;
import com.mideren.framework.utils.JsonTools;
import com.mideren.framework.utils.StringTools;
import com.mideren.ligerdata.bean.ConditionBean;
import com.mideren.ligerdata.service.ILigerDataService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = { "/LigerDataAction" })
public class LigerDataAction extends Action
{
    // One static logger is shared by both handlers. Every call is guarded by a level check, so
    // message strings, including the full JSON payload, are built only when that level is enabled.
    private static Log log = LogFactory.getLog(LigerDataAction.class);
    
    /**
     * 数据组件服务层
     */
    @Autowired
    private ILigerDataService ligerDataService;
    
    /**
     * 
     * 描述：[下拉框组件数据查询]
     * @param request 请求信息
     * @param response 响应信息
     * @param condition grid条件
     * @return 查询结果以json格式返回
     */
    @RequestMapping(value = { "/getComboBox" })
    @ResponseBody
    public String getComboBox(HttpServletRequest request,
            HttpServletResponse response,
            String condition)
    {
        if (log.isInfoEnabled())
        {
            log.info("组件[LigerDataAction][getComboBox]开始执行");
        }
        
        // 取出条件bean
        ConditionBean conditionBean=new ConditionBean();
        // When the condition is empty, the default ConditionBean with no fields set goes to the
        // service instead of null, because the service calls getters on it straight away.
        if(!StringTools.isNull(condition))
        {
            conditionBean = BeanTools.jsonToBean(condition,
                    ConditionBean.class);
        }
        
        // 查询结果
        List<Map<String, String>> list=ligerDataService.getComboBox(conditionBean);
        // Each map becomes a JSON object with keys id and text, inside a JSON array; an empty list
        // serializes as [].
        String result= JsonTools.getGson().toJson(list);
        
        if (log.isDebugEnabled())
        {
            // The whole serialized result is logged, so its size grows with the number of rows
            // returned.
            log.debug("返回数据为[" + result + "]");
        }
        
        if (log.isInfoEnabled())
        {
            log.info("组件[LigerDataAction][getComboBox]执行结束");
        }
        
        return result;
    }    
    
    /**
     * 
     * 描述：[树组件数据查询]
     * @param request 请求信息
     * @param response 响应信息
     * @param condition grid条件
     * @return 查询结果以json格式返回
     */
    @RequestMapping(value = { "/getTree" })
    @ResponseBody
    public String getTree(HttpServletRequest request,
            HttpServletResponse response,
            String condition)
    {
        if (log.isInfoEnabled())
        {
            log.info("组件[LigerDataAction][getTree]开始执行");
        }
        
        // 取出条件bean
        ConditionBean conditionBean=new ConditionBean();
        // The parsing is the same as in getComboBox; for trees the condition also carries the pid
        // column name.
        if(!StringTools.isNull(condition))
        {
            conditionBean = BeanTools.jsonToBean(condition,
                    ConditionBean.class);
        }
        
        // 查询结果
        List<Map<String, String>> list=ligerDataService.getTree(conditionBean);
        // For trees, each JSON object holds every column of the table plus the id, text and pid
        // keys added by the service.
        String result= JsonTools.getGson().toJson(list);
        
        if (log.isDebugEnabled())
        {
            log.debug("返回数据为[" + result + "]");
        }
        
        if (log.isInfoEnabled())
        {
            log.info("组件[LigerDataAction][getTree]执行结束");
        }
        
        return result;
    } 
    
}
