/*
 * Backs the drag-sortable timer list, whose done/cancel footer sits at position size. Each row
 * shows the stored "H:M" time zero-padded, read-only repeat and state toggles, and a trash button.
 * After a confirmation, the trash button sends a ClearTimer request that names that timer's
 * timertoken. Done computes each timer's delay from its time, sends all timers as UpdateTimers
 * JSON with the stored email and token, and pops the back stack; cancel only pops. As in the
 * switch editor, holder construction reads the position that getItemViewType just recorded.
 */
package com.lanvonor.homeautomation;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvonor.homeautomation.communication.ClearTimer;
import com.lanvonor.homeautomation.communication.Timer;
import com.lanvonor.homeautomation.communication.UpdateTimers;
import com.google.gson.Gson;
import com.makeramen.dragsortadapter.DragSortAdapter;
import com.makeramen.dragsortadapter.NoForegroundShadowBuilder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Timer list with a done/cancel footer.
 */
class TimerAdapter extends DragSortAdapter<TimerAdapter.MainViewHolder> {
    /**
     * This is the caller's list, reordered in place by move. Positions 0 to size-1 are timers and
     * position size is the footer.
     */
    private final List<Timer> data;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Set by getItemViewType and read by the MainViewHolder constructor, which is given no
     * position of its own.
     */
    private int currentPosition;
    private static final int VIEW_TYPE_ROW = 0;
    private static final int VIEW_TYPE_FOOTER = 1;

    public TimerAdapter(Context context, RecyclerView recyclerView, List<Timer> data) {
        super(recyclerView);
        this.data = data;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // Only VIEW_TYPE_ROW gets the timer row layout; any other type gets the done/cancel
        // footer.
        if (viewType == VIEW_TYPE_ROW)
            v = inflater.inflate(R.layout.set_timer, parent, false);
        else
            v = inflater.inflate(R.layout.done_cancel, parent, false);

        // The holder listens on the whole item; its onClick does nothing and its onLongClick
        // starts dragging a row.
        MainViewHolder mainViewHolder = new MainViewHolder(this, v);
        v.setOnClickListener(mainViewHolder);
        v.setOnLongClickListener(mainViewHolder);

        return mainViewHolder;
    }

    /**
     * Returns the adapter's own list, the same one it binds from, so changes made by callers show
     * up after a notify.
     */
    public List<Timer> getData() {
        return data;
    }

    @Override
    public long getItemId(int position) {
        // A timer's id is its object's identity, so it stays with the timer as it is dragged; the
        // footer's id is its position.
        return position == data.size() ? position : System.identityHashCode(data.get(position));
    }

    @Override
    public int getPositionForId(long id) {
        // Only timer positions are scanned, so the footer's id is never matched. An id that is not
        // found maps to position 0.
        for (int i = 0; i < data.size(); i++) {
            if (getItemId(i) == id) return i;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, final int position) {
        // With no timers, position 0 is the footer, and its done and cancel buttons are hidden
        // until there is a timer to save.
        if (position == data.size() || data.size() == 0) {
            if (data.size() == 0) {
                holder.doneButton.setVisibility(View.INVISIBLE);
                holder.cancelButton.setVisibility(View.INVISIBLE);
            } else {
                holder.doneButton.setVisibility(View.VISIBLE);
                holder.cancelButton.setVisibility(View.VISIBLE);
            }
        } else {
            final Timer timer = data.get(position);
            // time is stored as "H:M"; show it as two-digit hour and minute
            String hour = timer.time.split(":")[0];
            String minute = timer.time.split(":")[1];

            DecimalFormat df = new DecimalFormat("00");
            // Each part is parsed as a number and formatted with at least two digits, so "7:5" is
            // shown as "07:05".
            String time = df.format(Double.valueOf(hour)) + ":" + df.format(Double.valueOf(minute));

            holder.textView.setText(time);

            // The listeners of an earlier bind are dropped first, so setChecked writes to no
            // other timer.
            holder.repeat.setOnCheckedChangeListener(null);
            holder.state.setOnCheckedChangeListener(null);
            if (timer.repeat != null && timer.repeat.equals("1"))
                holder.repeat.setChecked(true);
            else
                holder.repeat.setChecked(false);
            // Both toggles are disabled, so their listeners below fire only on programmatic
            // changes.
            holder.repeat.setEnabled(false);
            holder.repeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The listener writes "1" or "0" to the timer at the position this bind was
                    // given.
                    data.get(position).repeat = isChecked ? "1" : "0";
                }
            });

