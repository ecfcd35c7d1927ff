/*
 * Shows Groups as editable tiles, each with a name, a trash button and an edit button, and lets
 * the user reorder them by long-press drag. The trash button sends a DeleteGroup request with the
 * group's id, and the local list is not changed here. The edit button opens a full-screen dialog
 * with a name field and an EditSwitchesWithRoomsAdapter list, which changes the group's switch
 * list directly as boxes are ticked. Done renames the group and sends it as a NewGroup message
 * keyed "updateGroup".
 */
package com.lanvonor.homeautomation;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvonor.homeautomation.communication.DeleteGroup;
import com.lanvonor.homeautomation.communication.Group;
import com.lanvonor.homeautomation.communication.NewGroup;
import com.google.gson.Gson;
import com.makeramen.dragsortadapter.DragSortAdapter;
import com.makeramen.dragsortadapter.NoForegroundShadowBuilder;

import java.util.List;

public class GroupsEditDragableAdapter extends DragSortAdapter<GroupsEditDragableAdapter.MainViewHolder> {


    private final LayoutInflater inflater;
    private final Context context;
    /**
     * This is the caller's list, reordered in place by move().
     */
    private final List<Group> data;

    public GroupsEditDragableAdapter(Context context, RecyclerView recyclerView, List<Group> data) {
        super(recyclerView);
        this.data = data;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.group_edit_griditem_view, parent, false);
        final MainViewHolder viewHolder = new MainViewHolder(this, view);
        // Only long press is wired here, and it starts a drag. Edit and delete are reached through
        // the tile's own buttons.
        view.setOnLongClickListener(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MainViewHolder viewHolder, int position) {
        Group group = data.get(position);
        viewHolder.textView.setText(group.getName());
        viewHolder.textView.setAllCaps(true);

        viewHolder.container.setVisibility(View.VISIBLE);
        viewHolder.container.postInvalidate();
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
        // The insert index refers to the list after the removal, as in the drag example [A,B,C]
        // with move(0,2) giving [B,C,A].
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
        final LinearLayout container;
        final TextView textView;
        final Button edit;
        private final ImageView trashGroup;

        MainViewHolder(DragSortAdapter adapter, View itemView) {
            super(adapter, itemView);

            container = itemView.findViewById(R.id.container);
            textView = itemView.findViewById(R.id.groupItem);
            edit = itemView.findViewById(R.id.edit_group);
            textView.setGravity(Gravity.CENTER);
            trashGroup = itemView.findViewById(R.id.trash_group);
            trashGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteGroup deleteGroup = new DeleteGroup();
                    SharedPreferencesRepo preferencesRepo = new SharedPreferencesRepo(GroupsEditDragableAdapter.this.context);
                    deleteGroup.user = preferencesRepo.getEmail();
                    deleteGroup.token = preferencesRepo.getToken();
                    // The id comes from the group at the holder's position when the button is
                    // tapped.
                    deleteGroup.groupid = GroupsEditDragableAdapter.this.data.get(getAdapterPosition()).getId();
                    Utils.ensureConnectionSend(new Gson().toJson(deleteGroup),CustomHandler.Instance(((MainActivity)GroupsEditDragableAdapter.this.context).mMyApp));
                }
            });

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAlertDialog();
                }
            });


        }

        private void showAlertDialog() {
            // The group is captured when the dialog opens. The dialog edits and sends this same
            // object.
            final Group group = GroupsEditDragableAdapter.this.data.get(getAdapterPosition());

            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context,
                    android.R.style.Theme_DeviceDefault);
            alertDialog.setTitle("Edit Group " + group.getName());
            final View editViewLayout = LayoutInflater.from(context).inflate(R.layout.edit_group, null);
            final EditText editGroup = editViewLayout.findViewById(R.id.editGroupName);
            editGroup.setText (group.getName ());
            final ListView list = editViewLayout.findViewById(R.id.listViewGroup);

            // This list adds and removes switch identities on the group as boxes change. Cancel
            // only dismisses the dialog, so those changes stay in the group object.
            EditSwitchesWithRoomsAdapter adapter = new EditSwitchesWithRoomsAdapter(context, group);
            list.setAdapter(adapter);
            alertDialog.setView(editViewLayout);

            alertDialog.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferencesRepo preferencesRepo = new SharedPreferencesRepo(context);

                    NewGroup newGroupSend = new NewGroup();
                    newGroupSend.token = preferencesRepo.getToken();
                    newGroupSend.user = preferencesRepo.getEmail();

                    newGroupSend.group=group;
                    newGroupSend.key="updateGroup";

                    // The name is set after the group is attached but before serializing, so the
                    // sent JSON carries the new name.
                    group.setName(editGroup.getText().toString ());
                    Gson gson = new Gson();
                    Utils.ensureConnectionSend(gson.toJson(newGroupSend), CustomHandler.Instance(((MainActivity) context).mMyApp));
                    dialog.dismiss();
                }
            });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // The dialog cannot be closed with Back or an outside tap, only with Done or Cancel.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }

        @Override
        public boolean onLongClick(@NonNull View v) {
            startDrag();
            return true;
        }

        @Override
        public View.DragShadowBuilder getShadowBuilder(View itemView, Point touchPoint) {
            return new NoForegroundShadowBuilder(itemView, touchPoint);
        }

        @Override
        public void onClick(View view) {

        }
    }
}
