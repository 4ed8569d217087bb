/*
 * Lists extra club links as a column of tappable rows, each a LinearLayout whose clicks all go to
 * this fragment's onClick. onClick matches the tapped view by identity against the row fields. It
 * then opens a web page from MyUrl, starts an email to support, or switches the activity to the
 * stadium screen through GlobalData's fragment stack. initView must run before any click, because
 * it assigns the fields that onClick compares against.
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
import uk.co.garrono.Util.GlobalData;
import uk.co.garrono.Util.MyUrl;

public class MoreFragment extends Fragment implements View.OnClickListener {

    private TextView txtSupport, txtLegal, txtMediaWatch, txtShop, txtSpursTV, txtPremierTable, txtHospitality, txtPlayerStats, txtStadium, txtTravelNews, txtTeamProfiles, txtMatchCentre, txtMatchesTV;
    /**
     * Row containers; each is registered with this fragment as its click listener and is compared
     * by reference in onClick.
     */
    private LinearLayout linearSupport, linearLegal, linearMediaWatch, linearShop, linearSpursTV,linearPremierTable,linearHospitality,linearPlayerStats,linearStadium,linearTravelNews,linearTeamProfiles,linearMatchCentre,linearMatchesTV;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_more, container, false);
        initView(rootView);
        return rootView;
    }

    /**
     * Calls setBack(false) through a cast that assumes the host is NavigationActivity, since any
     * other host throws ClassCastException. It then finds every label and row and registers the
     * rows.
     */
    private void initView(View view) {
        ((NavigationActivity)getActivity()).setBack(false);
        txtSupport = (TextView) view.findViewById(R.id.txtSupport);
        txtLegal = (TextView) view.findViewById(R.id.txtLegal);
        txtMediaWatch = (TextView) view.findViewById(R.id.txtMediaWatch);
        txtShop = (TextView) view.findViewById(R.id.txtShop);
        txtSpursTV = (TextView) view.findViewById(R.id.txtSpursTV);
        txtPremierTable = (TextView) view.findViewById(R.id.txtPremierTable);
        txtHospitality = (TextView) view.findViewById(R.id.txtHospitality);
        txtPlayerStats = (TextView) view.findViewById(R.id.txtPlayerStats);
        txtStadium = (TextView) view.findViewById(R.id.txtStadium);
        txtTravelNews = (TextView) view.findViewById(R.id.txtTravelNews);
        txtTeamProfiles = (TextView) view.findViewById(R.id.txtTeamProfiles);
        txtMatchCentre = (TextView) view.findViewById(R.id.txtMatchCentre);
        txtMatchesTV = (TextView) view.findViewById(R.id.txtMatchesTV);


        linearSupport = (LinearLayout) view.findViewById(R.id.linearSupport);
        linearLegal = (LinearLayout) view.findViewById(R.id.linearLegal);
        linearMediaWatch = (LinearLayout) view.findViewById(R.id.linearMediaWatch);
        linearShop = (LinearLayout) view.findViewById(R.id.linearShop);
        linearSpursTV = (LinearLayout) view.findViewById(R.id.linearSpursTV);
        linearPremierTable = (LinearLayout) view.findViewById(R.id.linearPremierTable);
        linearHospitality = (LinearLayout) view.findViewById(R.id.linearHospitality);
        linearPlayerStats = (LinearLayout) view.findViewById(R.id.linearPlayerStats);
        linearStadium = (LinearLayout) view.findViewById(R.id.linearStadium);
        linearTravelNews = (LinearLayout) view.findViewById(R.id.linearTravelNews);
        linearTeamProfiles = (LinearLayout) view.findViewById(R.id.linearTeamProfiles);
        linearMatchCentre = (LinearLayout) view.findViewById(R.id.linearMatchCentre);
        linearMatchesTV = (LinearLayout) view.findViewById(R.id.linearMatchesTV);


        linearSupport.setOnClickListener(this);
        linearLegal.setOnClickListener(this);
        linearMediaWatch.setOnClickListener(this);
        linearShop.setOnClickListener(this);
        linearSpursTV.setOnClickListener(this);
        linearPremierTable.setOnClickListener(this);
        linearHospitality.setOnClickListener(this);
        linearPlayerStats.setOnClickListener(this);
        linearStadium.setOnClickListener(this);
        linearTravelNews.setOnClickListener(this);
        linearTeamProfiles.setOnClickListener(this);
        linearMatchCentre.setOnClickListener(this);
        linearMatchesTV.setOnClickListener(this);

    }

    /**
     * Compares by reference, so a view matches only if it is the exact instance stored in a field;
     * a view that matches no branch is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == linearSupport) {
            openMail();
        } else if (v == linearLegal) {
            openUrl(MyUrl.Legal);
        } else if (v == linearMediaWatch) {
            openUrl(MyUrl.Media_watch);
        } else if (v == linearShop) {
            openUrl(MyUrl.Shop);

        } else if (v == linearSpursTV) {
            openUrl(MyUrl.SpursTv);
        } else if (v == linearHospitality) {
            openUrl(MyUrl.Hospitality);
        } else if (v == linearTravelNews) {
            openUrl(MyUrl.TravelNews);

        } else if (v == linearTeamProfiles) {
            openUrl(MyUrl.TeamProfile);
        } else if (v == linearMatchCentre) {
            openUrl(MyUrl.MatchCenter);
        } else if (v == linearMatchesTV) {
            openUrl(MyUrl.MatchesTV);
        } else if (v == linearStadium) {
            // The current fragment is pushed before CURRENT_FRAG is overwritten, so the stack
            // keeps the screen being left. Swapping these two lines would push the stadium screen
            // instead. loadFragment is called only after both are set.
            GlobalData.Fragment_Stack.push(GlobalData.CURRENT_FRAG);
            GlobalData.CURRENT_FRAG = GlobalData.StadiumDetailFragment;
            ((NavigationActivity)getActivity()).loadFragment();
        }

    }



    /**
     * Opens the address in whatever app handles ACTION_VIEW for it. If no app can, startActivity
     * throws ActivityNotFoundException, which is caught and printed, so the tap does nothing.
     */
    private void openUrl(String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ACTION_SENDTO with a mailto URI matches only mail apps. The subject and body extras prefill
     * the draft, and createChooser asks the user to pick an app every time.
     */
    private void openMail() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "support@vendor.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Body");
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }
}
