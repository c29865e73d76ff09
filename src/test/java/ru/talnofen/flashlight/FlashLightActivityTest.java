/*
 * Drives the flashlight activity under Robolectric through its three on-screen buttons and the
 * About menu, checking the centre background colour, window brightness, camera state and wake
 * lock. Every test first calls launch, which sets the camera-flash feature and builds the launcher
 * activity through create, start and resume. The helpers then find the buttons beside the centre
 * layout, press them, and advance the main looper with tick so that timed colour changes run.
 * TorchCamera is installed only on tests that need a torch mode, and startBrightness, read at
 * launch, is what assertRestored compares against.
 */
package ru.talnofen.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class FlashLightActivityTest {

    /** A device stand-in for the tests alone: a camera that offers torch mode. */
    @Implements(Camera.class)
    public static class TorchCamera extends ShadowCamera {
        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            // The shadow behind the real parameters gets a supported-modes list of "off" and
            // "torch", so the activity finds torch mode among the supported modes.
            Camera.Parameters parameters = super.getParameters();
            ((ShadowParameters) Shadow.extract(parameters)).setSupportedFlashModes("off", "torch");
            return parameters;
        }
    }

    private ActivityController<? extends Activity> controller;
    private FlashLightActivity activity;
    /**
     * Read right after setup, before any button is pressed; assertRestored expects the window to
     * return to exactly this value.
     */
    private float startBrightness;

    // Starts the activity that the manifest's launcher intent names.
    private void launch(boolean flash) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Set on the application's package manager, which the activity also uses;
        // flashWithoutFlashOrTorch changes it later through the activity and the change takes
        // effect on the next press.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> launched = Class.forName(intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(launched.asSubclass(Activity.class), intent).setup();
        // The cast fails if the launcher intent names any class other than FlashLightActivity.
        activity = (FlashLightActivity) controller.get();
        startBrightness = brightness();
    }

    private ViewGroup centre() {
        return (ViewGroup) activity.findViewById(R.id.relativeLayout1);
    }

    private TextView button(int index) {
        // The buttons are the children of the first child of the centre layout's parent; start
        // shows index 0 is Flash, 1 Screen and 2 Triangle.
        return (TextView) ((ViewGroup) ((ViewGroup) centre().getParent()).getChildAt(0)).getChildAt(index);
    }

    private void press(int index) {
        button(index).performClick();
    }

    private static void tick(int millis) {
        // Runs main-looper tasks that fall due within the given time; the tests step the triangle
        // by 700 ms each.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private int colour() {
        return ((ColorDrawable) centre().getBackground()).getColor();
    }

    private float brightness() {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    private void assertRestored() {
        assertEquals(Color.GRAY, colour());
        // A delta of 0 demands the exact starting brightness.
        assertEquals(startBrightness, brightness(), 0);
    }

    @Test
    public void start() throws Exception {
        launch(false);
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals("Flash Screen Triangle", button(0).getText() + " " + button(1).getText() + " " + button(2).getText());
        assertEquals(Color.GRAY, colour());
        // Stopping must release the wake lock and restart must take it again.
        controller.pause().stop();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.restart();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    @Config(shadows = TorchCamera.class)
    public void flashLightsTorchThenReleasesCamera() throws Exception {
        launch(true);
        press(0);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, activity.mCamera.getParameters().getFlashMode());
        ShadowCamera camera = Shadow.extract(activity.mCamera);
        assertTrue(camera.isPreviewing());
        press(0);
        assertTrue(camera.isReleased());
        assertFalse(camera.isPreviewing());
    }

    @Test
    public void flashWithoutFlashOrTorch() throws Exception {
        launch(false);
        press(0);
        // With no flash feature the press opens no camera.
        assertNull(activity.mCamera);
        press(0);
        // Robolectric's own camera offers auto, on and off but no torch.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // With the feature but no torch mode, a camera is opened yet never starts a preview.
        press(0);
        ShadowCamera camera = Shadow.extract(activity.mCamera);
        assertFalse(camera.isPreviewing());
        press(0);
        assertTrue(camera.isReleased());
    }

    @Test
    public void screenTurnsWhiteThenRestores() throws Exception {
        launch(false);
        press(1);
        assertEquals(Color.WHITE, colour());
        assertEquals(1F, brightness(), 0);
        press(1);
        assertRestored();
    }

    @Test
    public void triangleFlashesRedAndBlackUntilPressedAgain() throws Exception {
        launch(false);
        press(2);
        // Each 700 ms step flips the colour: red after 700, black after 1400.
        tick(700);
        assertEquals(Color.RED, colour());
        assertEquals(1F, brightness(), 0);
        tick(700);
        assertEquals(Color.BLACK, colour());
        press(2);
        // After the second press, two full steps show no further colour change and the brightness
        // is back.
        tick(1400);
        assertRestored();
    }

    @Test
    public void screenAndTriangleCancelEachOther() throws Exception {
        launch(false);
        press(2);
        press(1);
        // Screen stops the running triangle: 1400 ms later the background is still white.
        tick(1400);
        assertEquals(Color.WHITE, colour());
        press(2);
        tick(700);
        assertEquals(Color.RED, colour());
    }

    @Test
    public void aboutShowsDialogThatOkCloses() throws Exception {
        launch(false);
        shadowOf(activity).clickMenuItem(R.id.action_about);
        // Lets the posted work that shows the dialog run before it is looked up.
        tick(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.about_text), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tick(0);
        assertFalse(dialog.isShowing());
    }

    @Test
    @Config(shadows = TorchCamera.class)
    public void exitPutsTorchOutAndReleasesEverything() throws Exception {
        launch(true);
        press(0);
        press(2);
        tick(700);
        ShadowCamera camera = Shadow.extract(activity.mCamera);
        // Tears down with the torch lit and the triangle running; the tick after it shows no
        // pending step recolours the background afterwards.
        controller.pause().stop().destroy();
        tick(700);
        assertTrue(camera.isReleased());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertRestored();
    }
}
