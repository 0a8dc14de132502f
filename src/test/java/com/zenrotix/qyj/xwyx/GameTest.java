/*
 * Robolectric tests of the Game activity, launched through ActivityController, that check its
 * start-up sequence, its runtime permission flow and how it hands lifecycle callbacks on. The
 * engine, loader and SDK helper classes log under the tags Cocos2dx, LoaderManager and
 * PoolSdkHelper, so most assertions read ShadowLog, which launch clears before each start.
 * Permission replies are faked by granting in the shadow application, feeding the request intent
 * back as an activity result, and idling the main looper so that posted work runs. ALL is what
 * Game is expected to ask for at start, and NECESSARY what it asks for again after a refusal.
 */
package com.zenrotix.qyj.xwyx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.flamingo.jni.usersystem.UserSystemManager;
import com.flamingo.jni.usersystem.implement.UserSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Order matters, since assertArrayEquals compares the arrays element by element.
     */
    private static final String[] ALL = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    private static final String[] NECESSARY = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    private ActivityController<Game> controller;
    private Game game;

    @Before
    public void launch() {
        // Clearing here keeps engineStarts counting one launch only, including the second launch
        // made inside cancellingTheDialogEndsTheGame.
        ShadowLog.clear();
        controller = Robolectric.buildActivity(Game.class).setup();
        game = controller.get();
    }

    private List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private int engineStarts() {
        // Counts exact "engine started" messages, the line the engine activity's init logs.
        return (int) logs("Cocos2dx").stream().filter("engine started"::equals).count();
    }

    private boolean necessaryGranted() {
        // Reads the flag through the shared UserSystemManager instance; the cast requires that
        // instance to be a UserSystem.
        return ((UserSystem) UserSystemManager.sharedInstance().getUserSystem()).isNecessaryGranted();
    }

    private String[] lastRequest() {
        return shadowOf(game).getLastRequestedPermission().requestedPermissions;
    }

    /** Answers the pending permission request the way Android does, granting only those given. */
    private void answer(String... granted) {
        // The results array below is all zeros, which is PERMISSION_GRANTED, so the grants made
        // here are what tells granted from refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        // Robolectric records a permission request as an activity started for result; taking it
        // here lets receiveResult answer that same request.
        Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, lastRequest())
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[lastRequest().length]);
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, result);
        // Runs work posted to the main thread by the result handler, such as showing the dialog or
        // asking again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startLoadsEngineAndAsksForAllPermissions() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        assertEquals(GameApplication.sharedApplication(), RuntimeEnvironment.getApplication());
        // The loader must be the first thing logged, before any engine call.
        assertTrue(logs("LoaderManager").get(0).startsWith("loadSoFiles"));
        assertEquals(List.of("setAppDelegate " + GameApplication.class.getName(), "dispatchEvent NATIVE_LOADER_FINISH"),
                logs("Cocos2dx"));
        assertFalse(necessaryGranted());
        assertArrayEquals(ALL, lastRequest());
        assertEquals(0, engineStarts());
    }

    @Test
    public void grantingNecessaryStartsEngineOnceEvenWithCameraRefused() {
        // RECORD_AUDIO and CAMERA stay refused, yet the three NECESSARY grants are enough to start
        // the engine.
        answer(NECESSARY);
        assertEquals(1, engineStarts());
        assertTrue(necessaryGranted());

        // asked again once granted (as on coming back from the settings page): no second start
        game.closeApplicationSettingsCallback();
        assertEquals(1, engineStarts());
    }

    @Test
    public void refusalAsksAgainForNecessary() {
        // A rationale of true marks a plain refusal rather than "don't ask again", so Game asks
        // again at once and shows no dialog.
        for (String permission : NECESSARY) {
            shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        answer(Manifest.permission.CAMERA);
        assertArrayEquals(NECESSARY, lastRequest());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, engineStarts());
        assertFalse(necessaryGranted());
    }

    @Test
    public void dontAskAgainOpensSettingsAndAsksAgainOnReturn() {
        // Nothing is granted and no rationale is set (Robolectric's default is false), the state
        // Game treats as "don't ask again", so it shows a dialog.
        answer();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.zenrotix.qyj.xwyx", settings.getDataString());

        // Returning from settings, even cancelled, makes Game ask for NECESSARY again rather than
        // finish.
        shadowOf(game).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertArrayEquals(NECESSARY, lastRequest());
        assertFalse(game.isFinishing());
    }

    @Test
    public void cancellingTheDialogEndsTheGame() {
        answer();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());

        // A fresh launch gives a new Game and a cleared log, so the second half checks that
        // cancelling the dialog also finishes.
        launch();
        answer();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void everyCallbackReachesPoolSdkAndDestroyEndsProcess() {
        // One chain drives each lifecycle callback at least once before the checks below.
        controller.windowFocusChanged(false).pause().saveInstanceState(new Bundle()).stop().restart().start()
                .restoreInstanceState(new Bundle()).resume().newIntent(new Intent("next"))
                .configurationChange(new Configuration());
        game.startActivityForResult(new Intent("other"), 7);
        // receiveResult needs a matching earlier startActivityForResult, which the line above
        // supplies with request code 7.
        shadowOf(game).receiveResult(new Intent("other"), Activity.RESULT_OK, null);
        game.onWindowAttributesChanged(game.getWindow().getAttributes());
        controller.pause().stop().destroy();

        List<String> calls = new ArrayList<String>();
        for (String message : logs("PoolSdkHelper")) {
            // The helper logs each callback as its name followed by its arguments, so the first
            // word is the callback name.
            calls.add(message.split(" ")[0]);
        }
        for (String callback : new String[]{"onStart", "onResume", "onWindowFocusChanged", "onPause",
                "onSaveInstanceState", "onStop", "onRestart", "onRestoreInstanceState", "onNewIntent",
                "onConfigurationChanged", "onActivityResult", "onWindowAttributesChanged", "onDestroy"}) {
            assertTrue(callback, calls.contains(callback));
        }
        // Destroying Game is expected to kill its own process, which ShadowProcess records.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
