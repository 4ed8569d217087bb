/*
 * Shows the latest news twice on the home screen: a horizontal RecyclerView of items and, when
 * there are any items, an image pager that moves on by itself. onCreateView binds the views and
 * starts loadData. Its background step downloads and parses the feed into menuDataArrayList, and
 * its onPostExecute, on the main thread, hands that same list to both adapters. The pager's
 * auto-advance is driven by homeswipeTimer, which posts to a main-thread Handler, and
 * onDestroyView cancels it.
 */
package uk.co.garrono.Fragment;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import uk.co.garrono.Activity.NavigationActivity;
import uk.co.garrono.Adapter.HomeImagePagerAdpater;
import uk.co.garrono.Adapter.HomeMenuAdapter;
import uk.co.garrono.Bean.HomeMenuData;
import uk.co.garrono.Bean.XMLParser;
import uk.co.garrono.R;
import uk.co.garrono.Util.HomeCustomViewPager;

public class HomeFragment extends Fragment {

    /**
     * Shared between the background parse and the main-thread binding; doInBackground replaces it
     * with a fresh list, so onPostExecute reads the list that this load built.
     */
    ArrayList<HomeMenuData> menuDataArrayList;
    static final String KEY_ITEM = "item"; // parent node
    static final String KEY_ID = "id";
    static final String KEY_NAME = "name";
    static final String KEY_COST = "cost";
    static final String KEY_DESC = "description";
    static final String URL = "http://m.club.example/application/iphone/latestnews.xml?langId=2057";

    RecyclerView list_recycler;
    HomeCustomViewPager home_viewPager;
    ViewPagerIndicator view_pager_indicator;
    HomeImagePagerAdpater adpater;
    /**
     * Index of the next pager page to show; the Update runnable reads it, advances it and wraps it
     * at NUM_PAGES.
     */
    int currentPage = 0;
    Timer homeswipeTimer;
    /**
     * Page count taken from the pager adapter once data has loaded; it stays 0 until then.
     */
    int NUM_PAGES = 0;

    HomeMenuAdapter homeMenuAdapter;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);


        ((NavigationActivity)getActivity()).setBack(false);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        try {

            menuDataArrayList = new ArrayList<>();
            list_recycler = (RecyclerView) rootView.findViewById(R.id.list_recycler);
            home_viewPager = (HomeCustomViewPager) rootView.findViewById(R.id.home_viewPager);
            view_pager_indicator = (ViewPagerIndicator) rootView.findViewById(R.id.view_pager_indicator);
            // The download runs off the main thread; the views are bound first so that
            // onPostExecute can fill them.
            new loadData().execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pager goes with the view, so its timer stops too; a new view loads and starts its own.
        if (homeswipeTimer != null) {
            homeswipeTimer.cancel();
        }
    }

    /**
     * Fetches the news XML in the background and turns each item element into a HomeMenuData, then
     * on the main thread builds the list and the pager from the result.
     */
    public class loadData extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Any exception while fetching or parsing is printed and swallowed, and items added
            // before it stay in the list, so onPostExecute still runs with a partial or empty
            // feed.
            try {
                menuDataArrayList = new ArrayList<>();
                XMLParser parser = new XMLParser();
                String xml = parser.getXmlFromUrl(URL); // getting XML from URL
                Document doc = parser.getDomElement(xml); // getting DOM element

                NodeList nl = doc.getElementsByTagName(KEY_ITEM);

                // Read each news item's fields
                for (int i = 0; i < nl.getLength(); i++) {


                    Element e = (Element) nl.item(i);
                    String id = parser.getValue(e, "id");
                    String guid = parser.getValue(e, "guid");
                    String title = parser.getValue(e, "title");
                    String link = parser.getValue(e, "link");
                    String pubDate = parser.getValue(e, "pubDate");
                    String description = parser.getValue(e, "description");

                    // Only the first content element inside each item is read.
                    NodeList title_de = e.getElementsByTagName("content");
                    Element line1 = (Element) title_de.item(0);
                    String content = XMLParser.getCharacterDataFromElement(line1);
                    String thumbnail = parser.getValue(e, "thumbnail");

                    menuDataArrayList.add(new HomeMenuData(id, guid, title, link, pubDate,
                            description, content, thumbnail));
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            list_recycler.setVisibility(View.VISIBLE);
            homeMenuAdapter = new HomeMenuAdapter(getActivity(), menuDataArrayList);
            // Horizontal and not reversed, so the strip scrolls sideways from the first item.
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            list_recycler.setLayoutManager(mLayoutManager);
            list_recycler.setItemAnimator(new DefaultItemAnimator());
            list_recycler.setAdapter(homeMenuAdapter);


            // With no items the pager is hidden and no new timer is started.
            if(menuDataArrayList.size()==0){
                home_viewPager.setVisibility(View.GONE);

            }
            else {
                home_viewPager.setVisibility(View.VISIBLE);
                adpater = new HomeImagePagerAdpater(getActivity(), menuDataArrayList);
                home_viewPager.setAdapter(adpater);
                view_pager_indicator.setupWithViewPager(home_viewPager);

                NUM_PAGES = adpater.getCount();
                final Handler handler = new Handler();
                // Runs on the main thread through handler, because the timer thread must not touch
                // the pager. The post-increment shows the old value, so with 3 pages the ticks
                // show 0, 1, 2; then currentPage equals 3, is reset to 0, and page 0 shows again.
                final Runnable Update = new Runnable() {
                    public void run() {
                        if (currentPage == NUM_PAGES) {
                            currentPage = 0;
                        }
                        home_viewPager.setCurrentItem(currentPage++, true);
                    }
                };

                // The first tick fires at once (delay 0) and then every 5000 ms. TimerTask runs on
                // the timer's own thread, so it only posts Update.
                homeswipeTimer = new Timer();
                homeswipeTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(Update);
                    }
                }, 0, 5000);
                super.onPostExecute(aVoid);
            }
        }
    }
}