            if (timer.state != null && timer.state.equals("1"))
                holder.state.setChecked(true);
            else
                holder.state.setChecked(false);
            holder.state.setEnabled(false);
            holder.state.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    data.get(position).state = isChecked ? "1" : "0";
                }
            });

            // The trash listener is replaced on every bind, so it always captures the timer that
            // is bound now.
            holder.trashButton.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context,
                            android.R.style.Theme_DeviceDefault_Dialog_Alert);
                    builder.setTitle("Are you sure?");
                    builder.setPositiveButton("Go ahead!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ClearTimer clearTimer = new ClearTimer();
                            SharedPreferencesRepo sharedPreferencesRepo = new SharedPreferencesRepo(context);
                            clearTimer.user = sharedPreferencesRepo.getEmail();
                            clearTimer.token = sharedPreferencesRepo.getToken();
                            clearTimer.timertoken = timer.timertoken;
                            String json = new Gson().toJson(clearTimer);
                            // The delete request carries only the user, the token and this timer's
                            // timertoken; the list itself is not changed here.
                            Utils.ensureConnectionSend(json, CustomHandler.Instance(((MainActivity) context).mMyApp));
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });

            // The row whose id is being dragged is hidden, leaving a gap under the drag shadow.
            holder.container.setVisibility(getDraggingId() == getItemId(position) ? View.INVISIBLE : View.VISIBLE);
            holder.container.postInvalidate();
        }
    }

    @Override
    public int getItemCount() {
        return data.size() + 1;// add room for footer
    }

    @Override
    public int getItemViewType(int position) {
        currentPosition = position;
        // the done/cancel footer view sits on the last position
        return (position == data.size()) ? VIEW_TYPE_FOOTER : VIEW_TYPE_ROW;
    }

    @Override
    public boolean move(int fromPosition, int toPosition) {
        // A timer dropped over the footer stays where it is.
        if (toPosition == data.size())
            return false;
        // Removing first shifts later items, so toPosition refers to the shortened list; moving 0
        // to 2 in A,B,C gives B,C,A.
        data.add(toPosition, data.remove(fromPosition));
        return true;
    }

    class MainViewHolder extends DragSortAdapter.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        LinearLayout container;
        TextView textView;
        private View doneButton;
        private View cancelButton;
        ImageView trashButton;
        CheckBox repeat;
        android.widget.Switch state;

        MainViewHolder(DragSortAdapter adapter, View itemView) {
            super(adapter, itemView);

            // This branch is taken when the recorded position equals the list size, which means
            // the footer is being built. The row fields stay null for the footer.
            if (currentPosition == data.size()) {
                doneButton = itemView.findViewById(R.id.done);
                cancelButton = itemView.findViewById(R.id.cancel);

                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UpdateTimers updateTimers = new UpdateTimers();
                        SharedPreferencesRepo sharedPreferencesRepo = new SharedPreferencesRepo(context);
                        updateTimers.user = sharedPreferencesRepo.getEmail();
                        updateTimers.token = sharedPreferencesRepo.getToken();
                        updateTimers.timers = new ArrayList<>();
                        // compute each timer's delay from its hour and minute before sending

                        for (Timer timer : data) {
                            // A timer whose time does not parse as "H:M" integers keeps its
                            // earlier delay, and it is still sent.
                            try {
                                timer.delay = String.valueOf(Utils.getDelay(Integer.parseInt(timer.time.split(":")[0]),
                                        Integer.parseInt(timer.time.split(":")[1])));
                            }catch (Exception e){
                                Log.e("error","error while finding delay");
                            }

                        }


                        // All timers are sent in their current list order, after any drags.
                        updateTimers.timers.addAll(data);
                        String json = new Gson().toJson(updateTimers, UpdateTimers.class);
                        MainActivity activity = (MainActivity) context;
                        Utils.ensureConnectionSend(json, CustomHandler.Instance(activity.mMyApp));
                        // Unlike the switch editor, this pops the back stack without first
                        // checking that it has an entry.
                        activity.getSupportFragmentManager().popBackStack();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) context).getSupportFragmentManager().popBackStack();
                    }
                });
                return;
            }
            // A row holder keeps its views here, and onBindViewHolder fills them and sets their
            // listeners on every bind.
            container = itemView.findViewById(R.id.container);
            textView = itemView.findViewById(R.id.time);
            trashButton = itemView.findViewById(R.id.trash_timer);
            repeat = itemView.findViewById(R.id.repeat);
            state = itemView.findViewById(R.id.state);
        }

        @Override
        public void onClick(@NonNull View v) {

        }

        @Override
        public boolean onLongClick(@NonNull View v) {
            // A long press starts dragging in this list, unlike the switch edit list; the footer is
            // not dragged.
            if (getAdapterPosition() == data.size())
                return false;
            // Dragging starts only from a long press on a timer row.
            startDrag();
            return true;
        }

        @Override
        public View.DragShadowBuilder getShadowBuilder(View itemView, Point touchPoint) {
            // The drag shadow is built by the library's NoForegroundShadowBuilder from the item
            // view and the touch point.
            return new NoForegroundShadowBuilder(itemView, touchPoint);
        }
    }
}
