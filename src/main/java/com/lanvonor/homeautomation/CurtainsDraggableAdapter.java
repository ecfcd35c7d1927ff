/*
 * Shows a room's visible curtain switches as draggable rows and turns taps on each row's open,
 * close and sweep icons into commands. Every icon click goes through the holder's Send. Send
 * either opens a timer screen for that curtain when the room holder fragment is in timer mode, or
 * builds a SendToggle JSON message for Utils.ensureConnectionSend. Binding draws the icons from
 * each switch's primary state. Drags reorder the adapter's own list through move, and the new
 * order goes to Utils after a drop. The context must be a MainActivity, since sending and binding
 * both cast it.
 */
package com.lanvonor.homeautomation;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvonor.homeautomation.communication.SendToggle;
import com.google.gson.GsonBuilder;
import com.makeramen.dragsortadapter.DragSortAdapter;
import com.makeramen.dragsortadapter.NoForegroundShadowBuilder;

import java.util.ArrayList;
import java.util.List;

public class CurtainsDraggableAdapter extends DragSortAdapter<CurtainsDraggableAdapter.MainViewHolder> {

    /**
     * Holds only the switches whose visibility flag is "1", in a list this adapter owns; moves and
     * refills change it in place.
     */
    private final List<Switch> data;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Command codes are sent in the toggle value and compared with a switch's primary state; 4 and
     * 5 are the low-on variants chosen when open or close is repeated.
     */
    private final String OPEN = "1";
    private final String CLOSE = "0";
    private final String SWEEP_OPEN = "2";
    private final String SWEEP_CLOSE = "3";
    private final String LOW_ON_OPEN = "4";
    private final String LOW_ON_CLOSE = "5";

    /**
     * Holds one row's views; each icon's listener calls Send with its code, while a click on the
     * row itself only logs and a long press is consumed.
     */
    class MainViewHolder extends DragSortAdapter.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final TextView textView;
        final ImageView openView;
        final ImageView closeView;
        final ImageView sweepOpenView;
        final ImageView sweepCloseView;
        final ImageView timerView;
        final RelativeLayout container;
        //Adapter position, recorded when the container is clicked
        int position;
        boolean closing = false;
        boolean opening = false;

