/*
 * Each method looks up a DAO bean by the id carried in the CommonBean, hands it the request, and
 * wraps the outcome in a ResultBean whose success flag is the string "true" or "false". The two
 * queries turn the DAO's DBResult into maps keyed by column name. list builds a GridBean holding a
 * total and a list of row maps, while view returns one map for the first row. The two updates pass
 * the DAO's boolean status straight through. An Exception thrown inside a method's try block is
 * logged and becomes success "false" with a message, so callers check the flag instead of
 * catching.
 */
package com.mideren.framework.common.service;

import com.mideren.framework.bean.GridBean;
import com.mideren.framework.bean.ResultBean;
import com.mideren.framework.common.bean.CommonBean;
import com.mideren.framework.common.dao.IDao;
import com.mideren.framework.db.DBParameter;
import com.mideren.framework.db.DBResult;
import com.mideren.framework.spring.SpringBeanFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;

/**
 * 公用类
 */
@Service
public class CommonService implements IService {
    /**
     * One logger shared by all methods of this service.
     */
    private static Log log = LogFactory.getLog(CommonService.class);

    /**
     * 查询表中多条数据
     *
     * @param bean  查询条件
     * @param param 页面参数
     * @return
     */
    @Override
    public ResultBean list(CommonBean bean, DBParameter param) {
        if (log.isInfoEnabled()) {
            log.info("组件[CommonService][list]开始执行");
        }
        ResultBean result = new ResultBean();
        try {
            // The DAO is resolved on every call from the id in the bean, so a missing bean or a
            // failed cast to IDao ends in the catch block below.
            IDao dao = (IDao) SpringBeanFactory.getBean(bean.getDaoId());
            DBResult dbResult = dao.list(bean, param);
            GridBean pageInfo = new GridBean();
            Map cellMap = null;
            List infoList = new ArrayList();
            // A null result or zero rows takes the else branch, so the GridBean gets total 0 with
            // rows left unset, and the call still reports success "true".
            if (dbResult != null && dbResult.getRows() > 0) {
                // The total is read from the DBResult apart from the row count, so it is not
                // derived from the number of rows copied here.
                int total = dbResult.getTotal();
                pageInfo.setTotal(total);
                int rows = dbResult.getRows();
                String[] columnName = dbResult.getColName();
                // Every row becomes its own HashMap from column name to value, so two rows with
                // columns ID and NAME give a list of two maps, each keyed ID and NAME.
                for (int i = 0; i < rows; i++) {
                    cellMap = new HashMap();
                    for (int j = 0; j < columnName.length; j++) {
                        Object obj = dbResult.getObject(i, columnName[j]);
                        cellMap.put(columnName[j], obj);
                    }
                    infoList.add(cellMap);
                }
                pageInfo.setRows(infoList);
            } else {
                pageInfo.setTotal(0);
            }
            result.setSuccess("true");
            result.setData(pageInfo);
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("组件[CommonService][list]发生异常", e);
            }
            result.setSuccess("false");
            result.setMessage("查询多条数据失败,请联系管理员");
        }
        return result;
    }

    /**
     * 查询数据表中单条数据
     *
     * @param bean  公用实体类
     * @param param 页面参数
     * @return
     */
    @Override
    public ResultBean view(CommonBean bean, DBParameter param) {
        if (log.isInfoEnabled()) {
            log.info("组件[CommonService][view]开始执行");
        }
        ResultBean result = new ResultBean();
        try {
            IDao dao = (IDao) SpringBeanFactory.getBean(bean.getDaoId());
            DBResult dbResult = dao.view(bean, param);
            // The map is created before the row check, so an empty or null result returns an empty
            // map as data rather than null.
            Map cellMap = new HashMap();
            if (dbResult != null && dbResult.getRows() > 0) {
                String[] columnName = dbResult.getColName();
                for (int i = 0; i < columnName.length; i++) {
                    // Only row 0 is read, and any further rows in the result are ignored.
                    cellMap.put(columnName[i], dbResult.getObject(0, columnName[i]));

                }
            }
            result.setSuccess("true");
            result.setData(cellMap);
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("组件[CommonService][view]发生异常", e);
            }
            result.setSuccess("false");
            result.setMessage("查询单条数据失败,请联系管理员");
        }
        return result;
    }

    /**
     * 更新数据
     *
     * @param bean  公用实体类
     * @param param 页面参数
     * @return
     */

    @Override
    public ResultBean update(CommonBean bean, DBParameter param) {
        if (log.isInfoEnabled()) {
            log.info("组件[CommonService][update]开始执行");
        }
        ResultBean result = new ResultBean();
        try {
            IDao dao = (IDao) SpringBeanFactory.getBean(bean.getDaoId());
            boolean status = dao.update(bean, param);
            // The flag mirrors the DAO status, and the message is set only when that status is
            // false.
            result.setSuccess(String.valueOf(status));
            if (!status) {
                result.setMessage("数据更新失败");
            }
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("组件[CommonService][update]发生异常", e);
            }
            result.setSuccess("false");
            result.setMessage("数据更新失败,请联系管理员");
        }
        return result;

    }

    /**
     * 批量更新数据
     * @param bean
     * @param where
     * @return
     */
    @Override
    public ResultBean batchUpdate(CommonBean bean, List<Map<String, String>> where) {
        if (log.isInfoEnabled()) {
            log.info("组件[CommonService][update]开始执行");
        }
        ResultBean result = new ResultBean();
        try {
            Map<String, String> map = null;
            // This instance only serves to call mapToDBParameter, and each map in the list yields
            // a separate new DBParameter.
            DBParameter param = new DBParameter();
            List<DBParameter> paramList = new ArrayList<DBParameter>();
            // The list order is kept, one parameter set per map, and an empty list passes an empty
            // parameter list on to the DAO.
            for (int i = 0; i < where.size(); i++) {
                map = where.get(i);
                DBParameter tempParam = param.mapToDBParameter(map);
                paramList.add(tempParam);
            }
            IDao dao = (IDao) SpringBeanFactory.getBean(bean.getDaoId());
            boolean status = dao.batchUpdate(bean, paramList);
            result.setSuccess(String.valueOf(status));
            if (!status)
                result.setMessage("数据更新失败");
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("组件[CommonService][update]发生异常", e);
            }
            result.setSuccess("false");
            result.setMessage("数据更新失败,请联系管理员");
        }
        return result;
    }
}
