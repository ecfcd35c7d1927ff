/*
 * Stand-in for the drag-sort library (com.makeramen:dragsortadapter), which no package registry
 * reachable here serves. Only the members the app calls: a long press starts a platform drag with
 * the holder's shadow, moving over another row calls move() and notifyItemMoved(), the dragged
 * row's id is getDraggingId() meanwhile (-1 otherwise), and the end of the drag calls onDrop().
 */
package com.makeramen.dragsortadapter;

import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;

public abstract class DragSortAdapter<VH extends DragSortAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final RecyclerView recyclerView;
    private long draggingId = RecyclerView.NO_ID;

    public DragSortAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent event) {
                // Only the row under the finger is followed here; the library also scrolls the
                // list while a drag nears its top or bottom edge, which this stub does not.
                if (event.getAction() == DragEvent.ACTION_DRAG_LOCATION && draggingId != RecyclerView.NO_ID) {
                    moveDraggedRowTo(event.getX(), event.getY());
                } else if (event.getAction() == DragEvent.ACTION_DRAG_ENDED && draggingId != RecyclerView.NO_ID) {
                    draggingId = RecyclerView.NO_ID;
                    onDrop();
                    notifyDataSetChanged();
                }
                return true;
            }
        });
    }

    private void moveDraggedRowTo(float x, float y) {
        View under = recyclerView.findChildViewUnder(x, y);
        if (under == null)
            return;
        int to = recyclerView.getChildAdapterPosition(under);
        int from = getPositionForId(draggingId);
        if (to != RecyclerView.NO_POSITION && to != from && move(from, to))
            notifyItemMoved(from, to);
    }

    private void startDrag(ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION)
            return;
        View itemView = holder.itemView;
        Point touchPoint = new Point(itemView.getWidth() / 2, itemView.getHeight() / 2);
        if (itemView.startDrag(null, holder.getShadowBuilder(itemView, touchPoint), null, 0)) {
            draggingId = getItemId(position);
            notifyItemChanged(position);
        }
    }

    public long getDraggingId() {
        return draggingId;
    }

    public abstract int getPositionForId(long id);

    public abstract boolean move(int fromPosition, int toPosition);

    public void onDrop() {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final DragSortAdapter<?> adapter;

        public ViewHolder(DragSortAdapter<?> adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
        }

        public final void startDrag() {
            adapter.startDrag(this);
        }

        public View.DragShadowBuilder getShadowBuilder(View itemView, Point touchPoint) {
            return new NoForegroundShadowBuilder(itemView, touchPoint);
        }
    }
}
