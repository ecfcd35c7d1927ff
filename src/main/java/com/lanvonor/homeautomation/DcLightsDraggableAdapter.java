/*
 * Presents a room's visible DC light switches as a drag-reorderable list. Each row has open and
 * close buttons and two sliders that set levels on a per-row ColorComputer. After each change,
 * Send sends its white intensity to pin 14 and its red intensity to pin 4. Send builds a
 * SendToggle JSON for the row's switch board and passes it to Utils.ensureConnectionSend; when the
 * room fragment is in timer mode it opens a TimerFragment instead. After a drag ends, onDrop hands
 * the reordered list to Utils so the boards' switch order follows it.
 */
package com.lanvonor.homeautomation;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvonor.homeautomation.communication.SendToggle;
import com.google.gson.GsonBuilder;
import com.makeramen.dragsortadapter.DragSortAdapter;
import com.makeramen.dragsortadapter.NoForegroundShadowBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class DcLightsDraggableAdapter extends DragSortAdapter<DcLightsDraggableAdapter.MainViewHolder> {
    /**
     * The adapter's own list. Positions, drag ids and Send all index this filtered list, not the
     * list passed to the constructor; move reorders it in place and getData exposes it for
     * refilling.
     */
    private final List<Switch> data = new ArrayList<>();
    private final LayoutInflater inflater;

    private final Context context;

    public DcLightsDraggableAdapter(Context context, RecyclerView recyclerView, List<Switch> data) {
        super(recyclerView);
        for (Switch s:data){
            // Only switches whose visibility flag is exactly "1" are kept; any other value drops
            // the switch, and a null flag throws NullPointerException.
            if (s.getIsVisible().equals("1")){
                this.data.add(s);
            }
        }
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the live list rather than a copy, so callers that clear or fill it must call
     * notifyDataSetChanged afterwards.
     */
    public List<Switch> getData() {
        return data;
    }

    @Override
    public DcLightsDraggableAdapter.MainViewHolder
    onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = inflater.inflate(R.layout.dclights_griditemview, parent, false);
        DcLightsDraggableAdapter.MainViewHolder itemHolder = new DcLightsDraggableAdapter.MainViewHolder(this,item);

        // The holder handles both events: item clicks only log, and long clicks are reported as
        // handled.
        item.setOnClickListener(itemHolder); // click listener to be notified of the clicks
        item.setOnLongClickListener(itemHolder); // long click listener to be notified of the long clicks
        return itemHolder;
    }

    @Override
    public void onDrop() {
        // By the time a drop arrives, move has already reordered data, so the order passed to
        // Utils is the final on-screen order.
        super.onDrop();
        Utils.OrderdSwitchesOfBoardsAsPerData(data);
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, final int position) {
        Switch light = data.get(position);
        // A primary state of "0" lights the close icon and dims the open icon; any other value
        // shows the reverse, and a null state throws.
        if(light.getPrimaryState().equals("0")) {
            holder.closeView.setBackgroundResource(R.drawable.close_on);
            holder.openView.setBackgroundResource(R.drawable.open_off);
        }
        else{
            holder.closeView.setBackgroundResource(R.drawable.close_off);
            holder.openView.setBackgroundResource(R.drawable.open_on);
        }
        // Assumes the context is a MainActivity (otherwise ClassCastException) and finds the room
        // fragment by its class-name tag; if none is found the timer icon stays hidden.
        RoomItemsHolderFragment fragment =
                (RoomItemsHolderFragment) ((MainActivity) context)
                        .getSupportFragmentManager().findFragmentByTag(RoomItemsHolderFragment.class.getSimpleName());

        if (fragment != null && fragment.getTimerMode()){
            holder.timerView.setVisibility(View.VISIBLE);
        }
        else {
            holder.timerView.setVisibility(View.INVISIBLE);
        }

        holder.textView.setText(light.getName());
        // The row under drag is made invisible so only the drag shadow shows; ids are compared,
        // not positions, because positions shift during the drag.
        boolean isDragged = getDraggingId() == getItemId(position);
        holder.container.setVisibility(isDragged
                ? View.INVISIBLE
                : View.VISIBLE);

        holder.container.postInvalidate();
    }

    @Override
    public long getItemId(int position) {
        // Drag ids come from getIdForDragSort, so they must be unique within data;
        // DcLightsFragment calls Utils.AssignIds before building the adapter.
        return data.get(position).getIdForDragSort();
    }

    @Override
    public int getPositionForId(long itemId) {
        for (int i = 0; i < getItemCount(); i++) {
            Switch switchItem = data.get(i);
            long currentId = switchItem.getIdForDragSort();
            if (currentId == itemId) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public boolean move(int fromPosition, int toPosition) {
        // The target index applies to the list after removal: for [A,B,C], move(0,2) removes A to
        // get [B,C], then inserts at 2 to give [B,C,A].
        data.add(toPosition, data.remove(fromPosition));
        return true;
    }

    /**
     * Holds one row's views and its own ColorComputer, and turns that row's button and slider
     * events into commands for the switch at the holder's current adapter position.
     */
    class MainViewHolder extends DragSortAdapter.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener{
        final RelativeLayout container;
        final ImageView openView;
        final ImageView closeView;
        final ImageView timerView;
        final TextView textView;
        final ColorComputer colorComputer;
        int position;
        final DiscreteSeekBar sweepBrightnessSeekBar;
        final SeekBar sweepAmbienceSeekBar;

        MainViewHolder(DragSortAdapter adapter, View itemView) {
            super(adapter, itemView);
            // get the reference of item view's
            container = itemView.findViewById(R.id.container);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    position = getAdapterPosition();

                }
            });

            int min = 0, max = 100;
            // The levels set below (0, 100, slider value × 10) are all on this 0–100 scale.
            colorComputer = new ColorComputer(min, max);

            timerView = itemView.findViewById(R.id.myTimer);

            textView = itemView.findViewById(R.id.roomName);
            openView = itemView.findViewById(R.id.open_icon);
            openView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Full brightness sends both channel intensities. notifyDataSetChanged then
                    // rebinds every row; the icons still follow each switch's primary state.
                    colorComputer.setBrightnessLevel(100);
                    Send(ClickType.BRIGHTNESS, 14, colorComputer.getWhiteIntensity());
                    Send(ClickType.BRIGHTNESS, 4, colorComputer.getRedIntensity());
                    notifyDataSetChanged();
                }
            });
            closeView = itemView.findViewById(R.id.close_icon);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Zero brightness, sent on the same two pins as the open button.
                    colorComputer.setBrightnessLevel(0);
                    Send(ClickType.BRIGHTNESS, 14, colorComputer.getWhiteIntensity());
                    Send(ClickType.BRIGHTNESS, 4, colorComputer.getRedIntensity());
                    notifyDataSetChanged();
                }
            });

            sweepBrightnessSeekBar = itemView.findViewById(R.id.sweep_brightness_control);
            sweepAmbienceSeekBar = itemView.findViewById(R.id.sweep_ambience_control);
            sweepBrightnessSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    // The bar value is scaled by 10, so a value of 7 becomes brightness 70. This
                    // fires on every change, including non-user ones, and each change sends two
                    // commands.
                    colorComputer.setBrightnessLevel(value * 10);
                    Send(ClickType.BRIGHTNESS, 14, colorComputer.getWhiteIntensity());
                    Send(ClickType.BRIGHTNESS, 4, colorComputer.getRedIntensity());
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });

            sweepAmbienceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The ambience bar is inverted: progress 0 gives white level 100, progress 3
                    // gives 70, and progress 10 gives 0.
                    colorComputer.setWhiteLevel(100 - progress*10);
                    Send(ClickType.BRIGHTNESS, 14, colorComputer.getWhiteIntensity());
                    Send(ClickType.BRIGHTNESS, 4, colorComputer.getRedIntensity());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        @Override
        public void onClick(@NonNull View v) {
            // Item clicks have no effect beyond this log line.
            Log.d("hi","hello");
        }

        /**
         * Sends one level for one pin of the row's switch board. The clickType selects the command
         * prefix placed before "pin:value".
         */
        void Send(ClickType clickType, int pin, int toggleValue) {
            // A holder that is detached or pending layout has no position, so nothing is sent.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;

            }
            // Guards against a position left stale after the list was cleared or shrunk, for
            // example by DcLightsFragment.RecreateView.
            if (getAdapterPosition() >= data.size()) return;

            Switch toggledSwitch = data.get(getAdapterPosition());
            // The switch's parent must be a SwitchBoardAppliances; otherwise the cast throws
            // ClassCastException.
            SwitchBoardAppliances clickedSwitchBoard = (SwitchBoardAppliances) toggledSwitch.getParent();

            MainActivity activity = (MainActivity) context;
            RoomItemsHolderFragment roomItemsHolderFragment =
                    (RoomItemsHolderFragment)
                            activity.getSupportFragmentManager()
                                    .findFragmentByTag(RoomItemsHolderFragment.class.getSimpleName());

            // Unlike onBindViewHolder, this path requires the room fragment: if it is missing,
            // requireNonNull throws.
            boolean isTimerMode = Objects.requireNonNull(roomItemsHolderFragment).getTimerMode();
            if (isTimerMode) {
                showTimerForSwitch(toggledSwitch, clickedSwitchBoard, activity);
            } else {
                SendToggle toggle = new SendToggle();
                toggle.mac = clickedSwitchBoard.getMac();
                SharedPreferencesRepo prefs = new SharedPreferencesRepo(context);
                toggle.token = prefs.getToken();
                toggle.user = prefs.getEmail();
                // For example, brightness 70 on pin 14 produces the BRIGHTNESS_CONTROL_MESSAGE
                // string followed by "14:70".
                toggle.value = getControlCommand(clickType) + pin + ":"+ toggleValue;
                Log.d("toggleValue_DC",toggle.value);
                String json = new GsonBuilder().disableHtmlEscaping().create().toJson(toggle);
                Utils.ensureConnectionSend(json, CustomHandler.Instance(activity.mMyApp));
            }

        }

        @Override
        public boolean onLongClick(@NonNull View v) {
            // Returning true marks the long click as consumed, so no further long-click handling
            // runs for the item.
            return true;
        }


        /**
         * Passes the board's MAC and the switch's primary code under "switchPin". The fragment
         * replaces the main content area and is added to the back stack, so Back returns to the
         * list.
         */
        private void showTimerForSwitch(Switch toggledSwitch, SwitchBoardAppliances clickedSwitchBoard, MainActivity activity) {
            TimerFragment timerFragment = new TimerFragment();

            Bundle arguments = new Bundle();
            arguments.putString("mac", clickedSwitchBoard.getMac());
            arguments.putString("switchPin", toggledSwitch.getPrimaryCode());
            timerFragment.setArguments(arguments);

            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.flContent, timerFragment,
                            TimerFragment.class.getSimpleName())
                    .addToBackStack(null)
                    .commit();
        }
        @NonNull
        String getControlCommand(ClickType clickType) {
            // ON, OFF and BRIGHTNESS all resolve to the same string resource; only AMBIANCE
            // selects a different prefix.
            switch (clickType) {
                case ON:
                    return BaseApplication.getContext().getString(R.string.BRIGHTNESS_CONTROL_MESSAGE);
                case OFF:
                    return BaseApplication.getContext().getString(R.string.BRIGHTNESS_CONTROL_MESSAGE);
                case BRIGHTNESS:
                    return BaseApplication.getContext().getString(R.string.BRIGHTNESS_CONTROL_MESSAGE);
                case AMBIANCE:
                    return BaseApplication.getContext().getString(R.string.AMBIENCE_CONTROL_MESSAGE);
            }
            // Reached only for an enum value not listed above; the empty prefix means the message
            // starts directly with the pin.
            Log.e("getControlCommand", "Should either be ON, OFF, BRIGHTNESS, AMBIENCE");
            return "";
        }

        @Override
        public View.DragShadowBuilder getShadowBuilder(View itemView, Point touchPoint) {
            // Drag shadow built by the library's NoForegroundShadowBuilder from the touched row
            // and touch point.
            return new NoForegroundShadowBuilder(itemView, touchPoint);
        }
    }

}
