/*
 * Supplies the pages of Home's image pager from the first four feed items at most. Each page
 * inflates its own layout, shows the item's title and its publication time made relative by
 * GlobalData.getTimeAgoData, and loads the thumbnail with Glide, swapping the progress bar for the
 * image when loading ends. Tapping a page with a thumbnail hands its item to
 * NavigationActivity.openDetail, so the context passed in must be that activity: it is cast to
 * Activity for inflation and to NavigationActivity on tap.
 */
package uk.co.garrono.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import uk.co.garrono.Activity.NavigationActivity;
import uk.co.garrono.Bean.HomeMenuData;
import uk.co.garrono.R;
import uk.co.garrono.Util.GlobalData;

public class HomeImagePagerAdpater extends PagerAdapter {
    /**
     * These view fields are rewritten by every instantiateItem call and so refer only to the most
     * recently built page.
     */
    public ImageView imageView;
    Context context;
    List<HomeMenuData> arrayList;
    TextView txt_time, txt_title;
    ProgressBar progressBar1;
    LinearLayout mainLayout;

    public HomeImagePagerAdpater(Context context, ArrayList<HomeMenuData> arrayList) {
        this.context = context;
        // The pager shows at most four items: 10 items give 4 pages, 2 give 2, and an empty list
        // gives none. subList returns a view over the passed list rather than a copy.
        this.arrayList = arrayList.subList(0, Math.min(4, arrayList.size()));
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View viewItem = ((Activity) context).getLayoutInflater().inflate(R.layout.homepager_adapter, container, false);
        final HomeMenuData imgObj = arrayList.get(position);

        imageView = (ImageView) viewItem.findViewById(R.id.img_instagram);
        progressBar1 = (ProgressBar) viewItem.findViewById(R.id.progressBar1);
        txt_title = (TextView) viewItem.findViewById(R.id.txt_title);
        txt_time = (TextView) viewItem.findViewById(R.id.txt_time);
        mainLayout = (LinearLayout) viewItem.findViewById(R.id.mainLayout);

        txt_title.setText(imgObj.getTitle());
        txt_time.setText(GlobalData.getTimeAgoData(imgObj.getPubDate()));

        // An empty thumbnail leaves only the time visible and sets no click listener, so that page
        // cannot open a detail.
        if (imgObj.getThumbnail().equalsIgnoreCase(""))
        {
            progressBar1.setVisibility(View.GONE);
            imageView.setVisibility (View.GONE);
            txt_title.setVisibility(View.GONE);
        }
        else {
            txt_title.setVisibility(View.VISIBLE);
            // keep this page's views; the fields are overwritten when other pages are created
            final ImageView itemImage = imageView;
            final ProgressBar itemProgress = progressBar1;
            // Both listener methods return false, so Glide still applies its normal handling after
            // the spinner is hidden; on failure the image view is hidden too, leaving title and
            // time.
            Glide.with(context)
                    .load(imgObj.getThumbnail())
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            itemProgress.setVisibility(View.GONE);
                            itemImage.setVisibility (View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            itemProgress.setVisibility(View.GONE);
                            itemImage.setVisibility (View.VISIBLE);
                            return false;
                        }
                    })
                    .centerCrop().fitCenter()
                    .into(imageView);

            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((NavigationActivity) context).openDetail(imgObj);
                }
            });
        }
        // The inflated view is both added to the pager and returned as the page key, which is why
        // isViewFromObject compares by identity and destroyItem casts the key back to a View.
        container.addView(viewItem);
        return viewItem;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
