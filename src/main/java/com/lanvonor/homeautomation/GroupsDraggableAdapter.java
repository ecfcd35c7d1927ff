/*
 * Shows a list of Groups as grid tiles with On, Off and intermediate buttons, which the user can
 * reorder by long-press drag through DragSortAdapter. Binding colours the buttons cyan to show
 * whether every switch in the group is on ("1"), every switch is off ("0"), or neither, and an
 * empty group counts as neither. When the fragment tagged RoomItemsHolderFragment reports timer
 * mode, a button press opens a TimerFragment for that group. Otherwise On and Off send one
 * GroupToggle JSON message that covers every switch in the group. The caller's Group list is held
 * by reference and reordered in place.
 */
package com.lanvonor.homeautomation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvonor.homeautomation.communication.Group;
import com.lanvonor.homeautomation.communication.GroupToggle;
import com.lanvonor.homeautomation.communication.SwitchIdentity;
import com.lanvonor.homeautomation.communication.Toggle;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.makeramen.dragsortadapter.DragSortAdapter;
import com.makeramen.dragsortadapter.NoForegroundShadowBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GroupsDraggableAdapter extends DragSortAdapter<GroupsDraggableAdapter.MainViewHolder> {


    private final LayoutInflater inflater;
    private final Context context;
    /**
     * This is the caller's list, not a copy, so the order changes made by move() are visible
     * outside the adapter.
     */
    private final List<Group> data;

    public GroupsDraggableAdapter(Context context, RecyclerView recyclerView, List<Group> data, MediaPlayer plopPlayer) {
        super(recyclerView);
        this.data = data;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching lets the grid's layout parameters apply
        // to the tile.
        final View view = inflater.inflate(R.layout.group_griditemview, parent, false);
        final MainViewHolder viewHolder = new MainViewHolder(this, view);
        // A long press starts a drag, and a plain tap goes to the holder's onClick.
        view.setOnLongClickListener(viewHolder);
        view.setOnClickListener(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MainViewHolder viewHolder, int position) {
        Group group = data.get(position);
        viewHolder.textView.setText(group.getName());
        viewHolder.textView.setAllCaps(true);
        MainActivity mainActivity = (MainActivity) context;
        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        // The holder fragment is found by its simple class name tag. If it is absent, the timer
        // icon is hidden.
        RoomItemsHolderFragment holderFragment = (RoomItemsHolderFragment) fragmentManager.findFragmentByTag(RoomItemsHolderFragment.class.getSimpleName());
        if (null != holderFragment && holderFragment.getTimerMode())
            viewHolder.timerView.setVisibility(View.VISIBLE);
        else
            viewHolder.timerView.setVisibility(View.INVISIBLE);
        if (group.getSwitchesList().isEmpty()) {
            viewHolder.buttonOn.setTextColor(Color.WHITE);
            viewHolder.buttonIntermediate.setTextColor(Color.CYAN);
            viewHolder.buttonOff.setTextColor(Color.WHITE);
        } else if (group.getSwitchesList() != null) {
            // For example, switch states "1", "1" and "0" fail both checks, so the intermediate
            // button is highlighted.
            if (AreAll(group, "1")) {
                viewHolder.buttonOn.setTextColor(Color.CYAN);
                viewHolder.buttonIntermediate.setTextColor(Color.WHITE);
                viewHolder.buttonOff.setTextColor(Color.WHITE);
            } else if (AreAll(group, "0")) {
                viewHolder.buttonOn.setTextColor(Color.WHITE);
                viewHolder.buttonIntermediate.setTextColor(Color.WHITE);
                viewHolder.buttonOff.setTextColor(Color.CYAN);
            } else {
                viewHolder.buttonOn.setTextColor(Color.WHITE);
                viewHolder.buttonIntermediate.setTextColor(Color.CYAN);
                viewHolder.buttonOff.setTextColor(Color.WHITE);
            }
        }

        viewHolder.container.setVisibility(View.VISIBLE);
        viewHolder.container.postInvalidate();
    }

    /**
     * Returns true only when every identity resolves through Utils.getSwitch and that switch's
     * primary state string equals s. An identity that cannot be resolved is logged and makes the
     * result false. An empty list would give true, which is why onBindViewHolder handles empty
     * groups first.
     */
    private boolean AreAll(Group group, String s) {
        if (group == null) return false;
        List<SwitchIdentity> switchesList = group.getSwitchesList();
        for (SwitchIdentity identity :
                switchesList) {
            Switch currentSwitch = Utils.getSwitch(identity);
            if (currentSwitch == null) {
                Log.e("Group", "cannot find group switch with id" + identity.code + " " + identity.mac);
                return false;
            }
            if (!currentSwitch.getPrimaryState().equals(s)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public long getItemId(final int position) {
        return data.get(position).getIdForDragSort();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public boolean move(final int fromPosition, final int toPosition) {
        // The insert index applies to the list after the removal. For example, [A,B,C] with
        // move(0,2) becomes [B,C] and then [B,C,A].
        final Group group = data.remove(fromPosition);
        data.add(toPosition, group);
        return true;
    }

    @Override
    public int getPositionForId(final long id) {
        return 0;
    }

    class MainViewHolder
            extends DragSortAdapter.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        final Button buttonIntermediate;
        final Button buttonOn;
        final Button buttonOff;
        final TextView textView;
        final LinearLayout container;
        final ImageView timerView;

        MainViewHolder(DragSortAdapter adapter, View itemView) {
            super(adapter, itemView);


            buttonOff = itemView.findViewById(R.id.buttonOff);
            buttonOff.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainActivity mainActivity = (MainActivity) context;
                    FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                    RoomItemsHolderFragment holderFragment = (RoomItemsHolderFragment) fragmentManager.findFragmentByTag(RoomItemsHolderFragment.class.getSimpleName());
                    // requireNonNull throws if no fragment is registered under that tag, so the
                    // holder fragment must be present whenever these buttons can be pressed.
                    boolean shouldShowTimer = Objects.requireNonNull(holderFragment).getTimerMode();
                    if (shouldShowTimer) {
                        goToTimer(mainActivity);
                    } else {
                        Send("0");
                    }
                }
            });

            container = itemView.findViewById(R.id.container);

            buttonOn = itemView.findViewById(R.id.buttonOn);
            buttonOn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainActivity mainActivity = (MainActivity) context;
                    FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                    RoomItemsHolderFragment holderFragment = (RoomItemsHolderFragment) fragmentManager.findFragmentByTag(RoomItemsHolderFragment.class.getSimpleName());
                    boolean shouldShowTimer = Objects.requireNonNull(holderFragment).getTimerMode();
                    if (shouldShowTimer) {
                        goToTimer(mainActivity);
                    } else {
                        Send("1");
                    }
                }
            });

            timerView = itemView.findViewById(R.id.myTimer);
            textView = itemView.findViewById(R.id.textViewGroupName);
            buttonIntermediate = itemView.findViewById(R.id.buttonIntermediate);
        }

        /**
         * Sends one message for the whole group. The user and token come from
         * SharedPreferencesRepo, and each switch identity becomes a Toggle that carries its MAC
         * and the value "toggle=<code>:<command>". For example, code 3 with command "1" gives
         * "toggle=3:1". A group with no switches sends an empty toggles list.
         */
        void Send(String command){
            Group group = GroupsDraggableAdapter.this.data.get(getAdapterPosition());
            GroupToggle groupToggle = new GroupToggle();
            SharedPreferencesRepo preferencesRepo = new SharedPreferencesRepo(GroupsDraggableAdapter.this.context);
            groupToggle.user = preferencesRepo.getEmail();
            groupToggle.token = preferencesRepo.getToken();
            groupToggle.toggles=new ArrayList<>();
            List<SwitchIdentity> switchesList = group.getSwitchesList();
            for (SwitchIdentity identity : switchesList) {
                Toggle toggle = new Toggle();
                toggle.mac = identity.mac;
                String value = identity.code + ":" + command;
                toggle.value = "toggle=" + value;
                groupToggle.toggles.add(toggle);
            }
            // HTML escaping is turned off so the '=' in each value stays literal rather than being
            // written as a Unicode escape.
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String toJson = gson.toJson(groupToggle);
            // The JSON is passed to Utils.ensureConnectionSend along with the app-wide
            // CustomHandler taken from MainActivity.
            Utils.ensureConnectionSend(toJson, CustomHandler.Instance(((MainActivity)context).mMyApp));
        }

        @Override
        public boolean onLongClick(@NonNull View v) {
            startDrag();
            return true;
        }

        @Override
        public View.DragShadowBuilder getShadowBuilder(View itemView, Point touchPoint) {
            // The drag shadow is built without the view's foreground.
            return new NoForegroundShadowBuilder(itemView, touchPoint);
        }

        /**
         * A tap on the tile body does something only in timer mode, and then it opens the timer
         * screen.
         */
        @Override
        public void onClick(View view) {
            MainActivity mainActivity = (MainActivity) context;
            FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
            RoomItemsHolderFragment holderFragment = (RoomItemsHolderFragment) fragmentManager.findFragmentByTag(RoomItemsHolderFragment.class.getSimpleName());
            boolean shouldShowTimer = Objects.requireNonNull(holderFragment).getTimerMode();
            if (shouldShowTimer) {


                goToTimer(mainActivity);
                return;
            }
        }

        void goToTimer(MainActivity mainActivity) {
            TimerFragment timerFragment = new TimerFragment();
            Bundle arguments = new Bundle();
            // The timer screen receives the group's id under the "groupid" argument key.
            arguments.putString("groupid", GroupsDraggableAdapter.this.data.get(getAdapterPosition()).getId());
            timerFragment.setArguments(arguments);
            FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
            // Replacing flContent and adding to the back stack lets Back return to the group grid.
            transaction.replace(R.id.flContent, timerFragment, TimerFragment.class.getSimpleName()).addToBackStack(null).commit();
        }
    }
}
