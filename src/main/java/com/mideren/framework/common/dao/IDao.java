package com.mideren.framework.common.dao;

import com.mideren.framework.common.bean.CommonBean;
import com.mideren.framework.db.DBParameter;
import com.mideren.framework.db.DBResult;

import java.util.List;

/**
 * 数据访问层接口
 */
public interface IDao {
	/**
	 * 属性：列表
	 * @param bean    继承bean类(需为父类，或与父类含有一样的属性，默认值)
	 * @param param   sql传入参数
	 */
	public DBResult list(CommonBean bean, DBParameter param);

	/**
	 * 属性：查询信息
	 * @param bean    继承bean类
	 * @param param   sql传入参数
	 */
	public DBResult view(CommonBean bean, DBParameter param);

	/**
	 * 属性：更新
	 * @param bean    继承bean类
	 * @param param   sql传入参数
	 */
	public boolean update(CommonBean bean, DBParameter param);

	/**
	 * 属性：批量更新
	 * @param bean    继承bean类(需为父类，或与父类含有一样的属性，默认值)
	 * @param list    sql传入参数
	 */
	public boolean batchUpdate(CommonBean bean, List<DBParameter> list);
}
