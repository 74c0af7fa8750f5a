/*
 * Runs as the Application for each process. It installs MultiDex before anything else, then in
 * onCreate registers activity lifecycle tracking, opens the greenDAO database and gives WebView a
 * data directory suffix in non-main processes. It keeps itself and the single DrawDaoSession in
 * static fields, so other code reaches the database through getInstance().getDaoSession(). That
 * call reopens the database while the session is still null.
 */
package com.oblarel.sketch_book.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.StrictMode;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.oblarel.sketch_book.commons.base.CurrentActivityHolder;
import com.oblarel.sketch_book.dao.DbOpenHelper;
import com.oblarel.sketch_book.dao.DrawDaoMaster;
import com.oblarel.sketch_book.dao.DrawDaoSession;
import com.orhanobut.logger.Logger;

public class AppContext extends Application {
	/**
	 * Shared by the whole process; it stays null when initGreenDao fails, and each getDaoSession
	 * call then tries to open the database again.
	 */
	private static DrawDaoSession daoSession;
	protected static AppContext instance;
	public static final String DATABASE_NAME = "edrawzyydb";

	/**
	 * Assigning here lets getInstance return this object already during attachBaseContext, before
	 * onCreate assigns it again.
	 */
	public AppContext() {
		instance = this;
	}

	public static AppContext getInstance() {
		return instance;
	}


	/**
	 * MultiDex.install has to run here, before onCreate, so classes in secondary dex files can be
	 * loaded when the rest of startup touches them.
	 */
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
	/**
	 * 初始化数据库
	 */
	private void initGreenDao() {
		// Any failure while opening, including an onUpgrade migration, is only logged and leaves
		// daoSession unchanged.
		try{
			DbOpenHelper helper = new DbOpenHelper(this, DATABASE_NAME, null);
			SQLiteDatabase	db = helper.getWritableDatabase();
			DrawDaoMaster daoMaster = new DrawDaoMaster(db);
			this.setDaoSession(daoMaster.newSession());
		}catch (Exception e){
			Logger.d("initGreenDao--->"+e.toString());
		}

	}

	private void initWebView(){
		try{
			// Android P后，必须给Webview所在进程的所有Webview设置一样的setDataDirectorySuffix
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				String processName = getProcessName(this);
				// Processes other than the main package process each get their own suffix, so
				// their WebView data goes to a separate directory.
				if (!"com.oblarel.sketch_book".equals(processName)) { //判断不等于默认进程的时候，每个子进程都必须单独给WebView设置目录后缀
					WebView.setDataDirectorySuffix(processName);
				}
			}
		}catch (Exception e){
			Logger.d("initWebView--->"+e.toString());
		}

	}

	/**
	 * Finds the current process's name by matching Process.myPid() against the running app
	 * processes; returns null for a null context or when no entry matches.
	 */
	public String getProcessName(Context context){
		if(context==null) {
			return null;
		}
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		for(ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()){
			if(processInfo.pid == Process.myPid()){
				return processInfo.processName;
			}
		}
		return null;
	}


	/**
	 * 注册Activity生命周期监听，用来监听当前显示的activity
	 */
	private void initActivityCallbacks() {
		// The created, started and resumed callbacks each record the activity as current, so the
		// holder follows the activity that last reached those states; the other callbacks leave it
		// unchanged.
		this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				CurrentActivityHolder.getInstance().setCurrentActivity(activity);
			}

			@Override
			public void onActivityResumed(Activity activity) {
				CurrentActivityHolder.getInstance().setCurrentActivity(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
				CurrentActivityHolder.getInstance().setCurrentActivity(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {

			}

			@Override
			public void onActivityPaused(Activity activity) {

			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

			}

			@Override
			public void onActivityStopped(Activity activity) {

			}
		});
	}

    @Override
    public void onCreate() {
        super.onCreate();
        try{
            instance =this;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            }
			// initGreenDao and initWebView catch their own exceptions, so a database failure does
			// not skip the WebView setup; the toast below covers the remaining steps.
			initActivityCallbacks();
			initGreenDao();
			initWebView();
        }catch (Exception e){
			Toast.makeText(this,"error:"+e.toString(),Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * A null argument is never stored; instead initGreenDao runs again and calls back here with a
	 * newly created session.
	 */
	public void setDaoSession(DrawDaoSession daoSession) {
		if(daoSession==null){
			initGreenDao();
			return;
		}
		AppContext.daoSession = daoSession;
	}

	/**
	 * Reopens the database when no session exists yet; it can still return null, because a failed
	 * attempt is only logged.
	 */
	public DrawDaoSession getDaoSession() {
		if(daoSession==null){
			initGreenDao();
		}
		return daoSession;
	}

}
