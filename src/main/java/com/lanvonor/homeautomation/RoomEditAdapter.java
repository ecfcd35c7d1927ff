/*
 * Backs the room editing screen. Each room is a row with an editable name, a type image that opens
 * a picker, and a delete button, and one extra last item holds Done and Cancel. Name, type, order
 * and deletion edits are written straight into the shared List<Room>. Done hands that list, or in
 * add mode only its first room, to CentralDataManager and then leaves through the back stack;
 * Cancel leaves the same way without that call. The footer sits at index data.size() with no room
 * behind it, so several methods check for that position before indexing the list.
 */
package com.lanvonor.homeautomation;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.makeramen.dragsortadapter.DragSortAdapter;
import com.makeramen.dragsortadapter.NoForegroundShadowBuilder;

import java.util.List;
import java.util.Set;

public class RoomEditAdapter extends DragSortAdapter<RoomEditAdapter.HeaderViewHolder>
{
    private static final int VIEW_TYPE_ROW = 0;
    private static final int VIEW_TYPE_FOOTER = 1;
    private final List<Room> data;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * True when the screen adds a room rather than editing all of them; it decides what Done
     * stores.
     */
    private final boolean _isAdd;
    /**
     * The last position getItemViewType was asked about. The holder constructor reads it to tell
     * whether it is building the footer, so this works only if the RecyclerView asks for a
     * position's view type just before creating that position's holder.
     */
    private int currentPosition;

    public RoomEditAdapter(@NonNull Context context, @NonNull RecyclerView recyclerView, @NonNull List<Room> data, boolean isAdd)
    {
        super(recyclerView);
        this.data = data;
        this.context = context;
        inflater = LayoutInflater.from(context);
        _isAdd = isAdd;
    }
    @Override
    public HeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view;
        if(viewType == VIEW_TYPE_ROW)
        {
            view = inflater.inflate(R.layout.room_edit_itemview, parent, false);
        }
        else {
            view = inflater.inflate(R.layout.done_cancel, parent, false);
        }

        HeaderViewHolder mainViewHolder = new HeaderViewHolder(this, view);
        view.setOnClickListener(mainViewHolder);
        view.setOnLongClickListener(mainViewHolder);

