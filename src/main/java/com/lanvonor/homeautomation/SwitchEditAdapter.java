/*
 * Backs an editable, drag-sortable list of switches that ends in one done/cancel footer row. Each
 * row lets the user toggle a switch's visibility flag, rename it, and pick its icon type from a
 * dialog grid, and every edit is written straight into the Switch objects of the shared list.
 * Pressing done packs every switch, in its current order, into an UpdateSwitches message with the
 * stored email and token, sends it as JSON and pops the back stack. Cancel only pops the back
 * stack. The holder constructor has no position of its own, so it relies on getItemViewType having
 * just recorded the position being created.
 */
package com.lanvonor.homeautomation;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvonor.homeautomation.communication.JustSwitch;
import com.lanvonor.homeautomation.communication.UpdateSwitches;
import com.google.gson.Gson;
import com.makeramen.dragsortadapter.DragSortAdapter;
import com.makeramen.dragsortadapter.NoForegroundShadowBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Row ids come from each switch's drag-sort id, and the footer's id is its position.
 */
public class SwitchEditAdapter extends DragSortAdapter<SwitchEditAdapter.MainViewHolder> {
    private static final int VIEW_TYPE_ROW = 0;
    private static final int VIEW_TYPE_FOOTER = 1;
    /**
     * The caller's list is used and mutated in place by move and by the row editors. The footer is
     * not in it, so positions 0 to size-1 are switches and position size is the footer.
     */
    private final List<Switch> data;
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Holds the last position passed to getItemViewType. RecyclerView asks for the view type just
     * before it creates a holder, so the MainViewHolder constructor reads this value to choose
     * between footer and row wiring.
     */
    private int currentPosition;

    public SwitchEditAdapter(Context context, RecyclerView recyclerView, List<Switch> data) {
        super(recyclerView);
        this.data = data;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public SwitchEditAdapter.MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // Only VIEW_TYPE_ROW gets the switch row layout; any other type gets the done/cancel
        // footer.
        if (viewType == VIEW_TYPE_ROW) {
            v = inflater.inflate(R.layout.switch_edit_itemview, parent, false);
        } else {
            v = inflater.inflate(R.layout.done_cancel, parent, false);
        }

        // The holder listens on the whole item, but its onClick does nothing and its onLongClick
        // consumes the press without starting a drag.
        MainViewHolder holder = new MainViewHolder(this, v);
        v.setOnClickListener(holder);
        v.setOnLongClickListener(holder);

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Recording the position here is what lets the next holder constructor know whether it is
        // building the footer.
        currentPosition = position;
        // the done/cancel footer view sits on the last position
        return (position == data.size()) ? VIEW_TYPE_FOOTER : VIEW_TYPE_ROW;
    }

    @Override
    public void onBindViewHolder(SwitchEditAdapter.MainViewHolder holder, int position) {
        // The footer has no Switch to bind; its buttons were wired once, in the holder
        // constructor.
        if (position == data.size())
            return;
        Switch aSwitch = data.get(position);
        // A visibility flag of "0" shows the hidden eye, and any other value shows the open eye.
        if (aSwitch.getIsVisible().equals("0"))
            holder.visiblilityView.setBackgroundResource(R.drawable.hide_eye);
        else
            holder.visiblilityView.setBackgroundResource(R.drawable.show_eye);
        if (aSwitch.getName() != null && !aSwitch.getName().equals(""))
            holder.addName.setText(aSwitch.getName());
        else
            holder.addName.setText("");
        // A switch with a type gets an icon from the off map when its primary state is "0" and
        // from the on map otherwise, looked up by the type name. A null or empty type clears the
        // image.
        if (aSwitch.getType() != null && !aSwitch.getType().equals("")) {
            if (aSwitch.getPrimaryState().equals("0"))
                holder.addImage.setImageResource(Utils.getSwitchOffTypes().get(aSwitch.getType()));
            else
                holder.addImage.setImageResource(Utils.getSwitchesOnTypes().get(aSwitch.getType()));
        } else
            holder.addImage.setImageDrawable(null);

        // The row whose id matches the id being dragged is hidden, which leaves a gap where the
        // drag shadow can drop.
        holder.container.setVisibility(getDraggingId() == getItemId(position) ? View.INVISIBLE : View.VISIBLE);
        holder.container.postInvalidate();
    }

    @Override
    public long getItemId(int position) {
        // With three switches, the footer sits at position 3 and has id 3.
        if (position == data.size())
            return position;
        return data.get(position).getIdForDragSort();
    }

    @Override
    public int getItemCount() {
        return data.size() + 1;// add room for footer
    }

    @Override
    public int getPositionForId(long itemId) {
        // Linear scan comparing each switch's drag-sort id with the wanted id; the first match
        // wins.
        for (int i = 0; i < getItemCount(); i++) {
            if(data.get(i).getIdForDragSort()==itemId){
                return i;
            }
        }
        return 0;// could not find Object with that Id
    }

    @Override
    public boolean move(int fromPosition, int toPosition) {
        // Removing first shifts later items down by one, so toPosition is read against the
        // shortened list; moving 1 to 3 in A,B,C,D gives A,C,D,B.
        data.add(toPosition, data.remove(fromPosition));
        // Returning true tells the drag library that the list was reordered.
        return true;
    }

    /**
     * One holder type serves both rows and the footer. The footer variant leaves all the row
     * fields null, and the row variant leaves the button fields null.
     */
    class MainViewHolder extends DragSortAdapter.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        LinearLayout container;
        private View doneButton;
        private View cancelButton;
        ImageView visiblilityView;
        private ImageView addImage;
        private EditText addName;


