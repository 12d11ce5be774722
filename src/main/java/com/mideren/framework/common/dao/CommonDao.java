/*
 * DAO that hands each call to the SQL component from SQLFactory. The bean's table space and SQL id
 * pick the statement, and the component's result is returned unchanged.
 */
package com.mideren.framework.common.dao;

import com.mideren.framework.common.bean.CommonBean;
import com.mideren.framework.db.DBParameter;
import com.mideren.framework.db.DBResult;
import com.mideren.framework.db.SQLFactory;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 数据访问层
 */
@Repository
public class CommonDao implements IDao {

	@Override
	public DBResult list(CommonBean bean, DBParameter param) {
		// Paging uses the page and page size that CommonBean inherits from WhereBean.
		return SQLFactory.getSqlComponent().pagingQueryInfo(bean.getTableSpace(), bean.getSqlId(), param,
				bean.getPage(), bean.getPagesize());
	}

	@Override
	public DBResult view(CommonBean bean, DBParameter param) {
		return SQLFactory.getSqlComponent().queryInfo(bean.getTableSpace(), bean.getSqlId(), param);
	}

	@Override
	public boolean update(CommonBean bean, DBParameter param) {
		return SQLFactory.getSqlComponent().updateInfo(bean.getTableSpace(), bean.getSqlId(), param);
	}

	@Override
	public boolean batchUpdate(CommonBean bean, List<DBParameter> list) {
		// One parameter set per row, all run against the same statement.
		return SQLFactory.getSqlComponent().batchUpdate(bean.getTableSpace(), bean.getSqlId(), list);
	}

}
