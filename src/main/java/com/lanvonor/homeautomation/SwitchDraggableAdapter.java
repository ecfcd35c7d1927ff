/*
 * Adapts the visible switches of a list for a drag-sortable RecyclerView, with an on/off icon, a
 * name and, for regulator types, a dim percentage on each row. Tapping a row opens TimerFragment
 * when the RoomItemsHolderFragment is in timer mode; otherwise it sends a toggle that flips the
 * switch. Tapping the name area of a regulator opens a seek-bar dialog that sends each new dim
 * level as it changes. A long press starts a drag, move reorders the private list, and onDrop
 * hands the new order to Utils.OrderdSwitchesOfBoardsAsPerData. The context must be a
 * MainActivity, since clicks and binding cast it.
 */
package com.lanvonor.homeautomation;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvonor.homeautomation.communication.SendToggle;
import com.google.gson.GsonBuilder;
import com.makeramen.dragsortadapter.DragSortAdapter;
import com.makeramen.dragsortadapter.NoForegroundShadowBuilder;

import java.util.ArrayList;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class SwitchDraggableAdapter extends DragSortAdapter<SwitchDraggableAdapter.MainViewHolder> {

    final private Context context;
    /**
     * A filtered list built in the constructor. It holds the same Switch objects as the source, so
     * field changes are shared, but later additions to or removals from the source are not seen.
     */
    final private List<Switch> data;
    final private LayoutInflater inflater;

    /**
     * Each holder is the row's click and long-click listener, set up in onCreateViewHolder.
     */
    class MainViewHolder extends DragSortAdapter.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final LinearLayout container;
        final ImageView offImageView;
        final TextView textView, percentageView;
        final ImageView onImageView;
        final ImageView timerView;

        MainViewHolder(final DragSortAdapter adapter, View v) {
            super(adapter, v);
            container = v.findViewById(R.id.container);
            timerView = v.findViewById(R.id.myTimer);
            textView = v.findViewById(R.id.switchName);
            percentageView = v.findViewById(R.id.percentageView);
            LinearLayout onOff = v.findViewById(R.id.on_off);
            LinearLayout nameBrightness = v.findViewById(R.id.name_brightness);
            View.OnClickListener dimmerListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is NO_POSITION while a layout update is pending, and may
                    // be past the end after the list shrinks.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION || getAdapterPosition() >= data.size()) {
                        return;
                    }
                    final Switch automationInfo = data.get(getAdapterPosition());
                    String switchType = automationInfo.getSwitchType();
                    // Only regulator types open the dialog; taps on the names of other switches do
                    // nothing.
                    if (switchType.equals(Utils.Regulator) || switchType.equals(Utils.RegulatorOld)) {


                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
                        // Inflate and set the layout for the dialog
                        // Pass null as the parent view because its going in the dialog layout
                        final View dialogView = LayoutInflater.from(context).inflate(R.layout.seekbar, null);
                        alertDialog.setView(dialogView);
                        final DiscreteSeekBar brightnessSeekBar = dialogView.findViewById(R.id.brightness_set);
                        final TextView brightnessLevelTextView = dialogView.findViewById(R.id.brightness_level);
                        alertDialog.setTitle(automationInfo.getName());
                        // The range 0 to 4 matches the four 25-percent steps in
                        // Switch.getPercentage.
                        brightnessSeekBar.setMax(4);
                        brightnessSeekBar.setMin(0);
                        // The stored dim must parse as an integer or this throws.
                        brightnessSeekBar.setProgress(Integer.valueOf(automationInfo.getDim()));
                        brightnessSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                            @Override
                            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                                // Each change updates the model and both labels, then sends right
                                // away, so a slide from 0 to 4 can send several messages.
                                automationInfo.setDim(String.valueOf(value));
                                brightnessLevelTextView.setText(automationInfo.getDimPercentage()+"%");
                                percentageView.setText(automationInfo.getDimPercentage()+"%");
                                textView.setText(automationInfo.getName());
                                // Level 3, for example, is sent as "9:3", which Send turns into
                                // the value "toggle=9:3".
                                Send((SwitchBoardAppliances) automationInfo.getParent(), "9:" + String.valueOf(value));
                            }

                            @Override
                            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                            }

                            @Override
                            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                            }
                        });

                        alertDialog.show();


                    }

                }
            };
            nameBrightness.setOnClickListener(dimmerListener);
            textView.setOnClickListener(dimmerListener);
            // Both icons sit in the same container; onBindViewHolder shows one and hides the
            // other.
            onImageView = new OnIcon(context);
            offImageView = new OffIcon(context);
            onOff.addView(onImageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            onOff.addView(offImageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        }

        @Override
        public void onClick(final @NonNull View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION || getAdapterPosition() >= data.size()) {
                return;
            }
            final Switch aSwitch = data.get(getAdapterPosition());
            final SwitchBoardAppliances parent = (SwitchBoardAppliances) aSwitch.getParent();
            MainActivity mainActivity = (MainActivity) context;
            // Looks the fragment up by its class's simple name. If it is absent, the tap is logged
            // and ignored.
            RoomItemsHolderFragment fragmentByTag = (RoomItemsHolderFragment) mainActivity.getSupportFragmentManager().findFragmentByTag(RoomItemsHolderFragment.class.getSimpleName());
            if (fragmentByTag == null) {
                Log.e("error", "fragment is null");
                return;
            }

            if (fragmentByTag.getTimerMode()) {
                TimerFragment fragment = new TimerFragment();
                Bundle arguments = new Bundle();
                // TimerFragment receives the board MAC and the switch's primary code as "mac" and
                // "switchPin".
                arguments.putString("mac", parent.getMac());
                arguments.putString("switchPin", aSwitch.getPrimaryCode());
                fragment.setArguments(arguments);
                mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment,
                        TimerFragment.class.getSimpleName()).addToBackStack(null).commit();
            } else {
                // "0" becomes "1" and any other state becomes "0". This sends the request without
                // changing aSwitch's stored state.
                String primaryState = aSwitch.getPrimaryState().equals("0") ? "1" : "0";
                // A switch with code "3" in state "0", for example, sends "3:1".
                Send(parent, aSwitch.getPrimaryCode() + ":" + primaryState);
            }
        }

        void Send(SwitchBoardAppliances parent, String toggle) {
            SendToggle sendtoggle = new SendToggle();
            sendtoggle.mac = parent.getMac();
            SharedPreferencesRepo sharedPreferencesRepo = new SharedPreferencesRepo(context);
            sendtoggle.token = sharedPreferencesRepo.getToken();
            sendtoggle.user = sharedPreferencesRepo.getEmail();
            sendtoggle.value = "toggle=" + toggle;
            // Html escaping is turned off so that the '=' in the value is written as it is, not as
            // a unicode escape.
            String json = new GsonBuilder().disableHtmlEscaping().create().toJson(sendtoggle);
            Log.i("togglejson", sendtoggle.value);
            Utils.ensureConnectionSend(json, CustomHandler.Instance(((MainActivity) context).mMyApp));
        }

        @Override
        public boolean onLongClick(final @NonNull View v) {
            startDrag();
            return true;
        }

        @Override
        public View.DragShadowBuilder getShadowBuilder(View v, Point touchPoint) {
            return new NoForegroundShadowBuilder(v, touchPoint);
        }
    }


    public SwitchDraggableAdapter(Context context, RecyclerView recyclerView, List<Switch> switches, final MediaPlayer mMediaPlayer) {
        super(recyclerView);
        // Keeps only switches whose visibility flag is exactly "1", in their original order.
        ArrayList<Switch> visibleSwitches = new ArrayList<>();
        for (Switch aSwitch : switches) {
            if (aSwitch.getIsVisible().equals("1")) {
                visibleSwitches.add(aSwitch);
            }
        }
        this.data = visibleSwitches;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public List<Switch> getData() {
        return data;
    }

    @Override
    public SwitchDraggableAdapter.MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View parentView = inflater.inflate(R.layout.switch_regulator_view, parent, false);
        final SwitchDraggableAdapter.MainViewHolder mainViewHolder = new SwitchDraggableAdapter.MainViewHolder(this, parentView);
        // Listeners go on the whole row view, so a tap anywhere outside the name area toggles the
        // switch or opens its timer.
        parentView.setOnClickListener(mainViewHolder);
        parentView.setOnLongClickListener(mainViewHolder);
        return mainViewHolder;

    }

    @Override
    public void onDrop() {
        super.onDrop();
        // Lets the superclass finish the drop first, then passes the reordered list on so the
        // boards' switch order follows it.
        Utils.OrderdSwitchesOfBoardsAsPerData(data);
    }

    @Override
    public int getItemViewType(int position) {
        // Regulators get view type 1 and other switches get 0. onCreateViewHolder inflates the
        // same layout for both, but RecyclerView recycles holders only within a type.
        if (data.get(position).getSwitchType().equals(Utils.Regulator) || data.get(position).getSwitchType().equals(Utils.RegulatorOld))
            return 1;
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(final SwitchDraggableAdapter.MainViewHolder holder, int position) {

        final Switch aSwitch = data.get(position);
        String type = aSwitch.getType();
        // State "0" shows the off icon and any other state shows the on icon. The background is
        // looked up by the switch's type in the Utils maps.
        if (aSwitch.getPrimaryState().equals("0")) {
            if (holder.onImageView != null)
                holder.onImageView.setVisibility(View.GONE);

            holder.offImageView.setVisibility(View.VISIBLE);
            holder.offImageView.setBackgroundResource(Utils.getSwitchOffTypes().get(type));
        } else {
            if (holder.offImageView != null)
                holder.offImageView.setVisibility(View.GONE);

            holder.onImageView.setVisibility(View.VISIBLE);
            holder.onImageView.setBackgroundResource(Utils.getSwitchesOnTypes().get(type));
        }
        MainActivity mainActivity = (MainActivity) context;
        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        RoomItemsHolderFragment roomItemsHolderFragment = (RoomItemsHolderFragment) fragmentManager.findFragmentByTag(RoomItemsHolderFragment.class.getSimpleName());

        // INVISIBLE rather than GONE keeps the timer icon's space, so the layout does not shift
        // when timer mode changes.
        if (roomItemsHolderFragment != null && roomItemsHolderFragment.getTimerMode()) {
            holder.timerView.setVisibility(View.VISIBLE);

        } else
            holder.timerView.setVisibility(View.INVISIBLE);


        if (data.get(position).getSwitchType().equals(Utils.Regulator) || data.get(position).getSwitchType().equals(Utils.RegulatorOld)) {
            holder.percentageView.setText(aSwitch.getDimPercentage() + "%");
            holder.textView.setText(aSwitch.getName());

        } else {
            // Because recycling stays within a view type, a holder hidden here is only ever
            // rebound to another non-regulator.
            holder.percentageView.setVisibility(View.GONE);
            holder.textView.setText(aSwitch.getName());

        }

        // Hides the row being dragged so that only its drag shadow is visible.
        holder.container.setVisibility(getDraggingId() != getItemId(position) ? View.VISIBLE : View.INVISIBLE);
        holder.container.postInvalidate();

    }


    @Override
    public long getItemId(int position) {
        // Drag sorting relies on these ids being unique and stable within the list.
        return data.get(position).getIdForDragSort();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getPositionForId(long id) {
        // Linear search; an id that is not found maps to position 0.
        for (int i = 0; i < getItemCount(); i++) {
            if (data.get(i).getIdForDragSort() == id) return i;
        }
        return 0;
    }

    @Override
    public boolean move(int fromPosition, int toPosition) {
        // Removes first, then inserts at the target index: for [A,B,C], move(0,2) gives [B,C] and
        // then [B,C,A].
        data.add(toPosition, data.remove(fromPosition));
        return true;
    }


}
