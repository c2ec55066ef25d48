package net.brivaria.enin9diet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensOnSignInWithToolbarAndMenu() {
        AppDriver app = AppDriver.start();
        assertTrue(app.screen() instanceof SignInFragment);
        assertEquals(app.activity().getString(R.string.sign_in_caps), app.text("toolbar_title"));
        Fragment menu = ((MainActivity) app.activity()).getSupportFragmentManager().findFragmentById(R.id.menu_container);
        assertTrue(menu instanceof MenuFragment);
        assertEquals(6, ((ListView) menu.getView().findViewById(R.id.lv_menu)).getCount());
    }
}
