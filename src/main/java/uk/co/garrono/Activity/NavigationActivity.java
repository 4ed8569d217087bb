/*
 * Hosts the app's screens in one container and drives navigation between them with a hand-kept
 * history rather than the fragment manager's own back stack. Each move records the current screen
 * id from GlobalData.CURRENT_FRAG on GlobalData.Fragment_Stack, sets the new id, and loadFragment
 * builds a fresh fragment for that id; going back pops the stack and rebuilds. Both values are
 * static, so they are shared with any other code that reads GlobalData. On creation it also starts
 * push-notification setup, which chains through cached preferences or background tasks: GCM token,
 * then SNS endpoint, then topic subscription and a CoLocator alias.
 */
package uk.co.garrono.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import net.pelvevik.androidcolocator.CoLocator;

import uk.co.garrono.Bean.HomeMenuData;
import uk.co.garrono.Fragment.HomeDetail_Fragment;
import uk.co.garrono.Fragment.HomeFragment;
import uk.co.garrono.Fragment.MoreFragment;
import uk.co.garrono.Fragment.NewsFragment;
import uk.co.garrono.Fragment.SocialFragment;
import uk.co.garrono.Fragment.StadiumDetailFragment;
import uk.co.garrono.Fragment.TicketFragment;
import uk.co.garrono.R;
import uk.co.garrono.Util.BottomNavigationViewHelper;
import uk.co.garrono.Util.GlobalData;
import uk.co.garrono.aws.AWSCreateEndpointTask;
import uk.co.garrono.aws.AWSListeners;
import uk.co.garrono.aws.AWSManager;
import uk.co.garrono.aws.AWSSNSSubscribe;
import uk.co.garrono.aws.GCMRegisterTask;

/**
 * Implementing AWSListeners lets this activity be handed to GCMRegisterTask and
 * AWSCreateEndpointTask as their listener, matching onGCMTokenObtained and onAWSEndpointCreated
 * below.
 */
public class NavigationActivity extends AppCompatActivity implements AWSListeners{
    FrameLayout main_container;
    ImageView img_drawerBack;
    TextView txt_back;
    LinearLayout linear_back;

    /**
     * Reassigned by every loadFragment call, so it only ever holds the transaction most recently
     * begun.
     */
    FragmentTransaction transaction;

    /**
     * Home is the only item that does not push the current screen, so choosing it drops that
     * screen from the history: on News with stack [Home], choosing Home leaves [Home], and back
     * from Home then shows Home again before a second back finishes the activity.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.Home:
                    GlobalData.CURRENT_FRAG = GlobalData.HOME_FRAGMENT;
                    loadFragment();
                    return true;
                case R.id.News:
                    GlobalData.Fragment_Stack.push(GlobalData.CURRENT_FRAG);
                    GlobalData.CURRENT_FRAG = GlobalData.News_Fragment;
                    loadFragment();
                    return true;
                case R.id.Ticket:
                    GlobalData.Fragment_Stack.push(GlobalData.CURRENT_FRAG);
                    GlobalData.CURRENT_FRAG = GlobalData.TicketFragment;
                    loadFragment();
                    return true;
                case R.id.Social:
                    GlobalData.Fragment_Stack.push(GlobalData.CURRENT_FRAG);
                    GlobalData.CURRENT_FRAG = GlobalData.SocialFragment;
                    loadFragment();
                    return true;
                case R.id.More:
                    GlobalData.Fragment_Stack.push(GlobalData.CURRENT_FRAG);
                    GlobalData.CURRENT_FRAG = GlobalData.MoreFragment;
                    loadFragment();
                    return true;
            }
            // Ids not matched above still report the item as handled, so the bar marks it selected
            // without changing the screen.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        // The activity's own header, linear_back with the chevron and txt_back, takes the place of
        // the action bar, which is hidden.
        getSupportActionBar().hide();
        getSupportActionBar().setTitle("");
        // Runs before the views are looked up; the chain it starts touches only preferences,
        // background tasks and CoLocator, never these views.
        setupSNS();
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        main_container = (FrameLayout) findViewById(R.id.main_container);
        img_drawerBack = (ImageView) findViewById(R.id.img_drawerBack);
        txt_back = (TextView) findViewById(R.id.txt_back);
        linear_back = (LinearLayout) findViewById(R.id.linear_back);

        // The header back button shares handleBackStack with the system back key, so both follow
        // the same history.
        linear_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackStack();
                Log.d("Rowan CURRFRAGMENT", GlobalData.CURRENT_FRAG + "");
            }
        });

        BottomNavigationViewHelper.disableShiftMode(navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Only the current id is reset; Fragment_Stack is static and is not cleared here, so
        // entries left by an earlier instance in the same process stay below Home.
        GlobalData.CURRENT_FRAG = GlobalData.HOME_FRAGMENT;
        loadFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the CoLocator instance that onAWSEndpointCreated gave the endpoint alias to.
        CoLocator.instance().destroy();
    }

    /**
     * Commits a replace of main_container with a new fragment for CURRENT_FRAG and adds it to the
     * fragment manager's back stack. An id with no case here, such as HomeDetailFragment, begins a
     * transaction that is never committed, so the screen stays as it was; detail screens go
     * through loadFragment(Bundle) instead.
     */
    public void loadFragment() {
        transaction = getSupportFragmentManager().beginTransaction();
        switch (GlobalData.CURRENT_FRAG){
            case GlobalData.HOME_FRAGMENT:
                transaction.replace(R.id.main_container,new HomeFragment ());
                transaction.addToBackStack("Home Fragment");
                transaction.commit();
                break;
            case GlobalData.News_Fragment:
                transaction.replace(R.id.main_container,new NewsFragment ());
                transaction.addToBackStack("NewsFragment");
                transaction.commit();
                break;
            case GlobalData.TicketFragment:
                transaction.replace(R.id.main_container,new TicketFragment ());
                transaction.addToBackStack("TicketFragment");
                transaction.commit();
                break;
            case GlobalData.SocialFragment:
                transaction.replace(R.id.main_container,new SocialFragment ());
                transaction.addToBackStack("SocialFragment");
                transaction.commit();
                break;
            case GlobalData.MoreFragment:
                transaction.replace(R.id.main_container,new MoreFragment ());
                transaction.addToBackStack("MoreFragment");
                transaction.commit();
                break;

            case GlobalData.StadiumDetailFragment:
                transaction.replace(R.id.main_container,new StadiumDetailFragment ());
                transaction.addToBackStack("StadiumDetailFragment");
                transaction.commit();
                break;
        }
    }

