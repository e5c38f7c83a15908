/*
 * Looks up the first camera id that the camera service lists when the screen is created, then
 * switches that camera's torch on or off each time the toggle changes state. A device with no
 * camera, or a CameraAccessException, never throws here; either case only shows a toast.
 */
package com.gartalin.app.trackandeventgps;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.gartalin.app.trackandeventgps.util.Util;

/**
 * One toggle that switches the camera torch on and off; the torch goes off when the screen closes.
 */
public class FlashLightActivity extends Activity {

    private CameraManager cameraManager;
    private String cameraId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flashlight);
        cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = cameraManager.getCameraIdList();
            // An empty id list or an access failure leaves cameraId null, and from then on
            // setTorch only shows the "No torch" toast.
            cameraId = ids.length > 0 ? ids[0] : null;
        } catch (CameraAccessException e) {
            cameraId = null;
        }
        ToggleButton toggle = (ToggleButton) findViewById(R.id.torchToggle);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                setTorch(isChecked);
            }
        });
    }

    private void setTorch(boolean on) {
        if (cameraId == null) {
            Util.showToast(this, "No torch on this device");
            return;
        }
        try {
            cameraManager.setTorchMode(cameraId, on);
        } catch (CameraAccessException e) {
            Util.showToast(this, "The torch is not available");
        }
    }

    @Override
    protected void onDestroy() {
        // The null check keeps setTorch from showing its "No torch" toast while the screen closes
        // on a device without a camera.
        if (cameraId != null) {
            setTorch(false);
        }
        super.onDestroy();
    }
}
