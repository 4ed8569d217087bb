/*
 * Shows the latest news as a vertical list. onCreateView binds the RecyclerView and starts
 * loadData, whose background step downloads the XML feed and parses each item element into a
 * HomeMenuData. onPostExecute then gives the resulting list to NewsListAdapter on the main thread.
 * It reads the same feed, field for field, as HomeFragment.
 */
package uk.co.garrono.Fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import uk.co.garrono.Activity.NavigationActivity;
import uk.co.garrono.Adapter.NewsListAdapter;
import uk.co.garrono.Bean.HomeMenuData;
import uk.co.garrono.Bean.XMLParser;
import uk.co.garrono.R;

public class NewsFragment extends Fragment {
    /**
     * Written by doInBackground, which replaces it with a new list, and read by onPostExecute
     * after the background step has finished.
     */
    ArrayList<HomeMenuData> menuDataArrayList;
    static final String KEY_ITEM = "item"; // parent node
    static final String URL = "http://m.club.example/application/iphone/latestnews.xml?langId=2057";

    RecyclerView list_recycler;
    NewsListAdapter adpater;


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);

        ((NavigationActivity)getActivity()).setBack(false);
        list_recycler = (RecyclerView) rootView.findViewById(R.id.list_recycler);

        list_recycler= (RecyclerView) rootView.findViewById(R.id.list_recycler);
        menuDataArrayList = new ArrayList<>();
        new loadData().execute();
        return rootView;
    }

    /**
     * Network and parsing run in doInBackground off the main thread; only onPostExecute touches
     * views.
     */
    public class loadData extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Any exception while fetching or parsing is printed and swallowed. Items parsed
            // before it remain, so the list may be partial or empty, but onPostExecute still runs
            // and shows it.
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

                    // Only the first content child of each item is read; any others are ignored.
                    NodeList title_de = e.getElementsByTagName("content");
                    Element line1 = (Element) title_de.item(0);
                    String content = XMLParser.getCharacterDataFromElement(line1);
                    String thumbnail = parser.getValue(e, "thumbnail");

                    menuDataArrayList.add(new HomeMenuData(id, guid, title, link, pubDate, description, content, thumbnail));
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            list_recycler.setVisibility(View.VISIBLE);
            adpater = new NewsListAdapter(getActivity(), menuDataArrayList);
            // This constructor gives a vertical list that runs top to bottom.
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            list_recycler.setLayoutManager(mLayoutManager);
            list_recycler.setItemAnimator(new DefaultItemAnimator());
            list_recycler.setAdapter(adpater);
        }
    }


}
