/*
 * Wraps a Properties object and reads index_logo from it on each call, so later changes to those
 * properties show up at once.
 */
package com.raltedex.entity;

import java.util.Properties;

// 系统配置: 每次从配置文件读取
public class SysConfig {
	private Properties config;
	private int newcatalog_id;

	public SysConfig(Properties config) { this.config = config; }

	public String getIndex_logo() { return config.getProperty("index_logo"); }

	public void setNewcatalog_id(int newcatalog_id) { this.newcatalog_id = newcatalog_id; }
}
