/*
 * Hosts the app's bottom-tab shell, where a RadioGroup picks a page index and the
 * FragmentStatePagerAdapter in fragments is driven by hand (instantiateItem, setPrimaryItem,
 * finishUpdate) to show that page inside mMainContent, without any ViewPager. The home tab maps to
 * page 0 or page 5 depending on mLayoutMode, while the camera tab opens the publish screen instead
 * of a page. Two broadcast receivers, registered in onCreate and released in onDestroy, react to
 * connectivity changes (badge refresh, network type, silent re-login from stored credentials) and
 * to publish progress (a floating status overlay). A Timer re-arms the throttled badge request
 * that onStart makes, and the badge count comes back through onSuccessReply.
 */
package com.welmelin.welmelin.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.tortemex.sdk.action.ActionCommon;
import com.tortemex.sdk.action.IFNetworkErrorHinter;
import com.tortemex.sdk.manager.IFNetworkManager;
import com.tortemex.sdk.util.MULog;
import com.tortemex.sdk.widget.MU_Toast;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.ActGuide;
import com.welmelin.welmelin.MUSoftApplication;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.detail.ActDetailWithFragment;
import com.welmelin.welmelin.activity.game.ActGameDetail;
import com.welmelin.welmelin.activity.me.ActMePersoninfo;
import com.welmelin.welmelin.activity.publish.ActPublishNew;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.fragment.ExploreFragment;
import com.welmelin.welmelin.fragment.GameFragment;
import com.welmelin.welmelin.fragment.HomeGridFragment;
import com.welmelin.welmelin.fragment.HomeMapFragment;
import com.welmelin.welmelin.fragment.ProfileFragment;
import com.welmelin.welmelin.model.ActivityBadge;
import com.welmelin.welmelin.model.Login;
import com.welmelin.welmelin.util.GetFocus4Edit;
import com.welmelin.welmelin.util.UtilJump;
import com.welmelin.welmelin.widget.BadgeView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActBase {

    private RadioGroup mMainRadioGroup;
    private RadioButton mMainHomeRb;
    private FrameLayout mMainContent;
    /**
     * Held weakly and filled by the adapter's getItem so that the same home map instance can be
     * handed out through getHomeMapFragment.
     */
    private WeakReference<HomeMapFragment> mHomeMapFragment;
    private WeakReference<HomeGridFragment> mHomeGridFragment;
    /**
     * 0 selects the map home page (adapter page 0); any other value selects the grid home page
     * (adapter page 5). It is read whenever the home tab is checked.
     */
    private int mLayoutMode = 0;
    /**
     * Adapter page index of the page last shown (0, 1, 3, 4 or 5), not the RadioGroup child
     * position. onBackPressed and the camera branch read it.
     */
    private int mCheckedIndex = 0;
    private ConnectionChangeReceiver connectionReceiver = null;
    private PublishReceiver publishReceiver;
    private WindowManager mWindowManager = null;
    private RelativeLayout mFloatView = null;
    /**
     * Time of the back press that showed the exit toast; 0 until the first press.
     */
    private long mExitTime = 0;
    private Toast mToast = null;
    private BadgeView badgeView = null;
    /**
     * Last badge count received or set, returned by getBadgeValue.
     */
    private int badgeNumber = 0;
    /**
     * Timer and task are created in initTimer and cancelled in onDestroy. The task runs on the
     * Timer's own thread and only touches cntDown and canReadBadge.
     */
    private Timer periodTimer;
    private TimerTask periodTask;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        // Both receivers are registered before the layout is inflated. Neither one reads a view on
        // the connectivity path, but the publish path does read views, so its broadcasts are only
        // handled after setContentView has run.
        super.onCreate( savedInstanceState );
        IFsetShowWaitingDialog( false );
        registerConnectionReceiver();
        setContentView( R.layout.layout_main_activity );
        initView();
        initData();
        initTimer();
        // Runs after the tabs are built, so any screen opened from a notification is stacked on
        // top of this activity rather than replacing it.
        jumpToOtherActivity();
    }
    /**
     * Routes a launch from a notification to a detail screen by the "notificationType" extra. The
     * extra values "PhotoDetail", "Profile" and "GameDetail" each copy their own extras across,
     * and any other or empty value leaves the user on the tabs.
     */
    private void jumpToOtherActivity() {
        String notificationType = getIntent().getStringExtra( "notificationType" );
        if( notificationType != null && !notificationType.isEmpty() ) {
            if( notificationType.equals( "PhotoDetail" ) ) {
                Intent intent = new Intent( this, ActDetailWithFragment.class );
                // The detail screen takes a list of ids plus a start index, so a single post is
                // wrapped as a one-element list shown at index 0.
                ArrayList<String> ids = new ArrayList<>();
                ids.add( getIntent().getStringExtra( "postId" ) );
                intent.putExtra( "ids", ids );
                intent.putExtra( "curIndex", 0 );
                startActivity( intent );
            } else if( notificationType.equals( "Profile" ) ) {
                Intent intent = new Intent( this, ActMePersoninfo.class );
                intent.putExtra( "userid", getIntent().getStringExtra( "userId" ) );
                intent.putExtra( "username", getIntent().getStringExtra( "userName" ) );
                startActivity( intent );
            } else if( notificationType.equals( "GameDetail" ) ) {
                Intent intent = new Intent( this, ActGameDetail.class );
                // A missing GameID extra is passed on as 0.
                intent.putExtra( "GameID", getIntent().getIntExtra( "GameID", 0 ) );
                intent.putExtra( "GameName", getIntent().getStringExtra( "GameName" ) );
                startActivity( intent );
            }
        }
    }

    // Re-enables the badge request every 9 ticks of the 10 second timer
    private void initTimer(){
        periodTimer = new Timer();
        periodTask = new TimerTask() {
            @Override
            public void run() {
                cntDown --;
                if( cntDown == 0 ) {
                    cntDown = 9;
                    canReadBadge = true;
                }
            }
        };
        // The first tick comes 1 s after scheduling and then every 10 s. Starting from 9, cntDown
        // reaches 0 on the ninth tick, at 1 + 8 × 10 = 81 s, and every 90 s after that, so a fresh
        // badge fetch becomes allowed at most that often.
        periodTimer.schedule( periodTask , 1000, 10000 );
    }

    protected void initData() {

    }

    protected void initView() {
        mMainContent = (FrameLayout) findViewById( R.id.mMainContent );
        mMainRadioGroup = (RadioGroup) findViewById( R.id.mMainRadioGroup );
        mMainHomeRb = (RadioButton) findViewById( R.id.mMainHomeRb );
        // Each check change turns the chosen tab into an adapter page index and then shows that
        // page. instantiateItem returns the page already held by the adapter or builds it through
        // getItem in a pending transaction, setPrimaryItem marks it current, and finishUpdate
        // commits the transaction, so all three calls are needed in this order.
        mMainRadioGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( RadioGroup group, int checkedId ) {
                int index = 0;
                switch( checkedId ) {
                    case R.id.mMainHomeRb:
                        // The home tab's page depends on the layout mode that setLayoutMode last
                        // stored.
                        if( mLayoutMode == 0 ) {
                            index = 0;
                        } else {
                            index = 5;
                        }
                        break;
                    case R.id.mMainGameRb:
                        index = 1;
                        break;
                    case R.id.mMainExploreRb:
                        index = 3;
                        break;
                    case R.id.mMainProfileRb:
                        index = 4;
                        break;
                    // Camera is a radio button but never becomes the shown tab. The publish flow
                    // starts, and the previous tab is re-checked, which fires this listener again
                    // for that tab.
                    case R.id.mMainCameraRb:
                        onCameraButtonClick();
                        // mCheckedIndex % 5 turns grid page 5 into 0, so either home layout
                        // re-checks child 0. For example, with mCheckedIndex 5 it re-checks child
                        // 0, and with 3 it re-checks child 3.
                        RadioButton tmpButton = (RadioButton) mMainRadioGroup.getChildAt(mCheckedIndex % 5);
                        tmpButton.setChecked(true);
                        return;
                }
                // The same container is used for every page, and position 0 is passed to
                // setPrimaryItem whatever the page, because only the fragment argument matters to
                // it here.
                Fragment fragment = (Fragment) fragments.instantiateItem( mMainContent, index );
                fragments.setPrimaryItem( mMainContent, 0, fragment );
                fragments.finishUpdate( mMainContent );
                mCheckedIndex = index;
            }
        } );
        Button mExploreButtonCover = (Button) findViewById( R.id.mExploreButtonCover );
        RadioButton mMainExploreRb = (RadioButton) this.findViewById( R.id.mMainExploreRb );
        // The badge is drawn over the cover button that sits on the explore tab, not on the radio
        // button itself.
        badgeView = new BadgeView( this, mExploreButtonCover );
        badgeView.setBadgeBackgroundColor( 0xffff0000 );
        badgeView.setTextColor( 0xffffffff );
        // Index 1 of getCompoundDrawables is the top drawable, so the badge lines up with the
        // right edge of the explore icon. For example, a right bound of 96 px with dp2px(7) = 21
        // px at density 3 gives a horizontal margin of 75 px.
        int right = mMainExploreRb.getCompoundDrawables()[1].getBounds().right;
        badgeView.setBadgeMargin( right - GetFocus4Edit.dp2px( this, 7 ), GetFocus4Edit.dp2px( this, 3 ) );
        badgeView.setBadgePosition( 2 );
        badgeView.setTextSize( TypedValue.COMPLEX_UNIT_SP, 10 );
        // Checking home here fires the listener, so page 0 or 5 is built and shown as the first
        // page.
        mMainHomeRb.toggle();
    }

    /**
     * cntDown is counted down by the timer task; canReadBadge starts true so the first onStart
     * fetches the badge at once.
     */
    private int cntDown = 9;
    private boolean canReadBadge = true;
    @Override
    protected void onStart() {
        super.onStart();
        // Returning to the activity only refetches the badge once the timer has re-armed the flag,
        // so quick back-and-forth visits send at most one request per period.
        if( canReadBadge ) {
            getBadgeNumber();
            canReadBadge = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterConnectionReceiver();
        // The overlay may still be attached if a publish was running; it is removed here so that
        // no window is left behind.
        if( mWindowManager != null && mFloatView != null ) {
            mWindowManager.removeView( mFloatView );
        }
        if( mWindowManager != null ) {
            mWindowManager = null;
        }
        if( mFloatView != null ) {
            mFloatView = null;
        }
        badgeView = null;
        periodTask.cancel();
        periodTimer.cancel();
        periodTask = null;
        periodTimer = null;
        // Cancels every pending request on the shared client, including the auto-login post and
        // the badge request, so no reply arrives for this activity after it is gone.
        IFNetworkManager.client.cancelAllRequests( true );
    }

    /**
     * Each receiver is nulled after unregistering, so a second call unregisters nothing.
     */
    private void unregisterConnectionReceiver() {
        if( connectionReceiver != null ) {
            unregisterReceiver( connectionReceiver );
            connectionReceiver = null;
        }
        if( publishReceiver != null ) {
            unregisterReceiver( publishReceiver );
            publishReceiver = null;
        }
    }

    private void registerConnectionReceiver() {
        IntentFilter filter = new IntentFilter();
        // Connectivity changes trigger a badge refresh and re-login; "SERVICE_PUBLISH" carries the
        // upload progress that PublishReceiver handles.
        filter.addAction( "android.net.conn.CONNECTIVITY_CHANGE" );
        connectionReceiver = new ConnectionChangeReceiver();
        registerReceiver( connectionReceiver, filter );
        filter = new IntentFilter();
        filter.addAction( "SERVICE_PUBLISH" );
        publishReceiver = new PublishReceiver();
        registerReceiver( publishReceiver, filter );
    }

    /**
     * When GPS is off the user is offered location settings first; declining still goes on to the
     * publish screen, so GPS only prompts and never blocks.
     */
    private void onCameraButtonClick() {
        LocationManager manager = (LocationManager) this.getSystemService( Context.LOCATION_SERVICE );
        boolean gpsEnabled = manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
        if( !gpsEnabled ) {
            showGpsSettingDialog();
        } else {
            showPicDialog();
        }
    }

    private void showGpsSettingDialog() {
        new AlertDialog.Builder( this ).setTitle( null ).setMessage( R.string.gps_setting_message ).setPositiveButton( R.string.enable_gps_button_title,
                new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                // The dialog is dismissed after launching settings, and the publish screen is not
                // opened on this path.
                startActivity( new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS, null ) );
                dialog.dismiss();
            }
        } ).setNegativeButton( R.string.cancel_button_title, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                dialog.dismiss();
                showPicDialog();
            }
        } ).show();
    }

    private void showPicDialog() {
        UtilJump.jump2Act( this, ActPublishNew.class );
    }

    /**
     * Six page slots: 0 home map, 1 game, 3 explore, 4 profile, 5 home grid. Slot 2 is never
     * requested by the tab listener and falls to the default branch. The two home pages are kept
     * through weak references so that other code can reach them, and the others are built fresh
     * whenever the adapter has no saved instance.
     */
    final FragmentStatePagerAdapter fragments = new FragmentStatePagerAdapter( getSupportFragmentManager() ) {
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem( int position ) {
            Fragment fragment;
            switch( position ) {
                case 0:
                    // Once the reference exists it is reused instead of building a second map
                    // fragment, so getHomeMapFragment and the shown page refer to the same object.
                    if( mHomeMapFragment != null ) {
                        fragment = mHomeMapFragment.get();
                    } else {
                        fragment = new HomeMapFragment();
                        mHomeMapFragment = new WeakReference<HomeMapFragment>( (HomeMapFragment) fragment );
                    }
                    break;
                case 1:
                    fragment = new GameFragment();
                    break;
                case 3:
                    fragment = new ExploreFragment();
                    break;
                case 4:
                    // The profile page is built for the signed-in user from stored preferences,
                    // each defaulting to "" when nothing has been saved, with the settings button
                    // shown and the back button hidden because it sits under a tab.
                    fragment = new ProfileFragment();
                    Bundle args = new Bundle();
                    args.putBoolean( "showSettingBtn", true );
                    args.putBoolean( "showBackBtn", false );
                    String userId = ActionCommon.readPreference( getApplicationContext(), "USERID", "" );
                    args.putString( "userId", userId );
                    String userName = ActionCommon.readPreference( getApplicationContext(), "USERNAME", "" );
                    args.putString( "userName", userName );
                    String userLogo = ActionCommon.readPreference( getApplicationContext(), "USERLOGO", "" );
                    args.putString( "userLogo", userLogo );
                    fragment.setArguments( args );
                    break;
                case 5:
                    if( mHomeGridFragment != null ) {
                        fragment = mHomeGridFragment.get();
                    } else {
                        fragment = new HomeGridFragment();
                        mHomeGridFragment = new WeakReference<HomeGridFragment>( (HomeGridFragment) fragment );
                    }
                    break;
                default:
                    fragment = new HomeMapFragment();
                    break;
            }
            return fragment;
        }
    };
    /**
     * Declared after the adapter but, being a final int with a constant value, it is inlined, so
     * getCount sees 6 even during field initialisation.
     */
    final int NUM_ITEMS = 6;

    @Override
    public void onBackPressed() {
        // From any tab other than home, back first returns to the home tab instead of leaving.
        if( mCheckedIndex != 0 && mCheckedIndex != 5 ) {
            RadioButton tmpButton = (RadioButton) mMainRadioGroup.getChildAt(0);
            tmpButton.setChecked(true);
        } else {
            // On home, exiting needs two presses within 2000 ms. A press at t shows the toast; a
            // press at t + 1500 exits; a press at t + 2500 instead shows the toast again and
            // restarts the window from that time.
            if( mExitTime == 0 || System.currentTimeMillis() - mExitTime > 2000 ) {
                mExitTime = System.currentTimeMillis();
                if( mToast == null ) {
                    mToast = Toast.makeText( getApplicationContext(), R.string.double_tap_quit, Toast.LENGTH_SHORT );
                }
                mToast.show();
            } else {
                if( mToast != null ) {
                    // The toast is cancelled before leaving so that it does not stay on screen
                    // after the activity closes.
                    mToast.cancel();
                    mToast = null;
                }
                super.onBackPressed();
            }
        }
    }

    /**
     * Case code that links the badge request in getBadgeNumber with its branch in onSuccessReply.
     */
    final int NET_GET_BADGE = 0;

    private void getBadgeNumber() {
        // The reply is expected as an ActivityBadge and comes back through onSuccessReply under
        // NET_GET_BADGE.
        IFGetNetworkData( ConstantUrl.WelmelinGetActivityBadgeNumber, null, ActivityBadge.class, NET_GET_BADGE );
    }

    /**
     * Logs in again in the background with the stored phone, country code and password, then
     * updates the stored user details and the application's login state from the result.
     */
    private void autoLogin( String username, String countryCode, String userpwd ) {
        MUSoftApplication app = (MUSoftApplication) getApplicationContext();
        String version = app.getAppVersion();
        String local = getResources().getConfiguration().locale.toString();
        RequestParams params = new RequestParams();
        params.put( "countryCode", countryCode );
        params.put( "phone", username );
        params.put( "password", userpwd );
        params.put( "clientID", clientID );
        // Client details are sent along with the credentials: platform 1, app version, current
        // locale and the OS API level plus release, for example "API23:6.0".
        params.put( "platform", 1 );
        params.put( "version", version );
        params.put( "lcoal", local );
        params.put( "deviceType", Build.DEVICE );//设备类型: 例如 nexus 4
        params.put( "modelNumber", Build.MODEL );//型号: 例如 ericsson_xpediasj05c
        params.put( "osVersion", "API" + Build.VERSION.SDK_INT + ":" + Build.VERSION.RELEASE );
        IFsetShowWaitingDialog( false );
        IFNetworkManager.client.post( ConstantUrl.BASE + ConstantUrl.ACCOUNT_LOGIN, params, new AsyncHttpResponseHandler() {

            // Not an override. It is the string form that the byte-array onSuccess below decodes
            // into and calls.
            public void onSuccess( String responce ) {
                // A leading byte order mark is stripped, because JSONObject would otherwise reject
                // the response.
                if( responce.startsWith( "\uFeFF" ) ) {
                    responce = responce.substring( 1 );
                }
                try {
                    JSONObject json = new JSONObject( responce );
                    Gson gson = new Gson();
                    // The useful payload is the "json" object inside the response, mapped onto
                    // Login by Gson.
                    Login login = gson.fromJson( json.getJSONObject( "json" ).toString(), Login.class );
                    String result = login.state;
                    // state must parse as an integer; a non-numeric or missing state throws and
                    // ends up in the generic catch, which only logs it, so the login state is left
                    // unchanged.
                    Integer resultcode = Integer.valueOf( result );
                    // Any positive state counts as success, and the returned id, logo and name are
                    // written to preferences and the application.
                    if( resultcode > 0 ) {//登录成功
                        ActionCommon.writePreference( getApplicationContext(), "USERID", login.getUserId() );
                        ActionCommon.writePreference( getApplicationContext(), "USERLOGO", login.getUserLogo() );
                        ActionCommon.writePreference( getApplicationContext(), "USERNAME", login.getUserName() );
                        ( (MUSoftApplication) getApplication() ).setLogin( true );
                        ( (MUSoftApplication) getApplication() ).setUserId( login.getUserId() );
                        ( (MUSoftApplication) getApplication() ).setUserName( login.getUserName() );
                        ( (MUSoftApplication) getApplication() ).setUserLogo( login.getUserLogo() );
                        // Phone and country code come from the saved preferences rather than the
                        // response.
                        String userPhone = ActionCommon.readPreference( getApplicationContext(), "USERPHONE", "" );
                        String countryCode = ActionCommon.readPreference( getApplicationContext(), "COUNTRYCODE", "" );
                        ( (MUSoftApplication) getApplication() ).setUserPhone( userPhone );
                        ( (MUSoftApplication) getApplication() ).setUserCountryCode( countryCode );
                    } else { //登录失败
                        ( (MUSoftApplication) getApplication() ).setLogin( false );
                        // On rejection the stored password is removed so that later connectivity
                        // changes stop retrying, and the user is sent back to the guide screen.
                        ActionCommon.removePreference( getApplicationContext(), "USERPWD" );
                        UtilJump.jump2Act( MainActivity.this, ActGuide.class );
                        finishAll();
                    }

                } catch( JSONException e ) {
                    MULog.w( "Login", "不合法的JSON数据\n" + responce );
                    MULog.printException( e );
                } catch( Exception e ) {
                    MULog.w( "Login", "未知错误\n" + responce );
                    MULog.printException( e );
                }
            }

            @Override
            public void onSuccess( int statusCode, Header[] headers, byte[] responseBody ) {
                try {
                    // A null body becomes an empty string, which then fails JSON parsing and is
                    // only logged.
                    onSuccess( responseBody == null ? "" : new String( responseBody, getCharset() ) );
                } catch( UnsupportedEncodingException e ) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure( int statusCode, Header[] headers, byte[] responseBody, Throwable error ) {
                // A failed request is only printed; it leaves both the login state and the stored
                // credentials as they were.
                error.printStackTrace();
            }
        } );
    }

    /**
     * Returns the count last stored by setBadgeValue or by a badge reply.
     */
    public int getBadgeValue() {
        return badgeNumber;
    }

    /**
     * Counts above 99 are shown as "...", and zero or negative counts hide the badge. For example,
     * 5 shows "5", 150 shows "...", and 0 hides it. The raw value is still stored either way.
     */
    public void setBadgeValue( int badgeValue ) {
        if( badgeValue > 0 ) {
            String badgeStr = String.valueOf( badgeValue );
            if( badgeValue > 99 ) {
                badgeStr = "...";
            }
            badgeView.setText( badgeStr );
            badgeView.show();
        } else {
            badgeView.hide();
        }
        badgeNumber = badgeValue;
    }

    @Override
    public void onSuccessReply( Object object, int caseCode ) {
        super.onSuccessReply( object, caseCode );
        switch( caseCode ) {
            case NET_GET_BADGE: {
                // badgeView is nulled in onDestroy, so a reply that arrives after destruction is
                // ignored.
                if( this.badgeView != null ) {
                    ActivityBadge activityBadge = (ActivityBadge) object;
                    badgeNumber = activityBadge.getActivity();
                    if( badgeNumber > 0 ) {
                        String badgeStr = String.valueOf( badgeNumber );
                        if( badgeNumber > 99 ) {
                            badgeStr = "...";
                        }
                        badgeView.setText( badgeStr );
                        badgeView.show();
                        // When the explore tab is the shown page, its own in-page badge is turned
                        // on as well. instantiateItem returns the existing explore page here
                        // rather than a new one, since that page has already been shown.
                        if( mCheckedIndex == 3 ) {
                            ExploreFragment fragment = (ExploreFragment) fragments.instantiateItem( mMainContent, 3 );
                            if( fragment != null ) {
                                fragment.setBadgeVisible( true );
                            }
                        }
                    } else {
                        badgeView.hide();
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onFailureReply( String errMsg, int caseCode ) {
        super.onFailureReply( errMsg, caseCode );
    }

    /**
     * Handles connectivity changes with two paths. Losing the network marks the user logged out
     * and the network type as -1, and records when the no-network toast was shown. Regaining it
     * refreshes the badge outside the timer throttle, stores the network type, and re-logs in when
     * both a phone number and a password are saved.
     */
    private class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive( Context context, Intent intent ) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService( CONNECTIVITY_SERVICE );
            NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
            if( activeInfo == null || !activeInfo.isConnected() ) {
                ( (MUSoftApplication) getApplication() ).setLogin( false );
                ( (MUSoftApplication) getApplication() ).setNetType( -1 );
                IFNetworkErrorHinter.showErrorNetTime = System.currentTimeMillis();
                MU_Toast.showDefaultToast( getApplicationContext(), getString( R.string.no_network ) );
            } else {
                getBadgeNumber();
                ( (MUSoftApplication) getApplication() ).setNetType( activeInfo.getType() );
                String username = ActionCommon.readPreference( context, "USERPHONE", "" );
                String userpwd = ActionCommon.readPreference( context, "USERPWD", "" );
                String countryCode = ActionCommon.readPreference( context, "COUNTRYCODE", "" );
                // Both phone and password must be non-empty; the country code may be empty and is
                // passed through as it is.
                if( !"".equals( username ) && !"".equals( userpwd ) ) {
                    autoLogin( username, countryCode, userpwd );
                }
            }
        }
    }

    /**
     * Called with mode 0 for the map home page and any other mode for the grid page. It passes
     * checked to that page, shows it, and stores the mode so that later home-tab presses open the
     * same page. It does not change which radio button is checked.
     */
    public void setLayoutMode( int mode, int checked ) {
        mLayoutMode = mode;
        int index = 0;
        if( mLayoutMode == 0 ) {
            index = 0;
        } else {
            index = 5;
        }
        Fragment fragment = (Fragment) fragments.instantiateItem( mMainContent, index );
        // Pages 0 and 5 are always built as HomeMapFragment and HomeGridFragment by getItem, which
        // is what makes these casts hold.
        if( index == 0 ) {
            ( (HomeMapFragment) fragment ).setChecked( checked );
        } else {
            ( (HomeGridFragment) fragment ).setChecked( checked );
        }
        fragments.setPrimaryItem( mMainContent, 0, fragment );
        fragments.finishUpdate( mMainContent );
    }

    public WeakReference<HomeMapFragment> getHomeMapFragment() {
        return mHomeMapFragment;
    }

    public WeakReference<HomeGridFragment> getHomeGridFragment() {
        return mHomeGridFragment;
    }

    /**
     * Follows an upload through its broadcasts. On start it shows the floating status with the
     * image and returns to the home tab. On failure it shows the fail text and then removes the
     * overlay. On success it shows the success text, switches home to the grid layout, and
     * refreshes the grid so the new post appears.
     */
    private class PublishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive( Context context, Intent intent ) {
            String result = intent.getStringExtra( "result" );
            String filePath = intent.getStringExtra( "filePath" );
            // Broadcasts without both a result and a file path are ignored.
            if( result != null && filePath != null ) {
                if( result.equals( "SERVICE_PUBLISH_START" ) ) {
                    showFloatWindow( filePath );
                    // Checking child 0 fires the tab listener, so the current home page is shown
                    // under the overlay.
                    RadioButton tmpButton = (RadioButton) mMainRadioGroup.getChildAt( 0 );
                    tmpButton.setChecked( true );
                } else if( result.equals( "SERVICE_PUBLIS_FAIL" ) ) {
                    removeFloatWindow( false );
                } else if( result.equals( "SERVICE_PUBLISH_SUCCEED" ) ) {
                    removeFloatWindow( true );
                    // Mode 1 selects grid page 5, and checked 1 is passed to it before it is
                    // fetched again below for the refresh.
                    setLayoutMode( 1, 1 );
                    HomeGridFragment grid = (HomeGridFragment) fragments.instantiateItem( mMainContent, 5 );
                    grid.refresh();
                }
            }
        }
    }

    /**
     * The text is updated at once, and the overlay is removed 2000 ms later so the result can be
     * read. When no overlay is showing, nothing happens.
     */
    private void removeFloatWindow( boolean succeed ) {
        if( mFloatView != null ) {
            TextView text = (TextView) mFloatView.findViewById( R.id.uploadingStatus );
            if( succeed ) {
                text.setText( R.string.uploading_succeed );
            } else {
                text.setText( R.string.uploading_fail );
            }
            mFloatView.postDelayed( new Runnable() {
                @Override
                public void run() {
                    // Re-checked when the delayed task runs, because onDestroy may already have
                    // removed the view and cleared both fields. Clearing them here also stops
                    // onDestroy from removing the view a second time.
                    if( mWindowManager != null && mFloatView != null ) {
                        mWindowManager.removeView( mFloatView );
                        mWindowManager = null;
                        mFloatView = null;
                    }
                }
            }, 2000 );
        }
    }

    private void showFloatWindow( String filePath ) {
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        // The overlay is added through the application's window manager, so it is a separate
        // window above the activity rather than part of its layout.
        mWindowManager = (WindowManager) this.getApplication().getSystemService( WINDOW_SERVICE );
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 设置window type
        wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
        // 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = 0;
        // Pinned to the top-left corner and pushed 46 dp down, spanning the full width at its own
        // content height.
        wmParams.y = GetFocus4Edit.dp2px( this.getApplication(), 46 );

        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        LayoutInflater inflater = LayoutInflater.from( this.getApplication() );
        // Inflated with no parent, because the window manager becomes its parent when addView
        // runs.
        mFloatView = (RelativeLayout) inflater.inflate( R.layout.uploading_status_view, null );
        TextView text = (TextView) mFloatView.findViewById( R.id.uploadingStatus );
        text.setText( R.string.uploading_going );
        SimpleDraweeView imageView = (SimpleDraweeView) mFloatView.findViewById( R.id.uploadingImage );
        // The thumbnail is decoded at 40 × 40 dp, so a full-size photo file is not loaded into
        // memory for the small preview.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource( Uri.fromFile( new File( filePath ) ) ).setResizeOptions( new ResizeOptions( GetFocus4Edit.dp2px( this, 40 ), GetFocus4Edit.dp2px( this, 40 ) ) ).build();
        // Passing the view's previous controller lets Fresco reuse it instead of building a new
        // one.
        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest( request ).setOldController( imageView.getController() ).build();
        imageView.setController( controller );
        mWindowManager.addView( mFloatView, wmParams );
    }
}
