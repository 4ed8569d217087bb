package uk.co.garrono.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import uk.co.garrono.Activity.NavigationActivity;
import uk.co.garrono.R;

/**
 * Social menu; each row opens one of the club's social channels.
 */
public class SocialFragment extends Fragment {
    LinearLayout linear_twitter, linear_facebook, linear_instagram, linear_youtube;

    String twitter_url = "http://m.club.example/social/twitter/";
    String facebook_url = "http://m.club.example/social/facebook/";
    String instagram_url = "http://m.club.example/social/instagram/";
    String youtube_url = "http://m.club.example/social/youtube/";

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_social, container, false);

        ((NavigationActivity)getActivity()).setBack(false);
        linear_twitter = (LinearLayout) rootView.findViewById(R.id.linear_twitter);
        linear_facebook = (LinearLayout) rootView.findViewById(R.id.linear_facebook);
        linear_instagram = (LinearLayout) rootView.findViewById(R.id.linear_instagram);
        linear_youtube = (LinearLayout) rootView.findViewById(R.id.linear_youtube);

        linear_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(twitter_url);
            }
        });
        linear_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(facebook_url);
            }
        });
        linear_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(instagram_url);
            }
        });
        linear_youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(youtube_url);
            }
        });

        return rootView;
    }

    private void openUrl(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        startActivity(browserIntent);
    }

}
