/*
 * Shares the current database choice through one lazily created instance: two Proxool alias
 * strings plus up or down flags that DBDetectTask sets.
 */
package com.mideren.framework.db.detect;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBSource {
	private static Log log = LogFactory.getLog(DBSource.class);
	private static DBSource instance = null;
	
	private boolean master = false;
	private String masterSourceStr = "proxool.db_source";
	private boolean backup = false;
	private String backupSourceStr = "proxool.db_source2";
	
	public static DBSource getInstance(){
		if(null==instance){
			instance = new DBSource();
		}
		return instance;
	}
	
	/**
	 * Prefers the master when it is up, then the backup. When both are down, including before any
	 * probe since both flags start false, it still returns the master string.
	 */
	public String getDBSourceConnStr(){
		if(master){
			return this.masterSourceStr;
		}else if(this.backup){
			return this.backupSourceStr;
		}else{
			return this.masterSourceStr;
		}
	}

	public String getMasterSourceStr() {
		return masterSourceStr;
	}

	public String getBackupSourceStr() {
		return backupSourceStr;
	}

	public void setMaster(boolean master) {
		this.master = master;
	}

	public void setBackup(boolean backup) {
		this.backup = backup;
	}
}
