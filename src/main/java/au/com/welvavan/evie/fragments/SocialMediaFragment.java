/*
 * Builds a social screen with one tab button for each non-empty value read from AppDatabase for
 * languageId, and shows the chosen tab's content in contentHolder. onClick routes the tabs by
 * their integer tag: key 160 builds a list that TwitterTimelineTask fills, and the other keys each
 * load a page in a fresh WebView. The webView field is shared state: it is non-null while a page
 * is showing, so back, forward and refresh act on it, and null while the timeline is showing, so
 * refresh rebuilds the list. setLanguageId must be called before onCreateView, because the values
 * are read only there.
 */
package au.com.welvavan.evie.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Models.AppConstants;
import au.com.welvavan.evie.Models.AppDatabase;
import au.com.welvavan.evie.Models.AppUtils;
import au.com.welvavan.evie.Models.BrowserUtils;
import au.com.welvavan.evie.Models.ServerUrls;

import com.crowdcomms.elements.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialMediaFragment extends Fragment implements View.OnClickListener {
	
	private ImageButton refreshButton;
	private ImageButton backButton;
	private ImageButton forwardButton;
	private ImageButton composeButton;
	/**
	 * Replaced by each web tab and set to null by loadTimeline; onClick tests it to decide what
	 * the nav buttons do.
	 */
	private WebView webView;
	RelativeLayout contentHolder;
	ProgressBar progressBar;
	private LinearLayout buttonBar;
	private LinearLayout navBar;
	private String shareText;
	String twitterUser;
	private String facebookPage;
    private String instagramUser;
    private String extraPage;
    private String googlePlusId;
	boolean hasTwitter;
	boolean hasFacebook;
    /**
     * Maps each key from 160 to 165 to its value. SparseArray keeps keys sorted ascending, so
     * keyAt(i) gives the buttons in key order.
     */
    private SparseArray<String> buttonKeys;
    /**
     * openTweetUrl reads "id_str" and "user.screen_name" from this object, so it must hold a tweet
     * before that call.
     */
    JSONObject tweetJson;

    /**
     * Defaults to 1 when setLanguageId is never called before the view is created.
     */
    private int languageId = 1;
	
	public void setLanguageId( int id ){
		languageId = id;
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		
		AppDatabase db = AppDatabase.getInstance( getActivity() );
		
		RelativeLayout rootView = (RelativeLayout) inflater.inflate( R.layout.social_media, null );
		
		// Pushes the button holder down by the status bar height so its buttons are not drawn
		// under a transparent status bar.
		if( AppUtils.hasTransparentStatusBar() ){
			View buttonHolder = rootView.findViewById( R.id.social_media_button_holder );
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buttonHolder.getLayoutParams();
			layoutParams.setMargins( 0, AppUtils.getStatusBarHeight( getActivity() ), 0, 0 );
			buttonHolder.setLayoutParams( layoutParams );
		}
		
		buttonBar = (LinearLayout) rootView.findViewById( R.id.social_media_button_holder );
		// A weight sum of 1.0 matches the 1/n weight given to each of the n tab buttons, so
		// together they fill the bar.
		buttonBar.setWeightSum( 1.0f );
		
		contentHolder = (RelativeLayout) rootView.findViewById( R.id.social_media_content_holder );
		
		navBar = (LinearLayout) rootView.findViewById( R.id.social_media_nav_holder );
		navBar.setBackgroundColor( db.getColor( 8 ) );
		
		progressBar = (ProgressBar) rootView.findViewById( R.id.social_media_loading );
		
		backButton = (ImageButton) rootView.findViewById( R.id.social_media_back );
		backButton.setOnClickListener( this );
		backButton.setContentDescription( db.getString( AppConstants.LABEL_BACK ) );
		// Picasso loads the icon asynchronously, so the button shows no image until the download
		// finishes.
		Picasso.get().load( ServerUrls.imageUrl + "bi_71.png" ).into( backButton );
		
		forwardButton = (ImageButton) rootView.findViewById( R.id.social_media_forward );
		forwardButton.setOnClickListener( this );
		forwardButton.setContentDescription( db.getString( AppConstants.LABEL_FORWARD ) );
		Picasso.get().load( ServerUrls.imageUrl + "bi_72.png" ).into( forwardButton );
		
		refreshButton = (ImageButton) rootView.findViewById( R.id.social_media_refresh );
		refreshButton.setOnClickListener( this );
		refreshButton.setContentDescription( db.getString( AppConstants.LABEL_REFRESH ) );
		Picasso.get().load( ServerUrls.imageUrl + "bi_73.png" ).into( refreshButton );
		
		composeButton = (ImageButton) rootView.findViewById( R.id.social_media_compose_tweet );
		composeButton.setOnClickListener( this );
		composeButton.setContentDescription( db.getString( AppConstants.LABEL_COMPOSE_TWEET ) );
		Picasso.get().load( ServerUrls.imageUrl + "bi_74.png" ).into( composeButton );
		
		//get the twitter, facebook and text for the social media fragment
		shareText = db.getValue( 135, languageId, 160 );
		twitterUser = db.getValue( 135, languageId, 161 );
		facebookPage = db.getValue( 135, languageId, 162 );
        instagramUser = db.getValue( 135, languageId, 163 );
        extraPage = db.getValue( 135, languageId, 164 );
        googlePlusId = db.getValue( 135, languageId, 165 );

		//check for twitter
		hasTwitter = AppUtils.isAppInstalled( getActivity(), "com.twitter.android" );
        hasFacebook = AppUtils.isAppInstalled( getActivity(), "com.facebook.katana" );

        //store the valid buttons as keys e.g. 160 = share
        buttonKeys = new SparseArray<String>();

        // TextUtils.isEmpty is true for both null and "", so a missing value gets no button and
        // its tab can never be opened.
        if ( !TextUtils.isEmpty( shareText ) ) {
            buttonKeys.append( 160, shareText );
        }
        if ( !TextUtils.isEmpty( twitterUser ) ) {
            buttonKeys.append( 161, twitterUser );
        }
        if ( !TextUtils.isEmpty( facebookPage ) ) {
            buttonKeys.append( 162, facebookPage );
        }
        if ( !TextUtils.isEmpty( instagramUser ) ) {
            buttonKeys.append( 163, instagramUser );
        }
        if ( !TextUtils.isEmpty( extraPage ) ) {
            buttonKeys.append( 164, extraPage );
        }
        if ( !TextUtils.isEmpty( googlePlusId ) ) {
            buttonKeys.append( 165, googlePlusId );
        }

		//start on the first available button
        ImageButton firstButton = null;
        int buttonHeight = AppUtils.dpToPx(65, getActivity() );
        // Splits the bar evenly: with four values each button gets 0.25. With no values the
        // division gives Infinity, but the loop below never runs, so the weight is never used.
        float weight = 1f / buttonKeys.size();

        int iconOffset = AppUtils.dpToPx(20, getActivity() );

        for ( int i = 0; i < buttonKeys.size(); i++ ) {

            int buttonKey = buttonKeys.keyAt( i );

            //create the image
            ImageButton imageButton = new ImageButton( getActivity() );

            //set background colour for out of focus
            imageButton.setBackgroundColor( 0xffdddddd );

            //set the icon
            String fileName = ServerUrls.imageUrl + getButtonIconName( buttonKey );
            Picasso.get().load( fileName ).into( imageButton );

            // The key is boxed to an Integer here; onClick casts the tag back to Integer to pick
            // the tab.
            imageButton.setTag( buttonKey );
            imageButton.setContentDescription( getButtonLabel( buttonKey ) );

            //set the click listener
            imageButton.setOnClickListener( this );

            imageButton.setPadding( iconOffset, iconOffset, iconOffset, iconOffset );
            imageButton.setScaleType( ImageView.ScaleType.FIT_CENTER );

            //set the layout params
            LinearLayout.LayoutParams listItemParam = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, buttonHeight, weight );
            imageButton.setLayoutParams( listItemParam );

            //add it to the button bar
            buttonBar.addView(imageButton);

            if ( i == 0 ) {
                firstButton = imageButton;
            }
        }

		// Simulates a tap so the first tab is highlighted and its content is loaded. With no
		// values firstButton is null, onClick returns at once and contentHolder stays empty.
		onClick( firstButton );
		
		//add shadow under nav holder
		View shadow = new View( getActivity() );
		// The shadow height is a sixth of the 20dp offset, using integer division: if dpToPx(20)
		// returns 60 px, the shadow is 10 px tall.
		LayoutParams layoutParams = new LayoutParams( LayoutParams.MATCH_PARENT, iconOffset / 6 );
		layoutParams.addRule( RelativeLayout.BELOW, R.id.social_media_nav_holder );
		shadow.setLayoutParams( layoutParams );
		shadow.setBackgroundResource( R.drawable.below_shadow );
		rootView.addView( shadow );

		return rootView;
	}
	
	/**
	 * Returns the accessibility label for a tab key. The default branch only runs for keys outside
	 * 160 to 165, which onCreateView never creates.
	 */
	private String getButtonLabel( int id ){
		AppDatabase db = AppDatabase.getInstance( getContext() );
		String s;

		switch( id ){
			case 160:
				s = db.getString( AppConstants.LABEL_TIMELINE );
				break;
			case 161:
				s = db.getString( 46 );
				break;
			case 162:
				s = db.getString( 47 );
                break;
            case 163:
                s = db.getString( AppConstants.LABEL_INSTAGRAM );
                break;
            case 164:
                s = db.getString( 48 );
                break;
            case 165:
                s = db.getString( AppConstants.LABEL_GOOGLE_PLUS );
                break;
            default:
				s = db.getString( AppConstants.LABEL_SOCIAL_DEFAULT );
				break;
		}
		
		return s;
	}
	
	/**
	 * GONE removes the buttons from layout rather than just hiding them, so the nav bar closes up
	 * while the timeline shows.
	 */
	private void setNavVisible( boolean visible ){
		if( visible ){
			backButton.setVisibility( View.VISIBLE );
			forwardButton.setVisibility( View.VISIBLE );
		}
		else{
			backButton.setVisibility( View.GONE );
			forwardButton.setVisibility( View.GONE );
		}
	}
	
	//share button
	private void loadTimeline(){
		
		// Clearing webView makes back and forward do nothing and makes refresh rebuild the
		// timeline instead of reloading a page.
		contentHolder.removeAllViews();
		webView = null;
		setNavVisible( false );
		
		if( hasTwitter ){
			composeButton.setVisibility( View.VISIBLE );
		}
		else{
			composeButton.setVisibility( View.GONE );
		}
		
		ListView listView = new ListView( getActivity() );
		final LayoutParams lp = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
		listView.setLayoutParams( lp );
		
		Drawable divider = getResources().getDrawable( R.drawable.list_seperator_inset_short );
		listView.setDivider( divider );

		int height = AppUtils.dpToPx( 4, getActivity() );
		listView.setDividerHeight( height );
		
		contentHolder.addView( listView );
		// The spinner is shown before the task starts so that it covers the wait for the timeline.
		progressBar.setVisibility( View.VISIBLE );
		
		//fetch the timeline in the background
		new TwitterTimelineTask( this, getActivity(), shareText ).execute();
		
		//item clicks only when the twitter app is installed
		if( hasTwitter ){
			// The listener needs the twitter app, so without it the items cannot be clicked.
			listView.setOnItemClickListener( new TimelineItemClickListener( this ) );
		}
	}
	
	//twitter button
	private void openTwitter(){
		
		// Every web tab removes the previous content and builds a new WebView, so page history is
		// not kept when switching tabs.
		contentHolder.removeAllViews();
		setNavVisible( true );
		composeButton.setVisibility( View.GONE );
		
		webView = new WebView( getActivity() );
		final LayoutParams lp = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
		webView.setLayoutParams( lp );
		webView.getSettings().setJavaScriptEnabled( true );
		contentHolder.addView( webView );
		
		webView.setWebViewClient( new TwitterWebViewClient( this ) );
		// twitterUser is appended as a path segment, so it must be a bare user name.
		webView.loadUrl( "http://mobile.twitter.com/" + twitterUser );
	}
	
	//facebook button
	public void openFacebook(){
		
		contentHolder.removeAllViews();
		setNavVisible( true );
		composeButton.setVisibility( View.GONE );
		
		webView = new WebView( getActivity() );
		final LayoutParams lp = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
		webView.setLayoutParams( lp );
		webView.getSettings().setJavaScriptEnabled( true );
		contentHolder.addView( webView );
		
		webView.setWebViewClient( new FacebookWebViewClient( this ) );
		// facebookPage is appended as a path segment, so it must be a page name rather than a full
		// address.
		webView.loadUrl( "https://m.facebook.com/" + facebookPage );
	}

    //instagram button
    public void openInstagram() {

        contentHolder.removeAllViews();
        setNavVisible( true );
        composeButton.setVisibility( View.GONE );

        webView = new WebView( getActivity() );
        final LayoutParams lp = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
        webView.setLayoutParams( lp );
        webView.getSettings().setJavaScriptEnabled( true );
        contentHolder.addView( webView );

        webView.setWebViewClient( new InstagramWebViewClient( this ) );
        // instagramUser is appended as a path segment in the same way.
        webView.loadUrl( "http://www.instagram.com/" + instagramUser );
    }

    //extra page button: the value is the page's address
    public void openExtraPage() {

        contentHolder.removeAllViews();
        setNavVisible( true );
        composeButton.setVisibility( View.GONE );

        webView = new WebView( getActivity() );
        final LayoutParams lp = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
        webView.setLayoutParams( lp );
        webView.getSettings().setJavaScriptEnabled( true );
        contentHolder.addView( webView );

        webView.setWebViewClient( new SocialWebViewClient( this ) );
        // Unlike the other tabs, extraPage is loaded as it stands, so it must be a complete URL.
        webView.loadUrl( extraPage );
    }

	//google plus button
    public void openGooglePlus() {

        contentHolder.removeAllViews();
        setNavVisible( true );
        composeButton.setVisibility( View.GONE );

        webView = new WebView(getActivity());
        final LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);
        webView.getSettings().setJavaScriptEnabled(true);
        contentHolder.addView(webView);

        webView.setWebViewClient( new GooglePlusWebViewClient( this ) );
        // googlePlusId is appended to the fixed base path.
        webView.loadUrl("https://plus.google.com/app/basic/" + googlePlusId );
    }

    /**
     * Paints every child of the button bar opaque black; onClick then paints the selected tab in
     * theme colour 8, so exactly one tab looks selected.
     */
    private void clearButtonHighlights() {
		for( int i = 0; i < buttonBar.getChildCount(); i++ ){
			buttonBar.getChildAt( i ).setBackgroundColor( 0xFF000000 );
		}
	}
	
	@Override
	public void onClick( View v ) {
		// Guards the call from onCreateView, which passes null when no tab buttons were created.
		if( v == null ){ return; }
		// Checks the nav buttons by identity first. Any other view reaching the else branch must
		// carry the Integer tag set in onCreateView.
		if( v.equals( backButton ) ) {
			if ( webView != null ) { webView.goBack(); }
		}
		else if( v.equals( forwardButton ) ) {
			if ( webView != null ) { webView.goForward(); }
		}
		else if( v.equals( refreshButton ) ) {
			// A page is reloaded by running JavaScript in the WebView. On the timeline, the list
			// is rebuilt and fetched again.
			if( webView != null ){ webView.loadUrl( "javascript:window.location.reload( true )" ); }
			else{ loadTimeline(); }
		}
		else if( v.equals( composeButton ) ) {
			shareText();
		}
		else {
			clearButtonHighlights();
			v.setBackgroundColor( AppDatabase.getInstance( getActivity() ).getColor( 8 ) );
            int tag = (Integer) v.getTag();
			switch( tag ){
				case 160:
					loadTimeline();
					break;
				case 161:
					openTwitter();
					break;
				case 162:
					openFacebook();
					break;
                case 163:
                    openInstagram();
                    break;
                case 164:
                    openExtraPage();
                    break;
                case 165:
                    openGooglePlus();
                    break;
                default:
					break;
			}
		}
	}
	
	/**
	 * Sends shareText as plain text through the first activity whose package starts with the
	 * twitter package name. It queries the resolvers and makes the intent explicit with that
	 * activity's class; if no such activity is found, it shows a toast message instead.
	 */
	public void shareText(){
		Boolean ok = false;
		//create a new intent and set the content type to text
		Intent i = new Intent( Intent.ACTION_SEND );
		
		//add the body of text
		i.putExtra( Intent.EXTRA_TEXT, shareText );
		i.setType( "text/plain" );
		
		PackageManager pm = getActivity().getPackageManager();
		List<ResolveInfo> activityList = pm
				.queryIntentActivities( i, PackageManager.MATCH_DEFAULT_ONLY );
		for( final ResolveInfo app: activityList ) {
			if( app.activityInfo.packageName.startsWith( "com.twitter.android" ) ) {
				i.setClassName( app.activityInfo.packageName, app.activityInfo.name );
				ok = true;
				break;
			}
		}
		
		//start the intent
		if( ok ){
			startActivity( i );
		}
		else{
			Toast.makeText( getActivity(), AppDatabase.getInstance( getContext() ).getString( AppConstants.MSG_TWITTER_NOT_INSTALLED ), Toast.LENGTH_LONG ).show();
		}
	}

	final void openTweetUrl() {
		
		String url;
		String id;
		String username;
		
		try {
			
			id = tweetJson.getString( "id_str" );
			username = tweetJson.getJSONObject( "user" ).getString( "screen_name" );
			url = "https://twitter.com/" + username + "/status/" + id;
			BrowserUtils.openUrl( getActivity(), url );
		}
		catch( JSONException e ){}
	}

    /**
     * Returns the icon file name that is appended to ServerUrls.imageUrl for a tab key. Every
     * switch branch overwrites the initial value.
     */
    private String getButtonIconName( int id ) {

        String s = "bi_70.png";

        switch( id ) {
            case 160:
                s = "bi_70.png";
                break;
            case 161:
                s = "bi_3.png";
                break;
            case 162:
                s = "bi_1.png";
                break;
            case 163:
                s = "bi_68.png";
                break;
            case 164:
                s = "bi_2.png";
                break;
            case 165:
                s = "bi_69.png";
                break;
            default:
                s = "bi_45.png";
                break;
        }

        return s;
    }
}
