/*
 * Lists the automation data's groups in a one-column editable grid and lets the user create a new
 * group through a dialog. The floating button opens a dialog with a name field and a switch list
 * whose EditSwitchesWithRoomsAdapter is given a fresh Group. "Done" names that same Group, wraps
 * it with the stored token and email in a NewGroup, and sends it as JSON through
 * Utils.ensureConnectionSend. onStart rebinds the grid each time the fragment starts.
 */
package com.lanvonor.homeautomation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanvonor.homeautomation.communication.Group;
import com.lanvonor.homeautomation.communication.NewGroup;
import com.google.gson.Gson;

import java.util.ArrayList;

public class EditGroupFragment extends Fragment {
    private GroupsEditDragableAdapter groupsDragableAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        CoordinatorLayout rootView = (CoordinatorLayout) inflater.inflate(R.layout.groups_fragment, container, false);
        RecyclerView gridItemView = rootView.findViewById(R.id.gridItemView);

        FloatingActionButton fab = rootView.findViewById(R.id.floating_action_button);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertDialog();
            }
        });

        // Assumes the hosting activity is a CustomActivity; the title is set only when an action
        // bar exists.
        ActionBar supportActionBar = ((CustomActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(Utils.fromHtml("<font color=\"#F5F5F5\">Edit Group"));
        }

        AutomationData dataAutomation = CentralDataManager.FetchAutomationData();
        ArrayList<Group> groups = dataAutomation.getGroups();
        groupsDragableAdapter = new GroupsEditDragableAdapter(getActivity(), gridItemView, groups);

        gridItemView.setAdapter(groupsDragableAdapter);
        gridItemView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        gridItemView.setItemAnimator(new DefaultItemAnimator());

        return rootView;
    }

    private void showAlertDialog() {

        // The dialog uses the device default theme rather than the app theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault);

        // Inflated without a parent because the dialog supplies the container when setView is
        // called.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.edit_group, null);

        final EditText editText = view.findViewById(R.id.editGroupName);
        final ListView switchesListView = view.findViewById(R.id.listViewGroup);
        // The same instance is given to the switch list adapter and later sent, so anything the
        // adapter records on it is part of the request.
        final Group newGroup = new Group(null);
        newGroup.getSwitchesList();
        ListAdapter adapter = new EditSwitchesWithRoomsAdapter(getActivity(), newGroup);
        switchesListView.setAdapter(adapter);
        // this is set the view from XML inside AlertDialog
        builder.setView(view);
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The name is taken exactly as typed; an empty name is not rejected here.
                newGroup.setName(editText.getText().toString());
                NewGroup newGroupJson = new NewGroup();
                newGroupJson.group = newGroup;

                SharedPreferencesRepo prefs = new SharedPreferencesRepo(getActivity());
                newGroupJson.token = prefs.getToken();
                newGroupJson.user = prefs.getEmail();
                Gson gson = new Gson();
                String json = gson.toJson(newGroupJson);
                // Assumes the activity is a MainActivity to reach mMyApp for the connection
                // handler.
                Utils.ensureConnectionSend(json, CustomHandler.Instance(((MainActivity) getActivity()).mMyApp));
                dialog.dismiss();
            }

        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Back presses and outside taps do not close the dialog; only Done or Cancel does.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("onstop", "onstop called swithces");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebinding on every start lets the list show changes made while another screen was in
        // front.
        RefreshView();
    }

    public void RefreshView() {
        // The adapter exists because onCreateView runs before onStart in the fragment lifecycle;
        // calling this earlier would throw NullPointerException.
        groupsDragableAdapter.notifyDataSetChanged();
    }
}
