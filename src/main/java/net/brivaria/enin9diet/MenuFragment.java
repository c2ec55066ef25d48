/*
 * Builds the drawer menu each time its view is created, reading the name and photo once from the
 * app's private prefs, so later changes show only when the view is rebuilt. The option labels go
 * into a MenuAdapter, and a tap marks that row selected, creates a new screen chosen by the row's
 * position and passes it to MainActivity.showScreen, which closes the drawer and replaces
 * content_container. The fragment must sit in a MainActivity, because the click handler casts its
 * activity to that type.
 */
package net.brivaria.enin9diet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The drawer menu: the signed-in user's photo and name from the prefs, and the options that open
 * the screens nothing else opens, in the order of R.array.menu_options.
 */
public class MenuFragment extends Fragment {

    private static final String USERNAME = "USERNAME";
    private static final String PROFILE_IMAGE = "PROFILE_IMAGE";

    public MenuFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.menu_screen, container, false);
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("net.brivaria.enin9diet", Context.MODE_PRIVATE);

        ((TextView) v.findViewById(R.id.tv_name)).setText(sharedPrefs.getString(USERNAME, ""));
        String profile_image = sharedPrefs.getString(PROFILE_IMAGE, "");
        // With no stored photo (the empty default), nothing is loaded and the layout's own image
        // stays.
        if (!AppHelper.isEmptyString(profile_image)) {
            Picasso.get().load(profile_image).placeholder(R.drawable.ic_profile).into((ImageView) v.findViewById(R.id.iv_profile));
        }

        // Row positions follow the order of R.array.menu_options, so changing that array changes
        // which screen each row opens in the switch below.
        final MenuAdapter adapter = new MenuAdapter(new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.menu_options))));
        ListView lv_menu = (ListView) v.findViewById(R.id.lv_menu);
        lv_menu.setAdapter(adapter);
        lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is marked selected before its screen opens.
                adapter.setViewSelected(position, true);
                Fragment screen;
                // Positions 0 to 4 map to fixed screens, and any higher position falls to the
                // default; for example, a sixth option at position 5 opens
                // HelpMeSelectPackageFragment.
                switch (position) {
                    case 0: screen = new QuickView(); break;
                    case 1: screen = new EditProfile(); break;
                    case 2: screen = new NotificationsFragment(); break;
                    case 3: screen = new Rating(); break;
                    case 4: screen = new QRScanner(); break;
                    default: screen = new HelpMeSelectPackageFragment();
                }
                ((MainActivity) getActivity()).showScreen(screen);
            }
        });
        return v;
    }
}