    /**
     * Variant for screens that need arguments; only HomeDetailFragment is handled, receiving the
     * bundle as its arguments, and any other id leaves the screen unchanged.
     */
    public void loadFragment(Bundle bundle) {
        transaction = getSupportFragmentManager().beginTransaction();
        switch (GlobalData.CURRENT_FRAG){
            case GlobalData.HomeDetailFragment:
                HomeDetail_Fragment homeFragment = new HomeDetail_Fragment();
                homeFragment.setArguments(bundle);
                transaction.replace(R.id.main_container,homeFragment);
                transaction.addToBackStack("HomeDetail Fragment");
                transaction.commit();
                break;

        }
    }

    /**
     * Opens a feed item's detail (6) from Home's pager and lists: the current screen is pushed,
     * and "img", "title" and "desc" are the keys the detail fragment receives as arguments.
     */
    public void openDetail(HomeMenuData item) {
        GlobalData.Fragment_Stack.push(GlobalData.CURRENT_FRAG);
        GlobalData.CURRENT_FRAG = GlobalData.HomeDetailFragment;
        Bundle bundle = new Bundle();
        bundle.putString("img", item.getThumbnail());
        bundle.putString("title", item.getTitle());
        bundle.putString("desc", item.getContent());
        loadFragment(bundle);
    }

    @Override
    public void onBackPressed() {
        handleBackStack();
    }

    /**
     * Both the header back button and the system back key end up here: the screen on top of the
     * stack is shown again, and with nothing to return to the activity finishes. A detail (6)
     * cannot be rebuilt without its item's bundle, so it is passed over.
     */
    private void handleBackStack() {
        // Example: from Home open a detail, giving stack [Home]; choose News, giving [Home,
        // detail]; back pops the detail entry here, then pops Home and shows it.
        while (!GlobalData.Fragment_Stack.isEmpty() && GlobalData.Fragment_Stack.peek() == GlobalData.HomeDetailFragment) {
            GlobalData.Fragment_Stack.pop();
        }
        if (GlobalData.Fragment_Stack.isEmpty()) {
            finish();
        } else {
            GlobalData.CURRENT_FRAG = GlobalData.Fragment_Stack.pop();
            loadFragment();
        }
    }

    /**
     * The chevron drawable is rebuilt from the vector resource on every enabling call. INVISIBLE
     * rather than GONE keeps the header's space, so the layout does not shift when the button is
     * hidden.
     */
    public void setBack(boolean isEnabled){
        if(isEnabled){
            linear_back.setVisibility(View.VISIBLE);

            VectorDrawableCompat drawableCompat = VectorDrawableCompat.create(getResources(),
                    R.drawable.ic_chevron_left_black_24dp,
                    getTheme());

            img_drawerBack.setImageDrawable(drawableCompat);
        }
        else {
            linear_back.setVisibility(View.INVISIBLE);
        }
    }

    //-------------------- AWSSNS Subscription---------------------//
    private void setupSNS() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Each step reuses a value cached in default shared preferences when present: a missing or
        // empty token starts GCMRegisterTask with this activity as listener, while a cached token
        // goes straight on to onGCMTokenObtained.
        String gcmToken = sp.getString(getString(R.string.gcm_pref_token), null);
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());

        // check if GCM token is available
        if (TextUtils.isEmpty(gcmToken)) {
            new GCMRegisterTask(this, gcm).execute();
        }
        else {
            onGCMTokenObtained(gcmToken);
        }
    }

    @Override
    public void onAWSEndpointCreated(String endpointArn) {
        Log.d("AmazonSNS", "EndpointArn received : " + endpointArn);
        String topicARN = AWSManager.topicArn;
        // When the token and ARN are both cached, this runs on every onCreate, so the topic
        // subscription is requested again each time; the endpoint ARN also becomes the CoLocator
        // alias "snsEndpoint".
        new AWSSNSSubscribe(getApplicationContext()).execute(topicARN, endpointArn);
        CoLocator.instance().setAlias("snsEndpoint", endpointArn);
    }

    @Override
    public void onGCMTokenObtained(String token) {
        Log.d("AmazonSNS", "GCM token obtained : " + token);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String endpointArn = sp.getString(getString(R.string.endpoint_arn), null);

        // Nothing in this method stores the token or the ARN; a missing or empty endpoint ARN
        // starts AWSCreateEndpointTask with the application ARN, the token and the device's
        // ANDROID_ID, in that argument order.
        if (TextUtils.isEmpty(endpointArn)) {
            String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            String applicationARN = AWSManager.applicationArn;
            new AWSCreateEndpointTask(this).execute(applicationARN, token, android_id);
        }
        else {
            onAWSEndpointCreated(endpointArn);
        }
    }
}
