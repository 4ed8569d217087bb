package uk.co.garrono;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import uk.co.garrono.Activity.NavigationActivity;
import uk.co.garrono.Fragment.HomeDetail_Fragment;
import uk.co.garrono.Fragment.HomeFragment;
import uk.co.garrono.Fragment.MoreFragment;
import uk.co.garrono.Fragment.NewsFragment;
import uk.co.garrono.Fragment.SocialFragment;
import uk.co.garrono.Fragment.StadiumDetailFragment;
import uk.co.garrono.Fragment.TicketFragment;
import uk.co.garrono.Util.GlobalData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NavigationActivity opened as the start opens it, with the club's feed address served by a local
 * server (stubs/hosts maps its host to 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class NavigationTest {
    private MockWebServer server;
    /**
     * Written on the test thread before each start and read on the server's dispatcher thread.
     */
    private volatile String feed;
    /**
     * open uses this date for every item, so a test needing another date sets it before calling
     * open.
     */
    private String pubDate = "Monday, 05 Mar 18 03:30:00 +0000";
    private NavigationActivity activity;

    @Before
    public void setUp() throws Exception {
        // GlobalData's back stack and current screen are static, so each test resets them to Home
        // with nothing stacked.
        GlobalData.Fragment_Stack.clear();
        GlobalData.CURRENT_FRAG = GlobalData.HOME_FRAGMENT;
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the feed's exact path and query get the feed; every other request,
                // thumbnails included, gets 404.
                if ("/application/iphone/latestnews.xml?langId=2057".equals(request.getPath())) {
                    return new MockResponse().setBody(feed);
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        // The feed address names no port, so the server listens on 80 at the address stubs/hosts
        // gives the club's host.
        server.start(InetAddress.getByName("127.0.0.1"), 80);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Items are numbered from 1: item i has title "News i" and body "Body i", the form
     * assertDetail checks. 0 items gives an empty channel. The feed is set before the app starts
     * because the start fetches it.
     */
    private void open(int items) throws Exception {
        StringBuilder xml = new StringBuilder("<rss><channel>");
        for (int i = 1; i <= items; i++) {
            xml.append("<item><id>").append(i).append("</id><title>News ").append(i)
                    .append("</title><pubDate>").append(pubDate).append("</pubDate>")
                    .append("<content><![CDATA[<p>Body <b>").append(i).append("</b></p>]]></content>")
                    .append("<thumbnail>http://m.club.example/img/").append(i).append(".jpg</thumbnail></item>");
        }
        feed = xml.append("</channel></rss>").toString();
        AppStart.startApp();
        activity = AppStart.openNavigation().get();
    }

    private Fragment screen() {
        // Runs posted clicks and fragment transactions first, so the container holds the screen
        // they led to.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Waits for the feed's background load and the list's layout. */
    private RecyclerView loadedList(int items) throws Exception {
        RecyclerView list = (RecyclerView) screen().getView().findViewById(R.id.list_recycler);
        // Up to 400 rounds of about 45 ms, roughly 18 s. It waits until the adapter is set and,
        // unless the feed is empty, a row is laid out. The real sleep lets the background load
        // run, and idleFor moves the main clock on.
        for (int i = 0; i < 400 && (list.getAdapter() == null || (items > 0 && list.getChildCount() == 0)); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(items, list.getAdapter().getItemCount());
        return list;
    }

    private void tab(int id, Class<?> screen) {
        activity.findViewById(id).performClick();
        assertTrue(screen.isInstance(screen()));
    }

    private void assertDetail(String title) {
        Fragment detail = screen();
        assertTrue(detail instanceof HomeDetail_Fragment);
        assertEquals(title, ((TextView) detail.getView().findViewById(R.id.txt_title)).getText().toString());
        // "News 3" gives "Body 3"; trim drops whitespace around the rendered paragraph.
        assertEquals("Body " + title.substring(5), ((TextView) detail.getView().findViewById(R.id.txt_desc)).getText().toString().trim());
        // Every detail screen shows the back bar.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_back).getVisibility());
    }

    private void assertOpens(int row, String url) {
        screen().getView().findViewById(row).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void homeShowsPagerAndListAndOpensTheTappedItem() throws Exception {
        open(6);
        RecyclerView list = loadedList(6);
        long firstTick = System.currentTimeMillis();
        ViewPager pager = (ViewPager) screen().getView().findViewById(R.id.home_viewPager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Six items give four pages.
        assertEquals(4, pager.getAdapter().getCount());
        // The timer ticks every 5 s from the feed's load; each page is read midway between ticks.
        for (int tick = 0; tick <= 4; tick++) {
            // Tick t is read at firstTick + 5000t + 2500 ms, e.g. tick 2 at 12.5 s. After four
            // ticks the pager wraps, so tick 4 expects page 0. firstTick is taken once the list
            // has loaded, close to the feed's load.
            Thread.sleep(Math.max(0, firstTick + tick * 5000L + 2500 - System.currentTimeMillis()));
            // Idling runs the timer callbacks that are due.
            screen();
            assertEquals(tick % 4, pager.getCurrentItem());
        }

        View page = pager.getChildAt(0);
        String title = ((TextView) page.findViewById(R.id.txt_title)).getText().toString();
        page.performClick();
        assertDetail(title);
        // The timer stops with the screen it served: the pager left behind stays on its page.
        int left = pager.getCurrentItem();
        // Longer than one 5 s period, so a timer still running would have moved the pager.
        Thread.sleep(6000);
        screen();
        assertEquals(left, pager.getCurrentItem());

        tab(R.id.Home, HomeFragment.class);
        // Home is built anew, so its feed load is awaited again.
        list = loadedList(6);
        list.getChildAt(1).performClick();
        assertDetail("News 2");
    }

    @Test
    @Config(qualifiers = "fr")
    public void rowsShowTheAgeOfTheFeedsEnglishDatesOnAFrenchDevice() throws Exception {
        // Published two hours ago at 12 o'clock in its own zone, in the feed's 24-hour form.
        long published = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(published);
        // Hours to add to UTC so the local hour is 12, kept within -11..+12. UTC 15 h gives (12 -
        // 15 + 35) % 24 - 11 = -3, so GMT-3; UTC 0 h gives +12.
        int offset = (12 - utc.get(Calendar.HOUR_OF_DAY) + 24 + 11) % 24 - 11;
        // English names, as in the feed, while the device runs in French.
        SimpleDateFormat format = new SimpleDateFormat("EEEE, dd MMM yy HH:mm:ss Z", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
        pubDate = format.format(new Date(published));
        open(1);
        assertEquals("2H AGO", ((TextView) loadedList(1).getChildAt(0).findViewById(R.id.txt_time)).getText().toString());
    }

    @Test
    public void homeHidesPagerForEmptyFeed() throws Exception {
        open(0);
        // With no items, only the adapter is awaited.
        loadedList(0);
        assertEquals(View.GONE, screen().getView().findViewById(R.id.home_viewPager).getVisibility());
    }

    @Test
    public void newsListsItemsAndTabsOpenTheirScreens() throws Exception {
        open(3);
        tab(R.id.News, NewsFragment.class);
        loadedList(3).getChildAt(2).performClick();
        assertDetail("News 3");
        tab(R.id.Ticket, TicketFragment.class);
        tab(R.id.Social, SocialFragment.class);
        tab(R.id.More, MoreFragment.class);
        tab(R.id.Home, HomeFragment.class);
    }

    @Test
    public void rowsOpenTheirPages() throws Exception {
        open(1);
        tab(R.id.Ticket, TicketFragment.class);
        assertOpens(R.id.linear_price, "http://m.club.example/tickets/ticket-prices/");
        tab(R.id.Social, SocialFragment.class);
        assertOpens(R.id.linear_twitter, "http://m.club.example/social/twitter/");
        tab(R.id.More, MoreFragment.class);
        assertOpens(R.id.linearShop, "https://shop.club.example/");

        screen().getView().findViewById(R.id.linearSupport).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@vendor.example", mail.getData().getSchemeSpecificPart());

        screen().getView().findViewById(R.id.linearStadium).performClick();
        // The stadium screen is a detail screen, so the back bar shows.
        assertTrue(screen() instanceof StadiumDetailFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_back).getVisibility());
        assertOpens(R.id.linearStadiumSeating, "http://m.club.example/tickets/stadium-seating");
    }

    /**
     * key picks the system back key, otherwise the on-screen back bar; either way the activity
     * must stay open.
     */
    private void back(boolean key, Class<?> screen) {
        if (key) {
            activity.onBackPressed();
        } else {
            activity.findViewById(R.id.linear_back).performClick();
        }
        assertTrue(screen.isInstance(screen()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backReturnsThroughTheVisitedScreensThenCloses() throws Exception {
        open(2);
        loadedList(2).getChildAt(0).performClick();
        tab(R.id.News, NewsFragment.class);
        loadedList(2).getChildAt(1).performClick();
        // Back from a detail returns to the list it was opened from.
        back(true, NewsFragment.class);
        // Back from a tab returns to Home, not to the detail left when switching tabs.
        back(false, HomeFragment.class);
        tab(R.id.More, MoreFragment.class);
        screen().getView().findViewById(R.id.linearStadium).performClick();
        back(false, MoreFragment.class);
        back(true, HomeFragment.class);
        // Back on Home with nothing stacked closes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startSetsTheBundledFontAsDefault() throws Exception {
        // startApp returns the Application, whose assets hold spurs.ttf.
        assertEquals(Typeface.createFromAsset(AppStart.startApp().getAssets(), "spurs.ttf"), Typeface.DEFAULT);
    }
}
