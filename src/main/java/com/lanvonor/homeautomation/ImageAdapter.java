/*
 * Shows a grid of drawables taken from the values of a LinkedHashMap, each drawable set as the
 * background of an item view. When the user taps an item, its position goes to an ICustomCallback.
 * Because the values keep the map's insertion order, the caller can map that position back to the
 * matching entry.
 */
package com.lanvonor.homeautomation;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashMap;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder>{

    private final LayoutInflater inflater;
    private final Object[] resourceIds;

    private final ICustomCallback _customCallback;
    private final Context _context;
    private final int _layoutId;

    public ImageAdapter(Context c, LinkedHashMap<String,Integer> availableResources, ICustomCallback customCallback, int layoutId)
    {
        _context = c;
        // The values are copied once in insertion order, so position i is the i-th inserted entry.
        // The keys are dropped, and later changes to the map are not shown.
        resourceIds = availableResources.values().toArray();

        inflater = LayoutInflater.from(c);
        _customCallback = customCallback;
        _layoutId = layoutId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with a null parent drops the layout parameters of the item layout's root.
        View itemView = inflater.inflate(_layoutId,null);
        ViewHolder holder = new ViewHolder(itemView);
        itemView.setOnClickListener(holder);
        return holder;    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            holder.imageView.setBackgroundDrawable(ResourcesCompat.getDrawable(_context.getResources(), (Integer) resourceIds[position], null));
        } else {
            holder.imageView.setBackground(ResourcesCompat.getDrawable(_context.getResources(),(Integer)resourceIds[position],null));
        }

    }

    @Override
    public int getItemCount() {return resourceIds.length;}

    @Override
    public long getItemId(int position) {
        // The position itself serves as the item id.
        return position;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        final View imageView;
        ViewHolder(View itemView)
        {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_holder);
        }

        @Override
        public void onClick(View view) {
            // The position is read when the tap happens, so it matches the current binding.
            _customCallback.Callback(getAdapterPosition());
        }
    }

}
