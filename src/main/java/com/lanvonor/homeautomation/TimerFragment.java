/*
 * Shows the timers of one switch or one group, chosen by the fragment arguments, in a one-column
 * list, and lets the user add a timer through a dialog. The floating button opens the dialog,
 * which resets the shared static NewTimer. Tapping the time label opens TimePickerFragment, whose
 * onTimeSet writes the delay, the time and the target switch or group into that same object, and
 * updates the label through the static timerView. Done serializes the NewTimer with Gson, sends it
 * and shows a toast, so the picker must run after the reset and before Done.
 */
package com.lanvonor.homeautomation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lanvonor.homeautomation.communication.NewTimer;
import com.lanvonor.homeautomation.communication.Timer;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class TimerFragment extends Fragment{

    /**
     * Kept so RefreshView can tell the list to redraw after the timer data changes.
     */
    private TimerAdapter timerAdapter;
    /**
     * Static so the nested static picker fragment can write the chosen time into the label of the
     * open dialog.
     */
    private static TextView timerView;
    // Shared between the "set timer" dialog and the time picker, which fills in delay and target
    private static final NewTimer newTimer = new NewTimer();
    /**
     * Static because the picker reads it to decide whether to fill in groupid or mac and code.
     */
    private static boolean _isGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = this.getArguments();
        String mac = arguments.getString("mac");
        String switchPin = arguments.getString("switchPin");
        String groupid = arguments.getString("groupid");

        // A group needs groupid set and both mac and switchPin absent; any other mix is treated as
        // a single switch.
        _isGroup = (groupid != null && mac == null && switchPin == null);
        String switchname = !_isGroup ? Utils.getSwitch(mac, switchPin).getName(): CentralDataManager.FetchAutomationData().getGroup(groupid).getName();
        ActionBar mActionBar = ((CustomActivity) getActivity()).getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setTitle(Utils.fromHtml("<font color=\"#F5F5F5\">Timers '" + switchname + "'"));
        }

        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.groups_fragment, null);
        RecyclerView gridItemView = v.findViewById(R.id.gridItemView);

        FloatingActionButton actionBtn = v.findViewById(R.id.floating_action_button);
        actionBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showAlertDialog();
            }
        });

        // The adapter gets the timer list returned by the switch or group, so RefreshView redraws
        // whatever that list now holds.
        ArrayList<Timer> timers = _isGroup ? CentralDataManager.FetchAutomationData().getGroup(groupid).getTimers() : Utils.getSwitch(mac, switchPin).getTimers();

        timerAdapter = new TimerAdapter(getActivity(), gridItemView, timers);

        gridItemView.setAdapter(timerAdapter);
        gridItemView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        return v;
    }

    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                android.R.style.Theme_Material_Dialog_Alert);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View dialoglayout = inflater.inflate(R.layout.set_timer, null);
        final CustomActivity activity = (CustomActivity) getActivity();

        newTimer.key = "settimer";
        // Each opening replaces the timer so values from an earlier dialog do not carry over; a
        // fresh random UUID string becomes its token.
        newTimer.timer = new Timer();
        newTimer.timer.timertoken = UUID.randomUUID().toString();

        // An empty mac together with a null groupid marks a timer whose time has not been picked
        // yet, which is exactly what the Done handler checks.
        newTimer.timer.mac = "";
        newTimer.timer.code =  "";

        // Repeat and state start as "0" and are changed only by the checkbox and switch listeners
        // below.
        newTimer.timer.repeat = "0";
        newTimer.timer.state = "0";
        newTimer.timer.delay = "";

        timerView = dialoglayout.findViewById(R.id.time);

        // Prefills the label with the current time, zero-padded by the "00" format, so 9:05 shows
        // as " 09:05".
        long hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        long minute = Calendar.getInstance().get(Calendar.MINUTE);
        DecimalFormat df = new DecimalFormat("00");
        String hr = df.format(hour);
        String _minute = df.format(minute);
        timerView.setText(" " + hr + ":" + _minute);

        timerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TimePickerFragment newFragment = new TimePickerFragment();
                newFragment.show(activity.getFragmentManager(), "timePicker");
                // The picker gets this fragment's arguments so it can read mac, switchPin or
                // groupid.
                newFragment.setArguments(getArguments());
            }
        });

        ImageView trash = dialoglayout.findViewById(R.id.trash_timer);
        trash.setVisibility(View.GONE);

        CheckBox repeat = dialoglayout.findViewById(R.id.repeat);

        repeat.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        newTimer.timer.repeat = isChecked ? "1" : "0";
                    }
                }
        );

        android.widget.Switch state = dialoglayout.findViewById(R.id.state);

        state.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        newTimer.timer.state = isChecked ? "1" : "0";
                    }
                }
        );

        final BaseApplication application = activity.mMyApp;
        builder.setView(dialoglayout);

        builder.setPositiveButton("Done",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Returns without sending when onTimeSet has not run since the reset,
                        // because only onTimeSet sets mac or groupid.
                        if (newTimer.timer.mac.isEmpty() && newTimer.timer.groupid == null) {
                            Toast.makeText(getContext(), "Please select time first", Toast.LENGTH_LONG).show();
                            return;
                        }

                        SharedPreferencesRepo repo = new SharedPreferencesRepo(application.getCurrentActivity());

                        // Token and email are read from stored preferences at send time and go
                        // into the JSON along with the timer.
                        newTimer.token = repo.getToken();
                        newTimer.user = repo.getEmail();

                        Gson gson = new Gson();
                        String json = gson.toJson(newTimer, NewTimer.class);
                        Utils.ensureConnectionSend(json, CustomHandler.Instance(application));

                        // The delay is read as milliseconds: 5,400,000 gives 1 hour and 90 − 60 =
                        // 30 minutes, shown as "01 Hours, 30 Min".
                        Long timeout = Long.parseLong(newTimer.timer.delay);
                        String hms = String.format(Locale.getDefault(), "%02d Hours, %02d Min",
                                TimeUnit.MILLISECONDS.toHours(timeout),
                                TimeUnit.MILLISECONDS.toMinutes(timeout) -
                                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeout))

                        );

                        // The target is derived again from the arguments so the confirmation toast
                        // can name the switch or group.
                        Bundle arguments = getArguments();
                        String mac = arguments.getString("mac");
                        String switchPin = arguments.getString("switchPin");
                        String groupid = arguments.getString("groupid");

                        if (groupid != null && mac == null && switchPin == null) {
                            _isGroup = true;
                        }

                        // A lookup failure here is only logged, because the timer has already been
                        // sent by this point.
                        try {
                            String switchname = !_isGroup ? Utils.getSwitch(mac, switchPin).getName() : CentralDataManager.FetchAutomationData().getGroup(groupid).getName();
                            Toast.makeText(getContext(), hms + " from now, \"" + switchname + "\" will be " + (newTimer.timer.state.equals("0") ? "OFF" : "ON"), Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {
                            Log.e("error", String.valueOf(ex.getMessage()));
                        }
                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        // Not cancelable, so the dialog closes only through Done or Cancel.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Called from outside to redraw the list; it does nothing until onCreateView has built the
     * adapter.
     */
    public void RefreshView() {
        if (timerAdapter != null)
            timerAdapter.notifyDataSetChanged();
    }

    /**
     * As a static nested class it reaches the timer being built only through the static fields and
     * its own arguments.
     */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Opens at the current hour and minute, in 24-hour form when the device is set to use
            // it.
            return new TimePickerDialog(getActivity(), this, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            // Utils.getDelay turns the picked clock time into the stored delay, which the Done
            // handler later parses as milliseconds.
            long delay = Utils.getDelay(hour, minute);

            Bundle arguments = getArguments();
            String groupid = arguments.getString("groupid");

            SharedPreferencesRepo repo = new SharedPreferencesRepo(getActivity());

            newTimer.user = repo.getEmail();
            newTimer.timer.delay =  String.valueOf(delay);

            // Only one target is filled in, groupid for a group and otherwise mac and code; the
            // Done check relies on this.
            if (_isGroup) {
                newTimer.timer.groupid = groupid;
            } else {
                String mac = arguments.getString("mac");
                String switchPin = arguments.getString("switchPin");
                newTimer.timer.mac = mac;
                newTimer.timer.code = switchPin;
            }

            // The parts are joined without padding, so 9:05 becomes "9:5", unlike the prefilled
            // label.
            String time = hour + ":" + minute;
            newTimer.timer.time = time;

            // timerView stays null until a dialog has been opened at least once.
            if (timerView != null)
                timerView.setText(time);
        }
    }
}
