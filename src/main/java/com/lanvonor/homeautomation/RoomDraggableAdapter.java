/*
 * Shows the rooms as a list where a tap opens that room's items screen and a long press starts a
 * drag to reorder. Each row shows the room's type image and its name in white upper case. The
 * adapter reads and reorders the List<Room> it is given in place, so moves change the caller's
 * list directly. Item ids come from each room's getIdForDragSort, and getPositionForId searches
 * for that same value, so the ids need to be distinct for a drag to land on the right row.
 */
package com.lanvonor.homeautomation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.dragsortadapter.DragSortAdapter;
import com.makeramen.dragsortadapter.NoForegroundShadowBuilder;

import java.util.List;

public class RoomDraggableAdapter extends DragSortAdapter<RoomDraggableAdapter.MainViewHolder>
{
    /**
     * Shared with the caller rather than copied; move() reorders it in place.
     */
    private final List<Room> data;
    private final Context context;
    private final LayoutInflater inflater;

    public RoomDraggableAdapter(@NonNull Context context, @NonNull RecyclerView recyclerView, @NonNull List<Room> data)
    {
        super(recyclerView);
        this.data = data;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        final View view = inflater.inflate(R.layout.room_griditemview, parent, false);

        MainViewHolder mainViewHolder = new MainViewHolder(this, view);
        view.setOnClickListener(mainViewHolder);
        view.setOnLongClickListener(mainViewHolder);

        return mainViewHolder;
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, int position)
    {
        Room room = data.get(position);
        holder.imageView.setBackgroundResource(Utils.getRoomImage(room.getType()));
        holder.textView.setText(room.getName());
        holder.textView.setTextColor(Color.parseColor("#FFFFFF"));
        holder.textView.setAllCaps(true);
        holder.textView.setTextSize(22);
        // The row whose id matches the one being dragged is hidden, so its slot stays empty while
        // the drag shadow moves.
        holder.container.setVisibility(getDraggingId() == getItemId(position) ? View.INVISIBLE : View.VISIBLE);
        holder.container.postInvalidate();


    }

    @Override
    public long getItemId(int position)
    {
        return data.get(position).getIdForDragSort();
    }

    @Override
    public int getItemCount()
    {
        return data.size();
    }

    @Override
    public int getPositionForId(long id)
    {
        for (int i = 0; i < this.getItemCount(); i++) {
            if (data.get(i).getIdForDragSort() == id) return i;
        }

        // Falls back to position 0 when no room has this id, which also covers an empty list.
        return 0;
    }

    @Override
    public boolean move(final int fromPosition, final int toPosition)
    {
        // Example: with [A, B, C, D], move(0, 2) removes A to give [B, C, D], then inserts it at
        // index 2 to give [B, C, A, D].
        data.add(toPosition, data.remove(fromPosition));
        return true;
    }

    class MainViewHolder extends DragSortAdapter.ViewHolder implements  View.OnClickListener, View.OnLongClickListener
    {
        final RelativeLayout container;
        final ImageView imageView;
        final TextView textView;

        MainViewHolder(DragSortAdapter adapter, View itemView)
        {
            super(adapter, itemView);
            container = itemView.findViewById(R.id.container);
            imageView = itemView.findViewById(R.id.myImageView);
            textView = itemView.findViewById(R.id.roomName);
        }

        @Override
        public void onClick(@NonNull View v)
        {
            // The adapter must have been built with a MainActivity as its context, or this cast
            // throws.
            FragmentManager fragmentManager = ((MainActivity)context).getSupportFragmentManager();
            // getAdapterPosition() is read at click time, so after a move it still picks the room
            // now shown in this row.
            String roomId = data.get(getAdapterPosition()).getId();
            //get the instance of the RoomItemsHolderFragment that contains each room items.
            RoomItemsHolderFragment fragment = new RoomItemsHolderFragment();
            Bundle bundle = new Bundle();
            bundle.putString(Utils.roomid, roomId);
            fragment.setArguments(bundle);
            // replace swaps whatever is in flContent for the room's items screen, and
            // addToBackStack lets Back return to this list.
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.flContent, fragment, fragment.getClass().getSimpleName())
                    .addToBackStack(null)
                    .commit();
        }
        @Override
        public boolean onLongClick(@NonNull View v)
        {
            // Returning true consumes the long press, so no tap is reported after it.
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
