/*
 * Shows stadium topics as tappable rows, each opening a web page from MyUrl; MoreFragment's
 * stadium row selects it through GlobalData. Unlike the other screens here, it passes true to the
 * host activity's setBack. initView finds each row and its label and registers this fragment as
 * the click listener. onClick then picks the URL by comparing the tapped view with the stored
 * rows.
 */
package uk.co.garrono.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.garrono.Activity.NavigationActivity;
import uk.co.garrono.R;
import uk.co.garrono.Util.MyUrl;

public class StadiumDetailFragment extends Fragment implements View.OnClickListener {



    private TextView txtStadiumSeating, txtDirectors, txtStadiumTours, txtNewStadiumPlays, txtHistory, txtVirtualTour, txtsSafetyLane, txtDisabledFacilities;
    /**
     * Rows compared by reference in onClick; each maps to one MyUrl constant.
     */
    private LinearLayout linearStadiumSeating, linearDirectors, linearStadiumTours, linearNewStadiumPlays, linearHistory, linearVirtualTour, linearSafetyLane, linearDisabledFacilities;


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_satdium_detail, container, false);
        initView(rootView);
        return rootView;
    }

    /**
     * Identity comparison means only the stored row instances match; for example, a tap on
     * linearDirectors opens MyUrl.directions.
     */
    @Override
    public void onClick(View v) {
        if (v == linearStadiumSeating) {
            openUrl(MyUrl.stadiumSeating);
        } else if (v == linearDirectors) {
            openUrl(MyUrl.directions);
        } else if (v == linearDisabledFacilities) {
            openUrl(MyUrl.disabledFacelity);

        } else if (v == linearHistory) {
            openUrl(MyUrl.historys);
        } else if (v == linearNewStadiumPlays) {
            openUrl(MyUrl.stadiumPlans);
        } else if (v == linearSafetyLane) {
            openUrl(MyUrl.saftylane);

        } else if (v == linearStadiumTours) {
            openUrl(MyUrl.stadiumTours);
        } else if (v == linearVirtualTour) {

        }
    }

    /**
     * Passes true to setBack where the top-level screens pass false. The cast assumes the host is
     * NavigationActivity.
     */
    private void initView(View rootView) {
        ((NavigationActivity)getActivity()).setBack(true);
        linearStadiumSeating = (LinearLayout) rootView.findViewById(R.id.linearStadiumSeating);
        txtStadiumSeating = (TextView) rootView.findViewById(R.id.txtStadiumSeating);

        linearDirectors = (LinearLayout) rootView.findViewById(R.id.linearDirectors);
        txtDirectors = (TextView) rootView.findViewById(R.id.txtDirectors);

        linearStadiumTours = (LinearLayout) rootView.findViewById(R.id.linearStadiumTours);
        txtStadiumTours = (TextView) rootView.findViewById(R.id.txtStadiumTours);

        linearNewStadiumPlays = (LinearLayout) rootView.findViewById(R.id.linearNewStadiumPlays);
        txtNewStadiumPlays = (TextView) rootView.findViewById(R.id.txtNewStadiumPlays);

        linearHistory = (LinearLayout) rootView.findViewById(R.id.linearHistory);
        txtHistory = (TextView) rootView.findViewById(R.id.txtHistory);
        linearVirtualTour = (LinearLayout) rootView.findViewById(R.id.linearVirtualTour);
        txtVirtualTour = (TextView) rootView.findViewById(R.id.txtVirtualTour);
        linearSafetyLane = (LinearLayout) rootView.findViewById(R.id.linearSafetyLane);
        txtsSafetyLane = (TextView) rootView.findViewById(R.id.txtsSafetyLane);
        linearDisabledFacilities = (LinearLayout) rootView.findViewById(R.id.linearDisabledFacilities);
        txtDisabledFacilities = (TextView) rootView.findViewById(R.id.txtDisabledFacilities);
        linearStadiumSeating.setOnClickListener(this);
        linearDirectors.setOnClickListener(this);
        linearStadiumTours.setOnClickListener(this);
        linearNewStadiumPlays.setOnClickListener(this);
        linearHistory.setOnClickListener(this);
        linearVirtualTour.setOnClickListener(this);
        linearSafetyLane.setOnClickListener(this);
        linearDisabledFacilities.setOnClickListener(this);
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for it; startActivity throws
     * ActivityNotFoundException when no app can.
     */
    private void openUrl(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        startActivity(browserIntent);
    }

}
