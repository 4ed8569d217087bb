package uk.co.garrono.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import uk.co.garrono.Activity.NavigationActivity;
import uk.co.garrono.R;

/**
 * One news item: its image, title and content, from the "img", "title" and "desc" arguments.
 */
public class HomeDetail_Fragment extends Fragment {
    ImageView img_detail;
    TextView txt_title, txt_desc;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_detail, container, false);

        ((NavigationActivity)getActivity()).setBack(true);
        img_detail = (ImageView) rootView.findViewById(R.id.img_detail);
        txt_title = (TextView) rootView.findViewById(R.id.txt_title);
        txt_desc = (TextView) rootView.findViewById(R.id.txt_desc);

        Bundle bundle = getArguments();
        txt_title.setText(bundle.getString("title"));
        // The content is HTML; it is shown as styled text.
        txt_desc.setText(Html.fromHtml(bundle.getString("desc")));
        Glide.with(getActivity())
                .load(bundle.getString("img"))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fitCenter()
                .into(img_detail);

        return rootView;
    }
}
