package com.flamingo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's base activity: dangerous-permission requests and the engine's base initialisation.
 */
public class BaseActivity extends Cocos2dxActivity {
    /** The request code of the app settings page opened by openApplicationSetting. */
    protected static final int REQUEST_CODE_APPLICATION_SETTING = 2000;
    /** True once baseInit has started the engine. */
    protected boolean bIsInitInRealInit = false;

    /**
     * Asks Android for those of all that are not granted yet. When none is missing, the result is
     * handed on at once as Android would hand it on.
     */
    public void requestDangerousPermissions(String[] all, String[] necessary, int requestCode) {
        List<String> missing = new ArrayList<String>();
        for (String permission : all) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            onRequestPermissionsResult(requestCode, new String[0], new int[0]);
        } else {
            requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }

    public boolean checkDangerousPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when one of the permissions is refused and Android will no longer show its request.
     */
    public boolean checkDangerousPermissionsNotNOtifyAgain(String[] permissions) {
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && !shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Subclasses react to permission results here; true means the result is fully handled.
     */
    public boolean handlePermissionResult(int requestCode, boolean grantedAll, boolean grantedDangerous) {
        return false;
    }

    public void baseInit() {
        init();
        bIsInitInRealInit = true;
    }

    public void openApplicationSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, REQUEST_CODE_APPLICATION_SETTING);
    }

    /** Called when the user comes back from the app settings page. */
    public void closeApplicationSettingsCallback() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_APPLICATION_SETTING) {
            closeApplicationSettingsCallback();
        }
    }
}
