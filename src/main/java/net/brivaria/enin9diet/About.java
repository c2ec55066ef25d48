package net.brivaria.enin9diet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A static text page: the terms and conditions, which sign-up opens with the context argument
 * "terms-and-conditions".
 */
public class About extends Fragment {

    public About() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.text_screen, container, false);
        ((TextView) v.findViewById(R.id.tv_text)).setText(R.string.about_terms_and_conditions);
        return v;
    }
}
