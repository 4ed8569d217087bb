package uk.co.garrono;

import android.support.design.widget.BottomNavigationView;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;

import uk.co.garrono.Activity.NavigationActivity;
import uk.co.garrono.Fragment.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StartTest {

    @Test
    public void startOpensHomeWithTheFiveTabs() throws Exception {
        AppStart.startApp();
        NavigationActivity activity = AppStart.openNavigation().get();
        // Commits the first fragment transaction before the container is read.
        ShadowLooper.idleMainLooper();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof HomeFragment);
        assertFalse(activity.getSupportActionBar().isShowing());
        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu();
        // The bottom menu's titles in order, first item first.
        String[] titles = {"Home", "News", "Ticket", "Social", "More"};
        assertEquals(titles.length, menu.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
        }
    }
}
