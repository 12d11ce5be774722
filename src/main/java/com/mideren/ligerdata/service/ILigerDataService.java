package com.mideren.ligerdata.service;

import com.mideren.ligerdata.bean.ConditionBean;

import java.util.List;
import java.util.Map;

public interface ILigerDataService
{

    /**
     * 
     * 描述：[下拉框组件数据查询]
     * @param conditionBean 条件bean
     * @return 查询结果
     */
    public List<Map<String, String>> getComboBox(ConditionBean conditionBean);
    
    /**
     * 
     * 描述：[树组件数据查询]
     * @param conditionBean 条件bean
     * @return 查询结果
     */
    public List<Map<String, String>> getTree(ConditionBean conditionBean);

}
