/*
 * Offers ticket links as five tappable rows. Each row has its own anonymous listener that opens
 * one of three fixed web addresses through openUrl. It also calls setBack(false) on the host
 * NavigationActivity.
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

import uk.co.garrono.Activity.NavigationActivity;
import uk.co.garrono.R;

public class TicketFragment extends Fragment {
    /**
     * Rows found in onCreateView, each given its own listener there.
     */
    LinearLayout linear_buy, linear_news, linear_faq, linear_price, linear_date;

    /**
     * The buy, news and date rows all open this address; faq and price each use their own field.
     */
    String ticket_url = "http://m.club.example/tickets/";
    String ticket_faq = "https://i.club.example/hc/en-us/categories/200899061-Ticketing";
    String ticket_price = "http://m.club.example/tickets/ticket-prices/";

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ticket, container, false);

        ((NavigationActivity)getActivity()).setBack(false);
        linear_buy = (LinearLayout) rootView.findViewById(R.id.linear_buy);
        linear_news = (LinearLayout) rootView.findViewById(R.id.linear_news);
        linear_faq = (LinearLayout) rootView.findViewById(R.id.linear_faq);
        linear_price = (LinearLayout) rootView.findViewById(R.id.linear_price);
        linear_date = (LinearLayout) rootView.findViewById(R.id.linear_date);


        // Each listener reads its URL field when tapped, not when registered, so changing the
        // field before a tap changes where that row goes.
        linear_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(ticket_url);
            }
        });
        linear_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(ticket_price);
            }
        });
        linear_faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(ticket_faq);
            }
        });
        linear_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(ticket_url);
            }
        });
        linear_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(ticket_url);
            }
        });

        return rootView;
    }

    /**
     * Sends the address to whichever app handles ACTION_VIEW; startActivity throws
     * ActivityNotFoundException when no app can.
     */
    private void openUrl(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        startActivity(browserIntent);
    }

}
