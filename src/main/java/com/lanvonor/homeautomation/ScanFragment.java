/*
 * Runs a barcode scan through the ZXing IntentIntegrator once camera permission is available, then
 * turns the scanned contents into a Scan message for the room named in the fragment arguments and
 * sends it as JSON through Utils.ensureConnectionSend. onCreate starts the flow, and permission
 * results come back to onRequestPermissionsResult. The integrator is built on the activity, so the
 * scan result reaches the activity, which must forward it to onActivityResultFromActivity. Once
 * that result is handled, the fragment pops itself off the back stack.
 */
package com.lanvonor.homeautomation;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.lanvonor.homeautomation.communication.Scan;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class ScanFragment extends Fragment {

    private IntentIntegrator intentIntegrator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the activity, so the scanner's result is delivered to the activity rather than
        // to this fragment.
        intentIntegrator = new IntentIntegrator(getActivity());
        requestPermission();
    }

    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // Request code 0 is the value onRequestPermissionsResult checks for.
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CAMERA},
                    0);
        } else {
            intentIntegrator.initiateScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Asks again only when the result array is empty. Any other result starts the scan,
        // including a denied grant or a different request code.
        if (requestCode == 0 && grantResults.length < 1) {
            requestPermission();
        } else {
            intentIntegrator.initiateScan();
        }
    }

    public void onActivityResultFromActivity(int requestCode, int resultCode, Intent intent) {
        String barcode = null;
        // Yields null for request codes that do not belong to the scanner; getContents is null
        // when the scan was cancelled.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() != null) {
                barcode = result.getContents();
                // Requires arguments holding Utils.roomid and a room with that id in the central
                // data.
                String roomId = getArguments().getString(Utils.roomid);
                Scan scan = new Scan();
                AutomationData automationData = CentralDataManager.FetchAutomationData();
                Room room = automationData.getRoom(roomId);
                scan.mac = barcode;
                scan.roomname = room.getName();
                scan.roomid = room.getId();
                scan.type = room.getType();
                SharedPreferencesRepo sharedPreferencesRepo = new SharedPreferencesRepo(getActivity());
                scan.token = sharedPreferencesRepo.getToken();
                scan.user = sharedPreferencesRepo.getEmail();
                CustomActivity customActivity = (CustomActivity) getActivity();
                customActivity.mMyApp.setCurrentActivity(customActivity);
                Utils.ensureConnectionSend(new Gson().toJson(scan), CustomHandler.Instance(customActivity.mMyApp));
            }
        }
        // Runs for every result, including a cancelled scan or a foreign request code.
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
