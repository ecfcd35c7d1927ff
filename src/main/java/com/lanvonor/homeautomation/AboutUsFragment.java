/*
 * Shows a fixed descriptive paragraph in a text view when the fragment's view is built; the layout
 * is inflated without a parent container.
 */
package com.lanvonor.homeautomation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AboutUsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.about_us, null);
        TextView tv = fragmentView.findViewById(R.id.aboutus);
        // The leading run of spaces indents the first line of the paragraph, since the text view
        // receives the string exactly as written.
        String mytext="             AutomateEm is a user-friendly mobile App with which all appliances (low or heavy wattage) at home or work place can be accessed easily with your always handy mobile phone. \n\nKnow more at http://homeapp.example/";

        tv.setText(mytext);
        return fragmentView;
    }

}
