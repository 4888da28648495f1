/*
 * Holds app-wide state that every screen shares: settings from the bundled config.properties
 * asset, the signed-in user's name and password, the current city, catalog and location, and a
 * shared news list. onCreate loads the settings first and then seeds the city and location from
 * them, so screens should read these values only after the application has started.
 */
package com.raltedex;

import android.app.Application;

import com.raltedex.entity.FHashMap;
import com.raltedex.entity.SysConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

// 全局状态: 配置文件 (服务器地址、起始城市与位置)、当前用户
public class RaltedexApplication extends Application {
	private Properties config = new Properties();
	/**
	 * Gets the config instance while it is still empty; onCreate later loads into that same
	 * instance.
	 */
	private SysConfig sysCfg = new SysConfig(config);
	private List<FHashMap> newsList = new ArrayList<FHashMap>();
	private int user_id, curCityId, curCatalogId;
	/**
	 * Both start empty, so the getters never return null before setUserInfo runs.
	 */
	private String user_name = "", user_pwd = "";
	public double latitude, longitude;
	public String curAddr;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			InputStream in = getAssets().open("config.properties");
			config.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the asset is missing, config stays empty and these defaults apply: city 0, both
		// coordinates 0 and an empty address. A value that is present but not a number throws
		// here, because these lines are outside the try.
		curCityId = Integer.parseInt(config.getProperty("city_id", "0"));
		latitude = Double.parseDouble(config.getProperty("latitude", "0"));
		longitude = Double.parseDouble(config.getProperty("longitude", "0"));
		curAddr = config.getProperty("addr", "");
	}

	public Properties getConfig() { return config; }
	public SysConfig getSysCfg() { return sysCfg; }
	public String getAboutInfo() { return config.getProperty("about_info", ""); }
	public List<FHashMap> getRaltedexNewsList() { return newsList; }

	public int getUser_id() { return user_id; }
	public String getUser_name() { return user_name; }
	public String getUser_pwd() { return user_pwd; }
	// 没有设置头像的地方
	public String getUser_avatar() { return null; }

	// 登录或修改密码后保存用户信息 (is_account 未使用)
	public void setUserInfo(int uid, String user_name, String pwd, int is_account) {
		user_id = uid;
		this.user_name = user_name;
		user_pwd = pwd;
	}

	public int getCurCityId() { return curCityId; }
	public void setCurCityId(int id) { curCityId = id; }
	public int getCurCatalogId() { return curCatalogId; }
	public void setCurCatalogId(int id) { curCatalogId = id; }
}
