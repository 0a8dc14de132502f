/*
 * Looks up the launcher activity in the package's manifest, builds it the way a launcher would,
 * then grants every permission it asked for and hands that answer back as the activity result.
 * Setting ShadowLog.stream to System.out prints the logging from start-up and from the grant.
 */
package com.zenrotix.qyj.xwyx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * Starts the game as a launcher does, under Robolectric, and prints what happens; not a test
 * (README: mvn -q test -Dtest=StartGame).
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // Returns null when the manifest declares no launcher activity, and the next line then
        // throws NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("application " + app.getClass().getName() + ", launching " + launch.getComponent().getClassName());
        Activity game = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        // Assumes the activity made a permission request during setup.
        String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        System.out.println("permissions asked: " + Arrays.toString(asked) + "; the user grants them");
        shadowOf(app).grantPermissions(asked);
        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[asked.length]);
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
    }
}
