package uk.co.garrono.Adapter;

import android.content.Context;

import java.util.ArrayList;

import uk.co.garrono.Bean.HomeMenuData;
import uk.co.garrono.R;

/**
 * The News tab's vertical list of the feed items: Home's list rows in the News row layout; a tap
 * opens the item's detail.
 */
public class NewsListAdapter extends HomeMenuAdapter {

    public NewsListAdapter(Context context, ArrayList<HomeMenuData> arrayList) {
        super(context, arrayList, R.layout.newslist_adapter);
    }
}
