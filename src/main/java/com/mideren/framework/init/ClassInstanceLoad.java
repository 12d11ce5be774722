/*
 * Eagerly builds the flow number, SQL, DB cache, logging and login-user components by calling each
 * factory getter once and discarding the results; the context map is not read.
 */
package com.mideren.framework.init;

import com.mideren.framework.db.SQLFactory;
import com.mideren.framework.db.cache.DBCacheFactory;
import com.mideren.framework.flowno.FlowNoFactory;
import com.mideren.framework.interfaces.LoginUserFactory;
import com.mideren.framework.load.Load;
import com.mideren.framework.log.LoggerFactory;

import java.util.Map;

public class ClassInstanceLoad  implements Load {

	public void load(Map applicationContextMap) {
		FlowNoFactory.getFlowNoComponent();
		SQLFactory.getSqlComponent();
		DBCacheFactory.getCacheComponent();
		LoggerFactory.getLogComponent();
		LoginUserFactory.getLoginUserComponent();
	}

}
