/*
 * A Cocos2d-x game activity that loads native libraries and the user system on creation, then
 * requests dangerous permissions before running the game's base initialisation. Each lifecycle,
 * activity-result, intent, window and configuration callback goes to the superclass first and then
 * to PoolSdkHelper. Permission results pass through handlePermissionResult. Once the necessary set
 * is granted, baseInit runs if it has not yet and the user system is marked as granted; otherwise
 * the user is asked again or sent to the app settings. Destroying the activity kills the process.
 */
package com.zenrotix.qyj.xwyx;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.WindowManager;

import com.flamingo.BaseActivity;
import com.flamingo.jni.loader.LoaderManager;
import com.flamingo.jni.usersystem.UserSystemBase;
import com.flamingo.jni.usersystem.UserSystemManager;
import com.flamingo.jni.usersystem.implement.UserSystem;
import com.flamingo.utils.Constants;
import com.gzyouai.fengniao.sdk.framework.PoolSdkHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxNotificationCenter;

@SuppressWarnings("unused")
public class Game extends BaseActivity implements Constants {
    /**
     * The single request code for every permission request here; handlePermissionResult reacts
     * only to this code.
     */
    protected static final int REQUEST_CODE_PERMISSIONS = 1000;
    /**
     * 需要的所有权限
     */
    @SuppressLint("InlinedApi")
    String[] permissionsAll = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
    };

    /**
     * 必须的权限
     *
     */
    @SuppressLint("InlinedApi")
    String[] permissionsNecessary = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoaderManager.loadSoFiles(Cocos2dxActivity.getContext());
        // An exception while loading the user system is printed and swallowed, so creation carries
        // on.
        try {
            UserSystemManager.sharedInstance().load(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GameApplication.sharedApplication().setMainActivity(this);
        Cocos2dxHelper.setAppDelegate(GameApplication.sharedApplication());
        // handlePermissionResult calls baseInit only while this is false.
        bIsInitInRealInit = false;
        Cocos2dxNotificationCenter.getInstance().dispatchEvent("NATIVE_LOADER_FINISH");

        // 先标记必要权限未授予，再申请权限
        ((UserSystem) UserSystemManager.sharedInstance().getUserSystem()).setNecessaryGranted(false);
        // All five permissions are requested, but only the three necessary ones decide whether
        // initialisation proceeds.
        requestDangerousPermissions(permissionsAll, permissionsNecessary, REQUEST_CODE_PERMISSIONS);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PoolSdkHelper.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PoolSdkHelper.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PoolSdkHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PoolSdkHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PoolSdkHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The SDK is told about the destroy before the process is ended below, since nothing in
        // this process runs after killProcess.
        PoolSdkHelper.onDestroy();

        // 通过杀死进程关闭游戏【手动处理destory】
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PoolSdkHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PoolSdkHelper.onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        PoolSdkHelper.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PoolSdkHelper.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PoolSdkHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        PoolSdkHelper.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
        PoolSdkHelper.onWindowAttributesChanged(params);
    }

    /**
     * 权限相关方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // The arrays passed in by the system are not read; both permission sets are checked again
        // as they stand, so grants from earlier requests also count. The superclass handler runs
        // only when handlePermissionResult returns false.
        boolean finish = handlePermissionResult(requestCode, checkDangerousPermissions(permissionsAll), checkDangerousPermissions(permissionsNecessary));

        if (!finish) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 这里处理不同权限需求的结果
     *
     * @param grantedAll  所需的所有动态权限是否均已授权
     * @param grantedDangerous  游戏必须的权限是否已授权
     */
    @Override
    public boolean handlePermissionResult(int requestCode, boolean grantedAll, boolean grantedDangerous) {
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // Example: storage and phone state granted but camera refused gives grantedDangerous
            // true and grantedAll false, so the game still initialises.
            if (grantedDangerous) {
                // 必要权限已授予
                if (!bIsInitInRealInit) baseInit();
                ((UserSystem) UserSystemManager.sharedInstance().getUserSystem()).setNecessaryGranted(true);
            } else {
                // When a necessary permission is refused with "don't ask again", a dialog points
                // the user to app settings. Otherwise only the three necessary permissions are
                // requested again, which repeats until they are granted or that state is reached.
                if (this.checkDangerousPermissionsNotNOtifyAgain(permissionsNecessary)) {
                    // 对“不再提醒”的处理
                    // 提示在应用设置页面开启权限
                    this.requestOpenApplicationSetting();
                } else {
                    // 对用户手动拒绝相应权限要求的处理：重新申请必要权限
                    requestDangerousPermissions(permissionsNecessary, permissionsNecessary, REQUEST_CODE_PERMISSIONS);
                }
            }
        }
        // The superclass result is returned on every path, including when the request code does
        // not match.
        return super.handlePermissionResult(requestCode, grantedAll, grantedDangerous);
    }

    @Override
    public void closeApplicationSettingsCallback() {
        // 关闭应用信息页面时，执行对上面三个权限的检查
        requestDangerousPermissions(permissionsNecessary, permissionsNecessary, REQUEST_CODE_PERMISSIONS);
    }

    /**
     * The positive button opens the app settings page. The negative button and dismissing the
     * dialog both end in the same UserSystemBase call with this activity.
     */
    public void requestOpenApplicationSetting() {
        new AlertDialog.Builder(this).setMessage("获取存储权限或电话设备信息权限失败,将导致无法正常使用，需要到设置页面手动授权").setPositiveButton(
                "去授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openApplicationSetting();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserSystemBase.fuckExit(Game.this);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                UserSystemBase.fuckExit(Game.this);
            }
        }).show();
    }
}
