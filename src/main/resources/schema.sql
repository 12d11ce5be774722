-- run by H2 (INIT=RUNSCRIPT in config/proxool.xml) on each new connection, so idempotent
CREATE TABLE IF NOT EXISTS sys_log (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	app_id VARCHAR(32),
	ip VARCHAR(64),
	user_id VARCHAR(64),
	organization_id VARCHAR(64),
	service VARCHAR(255),
	begin_time VARCHAR(19),
	end_time VARCHAR(19),
	flow_no VARCHAR(64),
	content VARCHAR(4000),
	result BOOLEAN,
	exec_status VARCHAR(5)
);
