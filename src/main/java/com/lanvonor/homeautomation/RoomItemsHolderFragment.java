/*
 * Shows one room's fixtures in three swipeable tabs, with a menu that depends on the room.
 * onCreate looks up the room from the id in its arguments, and setupViewPager hands the same
 * arguments to each tab page. The menu toggles a timer mode, exposed through getTimerMode, and
 * opens the switch or group editor. RefreshItems and RecreateItems push updates to the Switches
 * and Curtains pages that the child fragment manager currently holds.
 */
package com.lanvonor.homeautomation;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RoomItemsHolderFragment extends Fragment
{
    /**
     * The room this holder's onCreate loaded.
     */
    private Room clickedRoomInfo;//gets populated by the roomId passed in the fragment
    /**
     * Starts off and is flipped by the timer_mode item.
     */
    private boolean inTimerMode = false;
    /**
     * Set in setupViewPager; until the first view exists it is null, which makes RefreshItems and
     * RecreateItems do nothing.
     */
    private Adapter adapter;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Expects the room id in the arguments under Utils.roomid, as the room list's tap handler
        // supplies it.
        clickedRoomInfo = CentralDataManager.FetchAutomationData().getRoom(arguments.getString(Utils.roomid));
        setHasOptionsMenu(true);
        // The instance is kept across configuration changes, so clickedRoomInfo and inTimerMode
        // survive them.
        setRetainInstance(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The room whose id equals Utils.groupId gets the group menu; every other room, and a room
        // that was not found, gets the switch menu.
        if(clickedRoomInfo != null && clickedRoomInfo.getId().equals(Utils.groupId))
            inflater.inflate(R.menu.groups_fragment, menu);
        else
        {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.switchfragment, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fixtures_new_tabs, container, false);

        ViewPager viewPager = view.findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        TabLayout tabLayout = view.findViewById(R.id.fixture_tabs);
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    public boolean getTimerMode()
    {
        return inTimerMode;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if(itemId == R.id.timer_mode)
        {
            inTimerMode = !inTimerMode;
            // Refreshes the Switches and Curtains pages after the flip.
            RefreshItems();
        }
        else if(itemId == R.id.edit_switch)
        {
            Fragment fragment = new EditSwitchFragment();
            Bundle bundle = new Bundle();
            // Passes the room id on so the editor opens on the same room.
            bundle.putString(Utils.roomid, clickedRoomInfo.getId());
            fragment.setArguments(bundle);
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.flContent, fragment, EditSwitchFragment.class.getSimpleName())
                    .addToBackStack(null)
                    .commit();
        }
        else if(itemId == R.id.edit_group)
        {
            Fragment fragment = new EditGroupFragment();
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.flContent, fragment, EditGroupFragment.class.getSimpleName())
                    .addToBackStack(null)
                    .commit();
        }
        return true;
    }

    /**
     * Recreates the view of each switch and curtain item.
     */
    public void RecreateItems()
    {
        if(adapter == null)
            return;
        // The pages shown are those the child fragment manager holds, which may be kept from an
        // earlier view rather than the adapter's own.
        for(Fragment item : getChildFragmentManager().getFragments())
        {
            if(item instanceof SwitchesFragment)
            {
                ((SwitchesFragment)item).RecreateView();
            }
            if(item instanceof CurtainsFragment)
            {
                ((CurtainsFragment)item).RecreateView();
            }

        }
    }
    public void RefreshItems()
    {
        if(adapter == null)
            return;
        // Only Switches and Curtains pages are refreshed; the DC Lights page is left as it is.
        for(Fragment item : getChildFragmentManager().getFragments())
        {
            if(item instanceof SwitchesFragment)
            {
                ((SwitchesFragment)item).RefreshView();
            }
            if(item instanceof CurtainsFragment)
            {
                ((CurtainsFragment)item).RefreshView();
            }

        }
    }
    private void setupViewPager(ViewPager viewPager)
    {
        // A new adapter and new pages are made for every view, and the tab order follows the
        // addFragment calls below.
        adapter = new Adapter(getChildFragmentManager());

        SwitchesFragment switchesFragment = new SwitchesFragment();
        CurtainsFragment curtainsFragment = new CurtainsFragment();
        DcLightsFragment dcLightsFragment = new DcLightsFragment();

        // All three pages share this fragment's argument bundle, room id included.
        switchesFragment.setArguments(this.getArguments());
        curtainsFragment.setArguments(this.getArguments());
        dcLightsFragment.setArguments(this.getArguments());

        adapter.addFragment(switchesFragment, "Switches");
        adapter.addFragment(dcLightsFragment, "DC Lights");
        adapter.addFragment(curtainsFragment, "Curtains/Doors");

        viewPager.setAdapter(adapter);
    }

    static class Adapter extends FragmentPagerAdapter {
        /**
         * Pages and titles are parallel lists that addFragment keeps the same length, so index i
         * in each belongs to the same tab.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        Adapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position)
        {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
