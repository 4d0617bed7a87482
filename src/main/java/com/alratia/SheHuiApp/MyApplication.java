/*
 * Holds the single application instance that other classes reach through getInstance. onCreate
 * sets it, starts a background HandlerThread, records the app's data directory and initializes the
 * crash handler. The login fields yhlx, data, deptid and zt are cached in memory and mirrored in
 * shared preferences under keys of the same names, so stored values survive a process restart.
 */
package com.alratia.SheHuiApp;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.HandlerThread;
import android.util.Log;

import com.alratia.tool.SharedPreUtil;
import com.alratia.tool.StringUtil;

import org.apache.log4j.Logger;

public class MyApplication extends Application {
    public Logger logger = Logger.getLogger(getClass());
    /**
     * Null until onCreate runs, so getInstance returns null before then.
     */
    private static MyApplication instance = null;
    private HandlerThread handlerThread;
    private String rootPath;
    public String getRootPath() {
        return rootPath;
    }

    public HandlerThread getHandlerThread() {
        return handlerThread;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handlerThread = new HandlerThread("handlerThread");
        handlerThread.start();
        setRootPath();
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());
    }

    /**
     * Sets rootPath to the package's data directory; it stays null if the package lookup fails.
     */
    private void setRootPath() {

        //获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(),0);
            rootPath = packInfo.applicationInfo.dataDir;
            Log.i("rootPath","################rootPath="+rootPath);
        } catch (PackageManager.NameNotFoundException e) {
            logger.error("setRootPath出错：",e);
        }


    }

    public static MyApplication getInstance() {
        return instance;

    }
    //用户类型
    private String yhlx;
    //登录用户信息
    private String data;
    //部门id
    private String deptid;
    //账号状态：正常、停用
    private String zt;

    /**
     * Returns the field, or, when it is null or empty, reads the stored yhlx with an empty
     * default; the stored value is not copied back into the field.
     */
    public String getYhlx() {
        if (StringUtil.isNullOrEmpty(yhlx)){
            return SharedPreUtil.getValue(instance, "yhlx", "");
        }
        return yhlx;
    }

    /**
     * Ignores values that StringUtil.isNull rejects; otherwise saves to preferences first, then
     * updates the field.
     */
    public void setYhlx(String yhlx) {
        if (!StringUtil.isNull(yhlx)) {
            SharedPreUtil.putValue(instance, "yhlx", yhlx);
            this.yhlx = yhlx;
        }
    }

    /**
     * Same read-through as getYhlx for key data; MainActivity treats an empty result as logged
     * out.
     */
    public String getData() {
        if (StringUtil.isNullOrEmpty(data)){
            return SharedPreUtil.getValue(instance, "data", "");
        }
        return data;
    }

    public void setData(String data) {
        if (!StringUtil.isNull(data)) {
            SharedPreUtil.putValue(instance, "data", data);
            this.data = data;
        }
    }

    public String getDeptid() {
        if (StringUtil.isNullOrEmpty(deptid)){
            return SharedPreUtil.getValue(instance, "deptid", "");
        }
        return deptid;
    }

    public void setDeptid(String deptid) {
        if (!StringUtil.isNull(deptid)) {
            SharedPreUtil.putValue(instance, "deptid", deptid);
            this.deptid = deptid;
        }
    }

    /**
     * Same read-through for key zt; MainActivity's heartbeat writes 1 or -1 here and compares the
     * result with -1.
     */
    public String getZt() {
        if (StringUtil.isNullOrEmpty(zt)){
            return SharedPreUtil.getValue(instance, "zt", "");
        }
        return zt;
    }

    public void setZt(String zt) {
        if (!StringUtil.isNull(zt)) {
            SharedPreUtil.putValue(instance, "zt", zt);
            this.zt = zt;
        }
    }

}
