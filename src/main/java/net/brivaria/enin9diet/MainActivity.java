package net.brivaria.enin9diet;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

/**
 * The start: hosts the toolbar (fl_drawer, fl_back, fl_home, toolbar_title), content_container
 * for every screen and the drawer whose menu_container holds MenuFragment. Opens QuickView when
 * the user is signed in, else SignInFragment. Picasso, like MySingleton, asks base_url.
 */
public class MainActivity extends AppCompatActivity {

    private static final String LOGGED_IN_STATUS = "LOGGED_IN_STATUS";

    private static boolean picassoSet;

    DrawerLayout drawer_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!picassoSet) {
            // Once per process, before the first Picasso.get(): http(s) pictures come from base_url.
            final String baseUrl = getString(R.string.base_url);
            Picasso.setSingletonInstance(new Picasso.Builder(getApplicationContext()).requestTransformer(new Picasso.RequestTransformer() {
                @Override
                public Request transformRequest(Request request) {
                    if (request.uri == null || !String.valueOf(request.uri.getScheme()).startsWith("http")) {
                        return request;
                    }
                    return request.buildUpon().setUri(Uri.parse(MySingleton.toBaseUrl(baseUrl, request.uri.toString()))).build();
                }
            }).build());
            picassoSet = true;
        }
        setContentView(R.layout.activity_main);
        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);

        findViewById(R.id.fl_drawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer_layout.openDrawer(GravityCompat.START, false);
            }
        });
        findViewById(R.id.fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScreen(new QuickView());
            }
        });

        if (savedInstanceState == null) {
            SharedPreferences sharedPrefs = getSharedPreferences("net.brivaria.enin9diet", MODE_PRIVATE);
            Fragment start = sharedPrefs.getInt(LOGGED_IN_STATUS, 0) == 1 ? new QuickView() : new SignInFragment();
            // The menu goes first: the start screen hides its ll_menu_root_1 when it resumes.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.menu_container, new MenuFragment())
                    .add(R.id.content_container, start)
                    .commit();
        }
    }

    /**
     * Closes the drawer and puts the screen into content_container, on the back stack.
     */
    void showScreen(Fragment screen) {
        drawer_layout.closeDrawer(GravityCompat.START, false);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.content_container, screen).addToBackStack(null).commit();
    }
}
