/*
 * Sets up process-wide state when the app starts. onCreate stores the application context,
 * configures NoHttp with an enabled database cache and 20-second connect and read timeouts,
 * creates one shared request queue with 5 threads, and then loads the package version. The static
 * getters return null or the defaults until onCreate has run.
 */
package com.priverel.scancode;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import java.util.Calendar;

public class MyApplication extends Application
{

	private static Context context;

	@Override
	public void onCreate()
	{

		super.onCreate();
		context = getApplicationContext();

		NoHttp.initialize(context,
				new NoHttp.Config().setCacheStore(
						new DBCacheStore(context).setEnable(true)
				).setConnectTimeout(20000).setReadTimeout(20000));
		//初始化NoHttp

		// 通讯队列
		requestQueue = NoHttp.newRequestQueue(5);//这里设置同一个请求队列的线程数
		// getVersion reads through the static context, so it must run after the context is
		// assigned.
		getVersion();// 设置版本号
	}

	// 进程的Context对象
	public static Context getContext()
	{

		return context;
	}

	/**
	 * Stays null until onCreate creates the queue.
	 */
	private static RequestQueue requestQueue;// 通讯队列

	// 版本号
	private static int versionCode = 0;
	private static String versionName = "1.0";

	// 版权文本，年份取当前年
	public static String getCopyright()
	{

		// The end year comes from the device clock each time this is called.
		return "Copyright \u00A9" + "2014-" + Calendar.getInstance().get(Calendar.YEAR) + " 示例公司信息技术部版权所有";
	}

	// 通讯队列
	public static RequestQueue getRequestQueue()
	{

		return requestQueue;
	}

	// 当前版本号
	public static int getVersionCode()
	{

		return versionCode;
	}

	// 当前版本
	public static String getVersionName()
	{

		return versionName;
	}

	// 读取版本信息
	private static void getVersion()
	{

		try
		{
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;// 版本号
			versionName = info.versionName;// 版本号显示值
		}
		catch(PackageManager.NameNotFoundException e)
		{
			// The defaults of 0 and "1.0" remain if the package lookup fails.
			e.printStackTrace();
		}
	}

}