        MainViewHolder(DragSortAdapter adapter, View view) {
            super(adapter, view);
            container = view.findViewById(R.id.container);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    position = getAdapterPosition();
                }
            });
            timerView = view.findViewById(R.id.myTimer);
            textView = view.findViewById(R.id.roomName);
            openView = view.findViewById(R.id.open_icon);
            openView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Send(OPEN);
                }
            });
            closeView = view.findViewById(R.id.close_icon);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Send(CLOSE);
                }
            });
            sweepOpenView = view.findViewById(R.id.sweep_open_icon);
            sweepCloseView = view.findViewById(R.id.sweep_close_icon);

            sweepOpenView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sweep commands take the same Send path, so the position and timer-mode
                    // checks apply to them too; notifyDataSetChanged then rebinds every row.
                    opening = true;
                    closing = false;
                    SendSweep(SWEEP_OPEN);
                    opening = false;
                    closing = false;
                    notifyDataSetChanged();
                }
            });
            sweepCloseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    opening = false;
                    closing = true;
                    SendSweep(SWEEP_CLOSE);
                    opening = false;
                    closing = false;
                    notifyDataSetChanged();
                }
            });
        }

        void SendSweep(String sweep) {
            Send(sweep);
        }

        @Override
        public void onClick(@NonNull View v) {
            Log.d("hi", "hello");
        }

        /**
         * Does nothing when the holder has no adapter position or it is past the end of the
         * list, or when the room fragment is not found.
         */
        void Send(String state) {
            // The position is NO_POSITION when the holder has no current item, and the size check
            // keeps data.get from throwing after the list shrank.
            if (getAdapterPosition() != RecyclerView.NO_POSITION && getAdapterPosition() < data.size()) {
                Switch curtain = data.get(getAdapterPosition());
                // The casts assume the curtain's parent is a SwitchBoardAppliances and the context
                // a MainActivity; a mismatch throws ClassCastException.
                SwitchBoardAppliances board = (SwitchBoardAppliances) curtain.getParent();
                MainActivity mainActivity = (MainActivity) context;
                RoomItemsHolderFragment holderFragment = (RoomItemsHolderFragment) mainActivity.getSupportFragmentManager().findFragmentByTag(RoomItemsHolderFragment.class.getSimpleName());
                if (holderFragment == null) {
                    return;
                }
                // In timer mode nothing is sent: a TimerFragment for this board's MAC and the
                // curtain's primary code replaces the content frame, and the back stack entry lets
                // Back return to the room.
                if (holderFragment.getTimerMode()) {
                    TimerFragment timerFragment = new TimerFragment();

                    Bundle arguments = new Bundle();
                    arguments.putString("mac", board.getMac());
                    arguments.putString("switchPin", curtain.getPrimaryCode());
                    timerFragment.setArguments(arguments);


                    FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.flContent, timerFragment, TimerFragment.class.getSimpleName())
                            .addToBackStack(null)
                            .commit();
                } else {
                    SendToggle toggle = new SendToggle();
                    toggle.mac = board.getMac();
                    SharedPreferencesRepo repo = new SharedPreferencesRepo(context);
                    toggle.token = repo.getToken();
                    toggle.user = repo.getEmail();
                    // Repeating the current open/close command sends its low-on variant
                    if (curtain.getPrimaryState().equals(OPEN) && state.equals(OPEN)) {
                        state = LOW_ON_OPEN;
                    } else if (curtain.getPrimaryState().equals(CLOSE) && state.equals(CLOSE)) {
                        state = LOW_ON_CLOSE;
                    }
                    // Example: a curtain in state "1" tapped on open gets state "4", so the value
                    // becomes "toggle=12:4;"; tapped on close it stays "0", giving "toggle=12:0;".
                    toggle.value = "toggle=12:" + state + ";";
                    // With HTML escaping off, Gson writes the = in the value as is rather than as
                    // a unicode escape.
                    String json = new GsonBuilder().disableHtmlEscaping().create().toJson(toggle);
                    Log.i("togglejson", json);
                    Utils.ensureConnectionSend(json, CustomHandler.Instance(((MainActivity) context).mMyApp));
                }
            }
        }

        @Override
        public View.DragShadowBuilder getShadowBuilder(
                View itemView, Point touchPoint) {
            return new NoForegroundShadowBuilder(itemView, touchPoint);
        }

        @Override
        public boolean onLongClick(@NonNull View v) {
            return true;
        }
    }

    public List<Switch> getData() {
        return data;
    }


    /**
     * Only switches whose getIsVisible equals "1" are copied, in their given order, into a new
     * list, so drags never reorder the caller's list; empty input gives an empty adapter.
     */
    public CurtainsDraggableAdapter(Context context, RecyclerView recyclerView, List<Switch> data) {
        super(recyclerView);
        List<Switch> visibleSwitches = new ArrayList<>();
        for (Switch sw : data) {
            if (sw.getIsVisible().equals("1"))
                visibleSwitches.add(sw);
        }
        this.data = visibleSwitches;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public CurtainsDraggableAdapter.MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.curtain_griditemview, parent, false);
        MainViewHolder mainViewHolder = new MainViewHolder(this, view);
        // The row's own click and long click go to the holder; the icons and container have their
        // own listeners set in its constructor.
        view.setOnClickListener(mainViewHolder);
        view.setOnLongClickListener(mainViewHolder);
        return mainViewHolder;
    }

    @Override
    public void onDrop() {
        super.onDrop();
        // After the library's drop handling, the list in its final order is passed to Utils.
        Utils.OrderdSwitchesOfBoardsAsPerData(data);
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {
        Switch curtain = data.get(position);
        // State "1" lights open, "0" lights close, and the low-on codes "4" and "5" light neither.
        if (curtain.getPrimaryState().equals(OPEN)) {
            holder.closeView.setBackgroundResource(R.drawable.close_off);
            holder.openView.setBackgroundResource(R.drawable.open_on);
        } else if (curtain.getPrimaryState().equals(CLOSE)) {
            holder.closeView.setBackgroundResource(R.drawable.close_on);
            holder.openView.setBackgroundResource(R.drawable.open_off);
        } else if (curtain.getPrimaryState().equals(LOW_ON_OPEN) || curtain.getPrimaryState().equals(LOW_ON_CLOSE)) {
            holder.closeView.setBackgroundResource(R.drawable.close_off);
            holder.openView.setBackgroundResource(R.drawable.open_off);
        }


        if (holder.opening) {
            holder.sweepOpenView.setBackgroundResource(R.drawable.sliding_open_on);
        } else {
            holder.sweepOpenView.setBackgroundResource(R.drawable.sliding_open_off);
        }

        if (holder.closing) {
            holder.sweepCloseView.setBackgroundResource(R.drawable.sliding_close_on);
        } else {
            holder.sweepCloseView.setBackgroundResource(R.drawable.sliding_close_off);
        }
        MainActivity mainActivity = (MainActivity) context;
        RoomItemsHolderFragment holderFragment = (RoomItemsHolderFragment) mainActivity.getSupportFragmentManager().findFragmentByTag(RoomItemsHolderFragment.class.getSimpleName());
        // The timer marker shows only when the room holder fragment exists and is in timer mode;
        // INVISIBLE keeps its space in the row.
        if (holderFragment != null && holderFragment.getTimerMode()) {
            holder.timerView.setVisibility(View.VISIBLE);
        } else {
            holder.timerView.setVisibility(View.INVISIBLE);
        }

        holder.textView.setText(curtain.getName());
        // The dragged row is hidden so only its shadow shows; ids are compared because positions
        // shift during the drag.
        holder.container.setVisibility(getDraggingId() == getItemId(position) ? View.INVISIBLE : View.VISIBLE);
        holder.container.postInvalidate();
    }

    @Override
    public long getItemId(int position) {
        // getPositionForId and the dragged-row check both match on these ids, so each switch needs
        // a distinct one.
        return data.get(position).getIdForDragSort();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getPositionForId(long id) {
        // This is a linear search, and an id with no match gives position 0.
        for (int i = 0; i < getItemCount(); i++) {
            Switch curtain = data.get(i);
            if (curtain.getIdForDragSort() == id) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public boolean move(int fromPosition, int toPosition) {
        // Remove then insert shifts the items in between; moving 0 to 2 in [A, B, C] gives [B, C,
        // A].
        data.add(toPosition, data.remove(fromPosition));
        return true;
    }

}
