/*
 * Lifecycle contract for components, each operation reporting success as a boolean.
 */
package com.mideren.framework.interfaces;

public interface IComponentManager {
	/**
	 * 启动
	 */
	public boolean start();
	/**
	 * 停止
	 */
	public boolean stop();
	/**
	 * 检测
	 */
	public boolean detect();
	
	public boolean destroy();
}
