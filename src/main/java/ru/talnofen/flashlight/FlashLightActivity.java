package ru.talnofen.flashlight;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.List;

public class FlashLightActivity extends ActionBarActivity {

    Camera mCamera = null;
    Camera.Parameters mParameters;
    public boolean mFlash = false;
    public boolean mScreen = false;
    public boolean mTriangle = false;
    public boolean mFlashingState = false;
    public boolean mIsRunning = false;
    public float oldScreenBrightness;
    WindowManager.LayoutParams layoutParams;
    PowerManager pm;
    PowerManager.WakeLock wakeLock;
    private RelativeLayout relativeLayout;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flashlight);
        // Read before any change so that onDestroy, onClick2 and onClick3 can hand control back to
        // the user's level. The default window value of -1 means follow the system setting.
        oldScreenBrightness = getWindow().getAttributes().screenBrightness; //backup of the old brightness so then can be restored to the user level instead of max
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout1); //getting the reference to change the color
        pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE); //getting the reference to the power manager
        // Keeps the screen on at full brightness while the app is seen; onStop releases this lock.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My wakelook");
        wakeLock.acquire();
        runTimer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_flashlight, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_about:
                FragmentManager fragmentManager = getSupportFragmentManager();
                MyDialogFragment dialogFragment = new MyDialogFragment();
                dialogFragment.show(fragmentManager, "dialog");
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        wakeLock.acquire();
    }

    @Override
    protected void onStop() {
        super.onStop();
        wakeLock.release(); //releasing for the screen to act normally
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null); //stopping the timer
        // Flash off, then stop preview, then release; nulling mCamera keeps the other branches
        // from touching a released camera.
        if (mCamera != null) {
            mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(mParameters);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        //setting everything back
        layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = oldScreenBrightness; //bring back the old brightness
        getWindow().setAttributes(layoutParams); //restore the brightness to the old value
        relativeLayout.setBackgroundColor(Color.GRAY); //restore the central area to the old color
    }

    public void onClick1(View view) {
        // Toggles even when there is no flash or no torch mode, so the next click takes the off
        // branch, which only releases a camera that was opened.
        mFlash = !mFlash;
        if (mFlash) {
            if (getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                // Keeps a second click from opening the camera again while it is held.
                if (mCamera == null) {
                    // Open the default camera, if no other app holds it; null without a back camera
                    try {
                        mCamera = Camera.open();
                    } catch (RuntimeException e) {
                        return;
                    }
                    if (mCamera == null) {
                        return;
                    }
                    // Get the camera parameters
                    mParameters = mCamera.getParameters();
                    // Verify the supported flash modes
                    List<String> flashModes = mParameters.getSupportedFlashModes();
                    // Without torch support the camera stays open but no preview is started; the
                    // off branch still releases it.
                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        mCamera.setParameters(mParameters);
                        mCamera.startPreview();
                    }
                }
            }
        } else {
            if (mCamera != null) {
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(mParameters);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        }
    }

    public void onClick2(View view) {
        mScreen = !mScreen;
        if (mScreen) {
            // Screen and triangle modes exclude each other. Clearing mTriangle means the next
            // onClick3 starts flashing instead of stopping it.
            mTriangle = false;
            mIsRunning = false;
            layoutParams = getWindow().getAttributes();
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;  //go to full bright
            getWindow().setAttributes(layoutParams); //set the brightness
            relativeLayout.setBackgroundColor(Color.WHITE); //changes the background of the center of the screen
        } else {
            layoutParams = getWindow().getAttributes();
            layoutParams.screenBrightness = oldScreenBrightness; //bring back the old brightness
            getWindow().setAttributes(layoutParams); //restore the brightness to the old value
            relativeLayout.setBackgroundColor(Color.GRAY); //restore the central area to the old color
        }
    }

    public void onClick3(View view) {
        mTriangle = !mTriangle;
        if (mTriangle) {
            // Clearing mScreen means the next onClick2 turns the white screen on instead of
            // restoring brightness.
            mScreen = false;
            mIsRunning = true;
        } else {
            mIsRunning = false;
            layoutParams = getWindow().getAttributes();
            layoutParams.screenBrightness = oldScreenBrightness; //bring back the old brightness
            getWindow().setAttributes(layoutParams); //restore the brightness to the old value
            relativeLayout.setBackgroundColor(Color.GRAY); //restore the central area to the old color
        }
    }

    private void runTimer() {
        handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only onClick3 sets mIsRunning. onClick2 clears it so the next tick cannot paint
                // over the white screen.
                if (mIsRunning) {
                    mFlashingState = !mFlashingState;
                    // Both branches force full brightness; only the color alternates.
                    if (mFlashingState) {
                        layoutParams = getWindow().getAttributes();
                        layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;  //go to full bright
                        getWindow().setAttributes(layoutParams); //set the brightness
                        relativeLayout.setBackgroundColor(Color.RED); //changes the background of the center of the screen to red
                    } else {
                        layoutParams = getWindow().getAttributes();
                        layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;  //go to full bright
                        getWindow().setAttributes(layoutParams); //set the brightness
                        relativeLayout.setBackgroundColor(Color.BLACK); //changes the background of the center of the screen to black
                    }
                }
                // Reposts itself every 700 ms until onDestroy removes it, even while
                // mIsRunning is false, so a mode change takes effect on the next tick. One red
                // plus black cycle takes 1.4 s.
                handler.postDelayed(this, 700);
            }
        });
    }
}
