package net.brivaria.enin9diet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Confirms that meals were chosen for every open day.
 */
public class Success extends Fragment {

    public Success() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.text_screen, container, false);
        ((TextView) v.findViewById(R.id.tv_text)).setText(R.string.success_meals_chosen);
        return v;
    }
}