        return mainViewHolder;
    }

    @Override
    public int getItemViewType(int position)
    {
        currentPosition = position;
        // Example: with 3 rooms, positions 0 to 2 are rows and position 3 is the footer.
        return (position == data.size()) ? VIEW_TYPE_FOOTER : VIEW_TYPE_ROW;
    }
    @Override
    public void onBindViewHolder(HeaderViewHolder holder, int position)
    {
        // The footer has no room to bind, and its row-only fields are null.
        if(position == data.size())
            return;
        Room room = data.get(position);

        if(room.getName() != null && !room.getName().isEmpty())
            holder.addName.setText(room.getName());
        else
            holder.addName.setText("");

        // With no type, the image keeps whatever the inflated layout or the recycled row last
        // showed.
        if(room.getType() != null && !room.getType().isEmpty())
        {
            holder.addImage.setImageResource(Utils.getRoomImage(room.getType()));
        }
        holder.container.setVisibility(getDraggingId() == getItemId(position) ? View.INVISIBLE : View.VISIBLE);
        holder.container.postInvalidate();
    }

    @Override
    public long getItemId(int position)
    {
        // The footer has no room, so its position, equal to data.size(), serves as its id.
        if(position == data.size())
            return position;
        return data.get(position).getIdForDragSort();
    }
    @Override
    public int getItemCount()
    {
        return data.size() + 1;//extra is for the done/cancel footer
    }
    @Override
    public int getPositionForId(long id)
    {
        // The data.size() > i bound stops the loop before the footer index, so only rooms are
        // searched; 0 is returned when none matches.
        for (int i = 0; i < this.getItemCount() && data != null && data.size() > i; i++) {
            if (data.get(i).getIdForDragSort() == id) return i;
        }

        return 0;
    }
    @Override
    public boolean move(final int fromPosition, final int toPosition)
    {
        // A room dropped over the footer stays where it is.
        if(toPosition == data.size())
            return false;
        // The room is removed first, so toPosition indexes the list as it is after that removal.
        data.add(toPosition, data.remove(fromPosition));
        return true;
    }

    public List<Room> getData()
    {
        // Returns the live list, with every edit made through the rows already in it.
        return data;
    }

    /**
     * If the position is the last one then the View contains only the done and cancel buttons
     */
    class HeaderViewHolder extends DragSortAdapter.ViewHolder implements  View.OnClickListener, View.OnLongClickListener
    {
        LinearLayout container;//contains all view parts
        private ImageView addImage;//the clickable image to set the type of the item
        private EditText addName;//the name of the item
        ImageView trashView;//this is the delete button
        /**
         * Only footer holders set doneButton and cancelButton, and only row holders set the fields
         * above, so each kind leaves the other's fields null.
         */
        private View doneButton;
        private View cancelButton;

        HeaderViewHolder(DragSortAdapter adapter, View view)
        {
            super(adapter, view);

            // Decides footer versus row from currentPosition, because the view type is not passed
            // to this constructor.
            if(currentPosition == data.size())
            {
                doneButton = view.findViewById(R.id.done);
                cancelButton = view.findViewById(R.id.cancel);

                doneButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        MainActivity mainActivity = (MainActivity)context;
                        if(!_isAdd)
                        {
                            // Edit mode passes the whole list, in its current order, to
                            // CentralDataManager.
                            CentralDataManager.insertRoomsFlushExisting(data, mainActivity);
                        }
                        else //if its an add one then just add the first element to the datamanager.
                        {
                            // Add mode stores only the first room, and nothing when the list is
                            // empty.
                            if(data.size() != 0)
                            {
                                CentralDataManager.insertRoom(data.get(0), (MainActivity) context);
                            }
                        }
                        // Leaves the screen after storing; Cancel below leaves the same way
                        // without storing.
                        replaceFragment();
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        replaceFragment();
                    }
                });
                //close soft keyboard first
                if(((MainActivity)context).getCurrentFocus() == null) return;
                // The keyboard is hidden while the footer holder is built, not when Done or Cancel
                // is tapped; with no focused view this step is skipped.
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                View focusedView = ((MainActivity)context).getCurrentFocus();
                if(focusedView == null) return;
                inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // The footer returns here, so none of the row lookups below run against the
                // done/cancel layout.
                return;
            }
            container = view.findViewById(R.id.container);
            trashView = view.findViewById(R.id.trash);
            trashView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context,
                            android.R.style.Theme_DeviceDefault_Dialog_Alert);
                    builder.setTitle("Are you sure?");
                    builder.setPositiveButton("Go ahead!", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The position is read when the confirm button is tapped, and
                            // notifyDataSetChanged rebinds every item, the footer at its new
                            // position included.
                            data.remove(getAdapterPosition());
                            notifyDataSetChanged();
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });
            addImage = view.findViewById(R.id.add_image);

            // The try covers only registering the listener; exceptions thrown later, when the
            // image is tapped, fall outside it.
            try
            {
                addImage.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        // The picker is a RecyclerView built in code and set as the dialog's
                        // content.
                        final RecyclerView list = new RecyclerView(context);
                        list.setLayoutParams(new RecyclerView.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                                android.R.style.Theme_DeviceDefault);
                        builder.setView(list);
                        // The title uses the room's current name, which onTextChanged below keeps
                        // in step with the text box.
                        builder.setTitle("Pick One for " + data.get(getAdapterPosition()).getName());
                        final AlertDialog dialog = builder.show();
                        // Declared inside onClick so it can reach v, the tapped image, and dialog,
                        // both captured as final.
                        class CustomCallBack implements ICustomCallback{

                            /**
                             * This is a callback interface that is called whenever an item in image adapter is clicked.
                             * @param what index of the clicked room type
                             */
                            @Override
                            public void Callback(int what)
                            {
                                ImageView imageView = (ImageView)v;
                                Set<String> roomTypes = Utils.getRoomTypes().keySet();
                                // The clicked index picks a key by the key set's iteration order;
                                // for example, what = 2 takes the third key that keySet() yields,
                                // and the same map then gives its image.
                                String roomType = (String)roomTypes.toArray()[what];
                                imageView.setImageResource(Utils.getRoomTypes().get(roomType));
                                // Writes the type into the room at this row's current position, so
                                // Done stores it with the rest.
                                data.get(getAdapterPosition()).setType(roomType);
                                notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        }
                        ImageAdapter imageAdapter = new ImageAdapter(context,
                                Utils.getRoomTypes(),
                                new CustomCallBack(),
                                R.layout.room_image_view);//custom callback handles the image clicks.
                        list.setAdapter(imageAdapter);
                        // One column, so the types stack as a single list.
                        list.setLayoutManager(new GridLayoutManager(context, 1));
                        list.setItemAnimator(new DefaultItemAnimator());
                    }
                });
            }
            catch (Exception e)
            {
                Log.e("e", e.getMessage());
            }
            addName = view.findViewById(R.id.add_name);
            //when the text changes for the name, then put it to the concies data.
            addName.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // Each change writes the whole text into the room at this row's current
                    // position, so names in data stay in step with the boxes.
                    data.get(getAdapterPosition()).setName(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s)
                {

                }
            });
        }
        private void replaceFragment()
        {
            MainActivity mainActivity = ((MainActivity)context);
            // When the rooms list is found by its class-name tag and is visible, nothing is
            // popped; otherwise one back-stack entry is popped, returning to the previous screen.
            Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentByTag(RoomFragment.class.getSimpleName());
            if(fragment != null && fragment.isVisible())
            {
                return;
            }
            mainActivity.getSupportFragmentManager().popBackStack();

        }
        @Override
        public void onClick(@NonNull View v)
        {

        }
        @Override
        public boolean onLongClick(@NonNull View v)
        {
            // The footer is not dragged.
            if(getAdapterPosition() == data.size())
                return false;
            startDrag();
            return true;
        }
        @Override
        public View.DragShadowBuilder getShadowBuilder(View itemView, Point touchPoint)
        {
            return new NoForegroundShadowBuilder(itemView, touchPoint);
        }

    }
}