        MainViewHolder(DragSortAdapter adapter, View itemView) {
            super(adapter, itemView);
            // This branch is taken when the position recorded by getItemViewType equals the list
            // size, which means the footer is being built.
            if (currentPosition == data.size()) {
                doneButton = itemView.findViewById(R.id.done);
                cancelButton = itemView.findViewById(R.id.cancel);

                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter's context must be a MainActivity, both for the app handle
                        // and for the fragment manager.
                        MainActivity activity = (MainActivity) context;
                        UpdateSwitches updateSwitches=new UpdateSwitches();
                        ArrayList<JustSwitch> justSwitches=new ArrayList<>();
                        // The switches are walked in the current list order, so the order sent
                        // reflects any drags the user made.
                        for(Switch s:data){
                            JustSwitch justSwitch=new JustSwitch();
                            justSwitch.primaryCode=s.getPrimaryCode();
                            // Each switch's parent must be a SwitchBoardAppliances, because the
                            // message carries that board's MAC address for every switch.
                            justSwitch.mac=((SwitchBoardAppliances)s.getParent()).getMac();
                            justSwitch.isVisible=s.getIsVisible();
                            justSwitch.primaryState=s.getPrimaryState();
                            justSwitch.type=s.getType();
                            justSwitch.name=s.getName();
                            justSwitches.add(justSwitch);
                        }
                        updateSwitches.switchesObject=justSwitches;
                        SharedPreferencesRepo sharedPreferencesRepo=new SharedPreferencesRepo(activity);
                        updateSwitches.user=sharedPreferencesRepo.getEmail();
                        updateSwitches.token=sharedPreferencesRepo.getToken();
                        String json=new Gson().toJson(updateSwitches);
                        // The JSON is handed to the shared handler to be sent, and only then does
                        // the editor close.
                        Utils.ensureConnectionSend(json,CustomHandler.Instance(activity.mMyApp));
                        replaceFragment();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replaceFragment();
                    }
                });
                // Returning early keeps the footer holder from looking up row views that its
                // layout does not have.
                return;
            }
            container = itemView.findViewById(R.id.container);

            visiblilityView = itemView.findViewById(R.id.visible);
            visiblilityView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView eye=(ImageView) v;
                    // The adapter position is read at click time, so the toggle hits the switch
                    // that is shown now, even after drags.
                    Switch aSwitch = data.get(getAdapterPosition());
                    if(aSwitch.getIsVisible().equals("0")){
                        aSwitch.setIsVisible("1");
                        eye.setBackgroundResource(R.drawable.show_eye);
                    }else {
                        aSwitch.setIsVisible("0");
                        eye.setBackgroundResource(R.drawable.hide_eye);
                    }


                }
            });

            addImage = itemView.findViewById(R.id.add_image);
            // The try covers only the registration of the listener. An exception thrown later,
            // inside the click, is not caught here.
            try {
                addImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View clickedView) {
                        final RecyclerView recyclerView = new RecyclerView(context);
                        recyclerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        // A full-screen device-default dialog holds a two-column grid of the
                        // off-state icons.
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault);
                        builder.setView(recyclerView);
                        builder.setTitle("Pick One for " + data.get(getAdapterPosition()).getName());
                        final android.support.v7.app.AlertDialog dialog = builder.show();
                        class CustomCallBack implements ICustomCallback {
                            @Override
                            public void Callback(int pos) {
                                ImageView imageView=(ImageView) clickedView;
                                // The grid is built from the same off-type map, so the picked
                                // position is turned back into its key by taking the map's keys in
                                // iteration order. For example, pos 2 is the third key.
                                String imageName = (String)Utils.getSwitchOffTypes().keySet().toArray()[pos];
                                imageView.setImageResource(Utils.getSwitchOffTypes().get(imageName));
                                // Storing the type and then calling notifyDataSetChanged rebinds
                                // the row, which swaps in the on icon if the switch's primary
                                // state is not "0".
                                data.get(getAdapterPosition()).setType(imageName);
                                notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        }
                        // The adapter is attached after the dialog is shown, and its callback
                        // closes over that dialog so that a pick can dismiss it.
                        recyclerView.setAdapter(new ImageAdapter(context, Utils.getSwitchOffTypes(), new CustomCallBack(),R.layout.switch_image_view));
                        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 2);
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());

                    }
                });
            } catch (Exception e) {
                Log.e("e", e.getMessage());
            }
            addName = itemView.findViewById(R.id.add_name);
            addName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each text change writes the whole text into the switch at the current
                    // adapter position. The setText call in onBindViewHolder also fires this
                    // watcher, which writes the same name back.
                    data.get(getAdapterPosition()).setName(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


        }

        private void replaceFragment() {
            MainActivity activity = (MainActivity) context;
            // The back stack is popped only when it has an entry; otherwise done and cancel leave
            // the screen as it is.
            if (activity.getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                activity.getSupportFragmentManager().popBackStack();
            }
        }

        @Override
        public boolean onLongClick(@NonNull View v) {
            return true;
        }

        @Override
        public View.DragShadowBuilder getShadowBuilder(View itemView, Point touchPoint) {
            // The drag shadow is built by the library's NoForegroundShadowBuilder from the item
            // view and the touch point.
            return new NoForegroundShadowBuilder(itemView, touchPoint);
        }

        @Override
        public void onClick(@NonNull View v) {

        }
    }
}
