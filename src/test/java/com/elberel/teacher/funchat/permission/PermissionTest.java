/*
 * Tests FZPermissionUtils.requestPermission together with FZPermissionActivity. When some
 * permissions are missing it returns true and starts FZPermissionActivity for those only. When all
 * are held it returns false and reports finish at once. The listener appends each callback to
 * heard, so each test checks the exact sequence. answer plays the system's part by passing one
 * result straight to onRequestPermissionsResult.
 */
package com.elberel.teacher.funchat.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.elberel.teacher.funchat.AppTest;
import com.elberel.teacher.funchat.help.HelpActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Runtime permissions through FZPermissionUtils and FZPermissionActivity. */
public class PermissionTest extends AppTest {
    /**
     * JUnit creates a new instance for each test method, so heard starts empty in every test.
     */
    private final List<String> heard = new ArrayList<>();
    private final FZSimplePermissionListener listener = new FZSimplePermissionListener() {
        @Override
        public void onPermissionCancle() {
            heard.add("cancel");
        }

        @Override
        public void onPermissionFinish() {
            heard.add("finish");
        }
    };

    private List<FZPermissionItem> cameraAndStorage() {
        List<FZPermissionItem> items = new ArrayList<>();
        items.add(new FZPermissionItem(Manifest.permission.CAMERA));
        items.add(new FZPermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE));
        return items;
    }

    /** Asks for camera and storage from a screen; the storage permission is already held. */
    private FZPermissionActivity ask() {
        // Storage is granted first, so camera is the only missing permission and the tip passed to
        // the screen is the camera one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity host = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertTrue(FZPermissionUtils.getInstance().requestPermission(host, cameraAndStorage(), listener));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(FZPermissionConstant.TIPS_CAMERA, intent.getStringExtra(FZPermissionActivity.TIP_MSG));
        return Robolectric.buildActivity(FZPermissionActivity.class, intent).setup().get();
    }

    private static void answer(FZPermissionActivity p, int result) {
        // The screen must have asked for camera alone, which shows that held permissions are left
        // out of the request.
        ShadowActivity.PermissionsRequest asked = shadowOf(p).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        // One result is given for the one requested permission, using the request code the screen
        // used.
        p.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result});
    }

    @Test
    public void onlyTheMissingPermissionIsAskedAndGrantingItFinishes() {
        FZPermissionActivity p = ask();
        answer(p, PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of("finish"), heard);
        // The permission screen finishes after a grant, and after a denial too.
        assertTrue(p.isFinishing());
    }

    @Test
    public void denyingThePermissionCancels() {
        FZPermissionActivity p = ask();
        answer(p, PackageManager.PERMISSION_DENIED);
        assertEquals(List.of("cancel"), heard);
        assertTrue(p.isFinishing());
    }

    @Test
    public void whenEverythingIsHeldTheRequestFinishesAtOnceWithoutAsking() {
        // With both permissions held, finish is reported during the call itself and no activity is
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity host = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertFalse(FZPermissionUtils.getInstance().requestPermission(host, cameraAndStorage(), listener));
        assertEquals(List.of("finish"), heard);
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
