package com.mideren.framework.common.service;

import com.mideren.framework.bean.ResultBean;
import com.mideren.framework.common.bean.CommonBean;
import com.mideren.framework.db.DBParameter;

import java.util.List;
import java.util.Map;

/**
 * 公用业务逻辑类接口
 */
public interface IService {
    /**
     * 查询表中单条数据
     * @param bean
     * @param param
     * @return
     */
    public ResultBean view(CommonBean bean, DBParameter param);

    /**
     * 查询表中多条数据
     * @param bean
     * @param param
     * @return
     */
    public ResultBean list(CommonBean bean, DBParameter param) ;

    /**
     * 更新数据
     * @param bean
     * @param param
     * @return
     */
    public ResultBean update(CommonBean bean, DBParameter param);

    /**
     * 批量更新数据
     * @param bean
     * @param where 批量更新的值，注意顺序
     * @return
     */
    public ResultBean batchUpdate(CommonBean bean, List<Map<String,String>> where);

}
