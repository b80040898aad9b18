/*
 * Steps the user through one poll question at a time, driven by state. In state 0 a message shows
 * and continue fetches a question; in state 1 the question shows and continue submits it if
 * answered; in state 2 a message covers the question and continue brings it back.
 * QuestionFetchTask and VoteSubmitTask return their results through handleQuestionResponse and
 * handleSubmitResponse. Those handlers set the next state and call animateToggle, which swaps the
 * question panel and the message. The loading and animating flags make clicks return early while
 * the spinner or an animation is running. setSession must be called before the view is created,
 * because the session id is read from its arguments.
 */
package au.com.welvavan.evie.fragments;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Models.AppDatabase;
import au.com.welvavan.evie.Models.AppUtils;
import au.com.welvavan.evie.Models.BitmapUtils;
import au.com.welvavan.evie.Models.Polls.Question;
import au.com.welvavan.evie.Models.QuestionParser;
import au.com.welvavan.evie.Models.ServerUrls;
import au.com.welvavan.evie.Models.SessionStore;

import com.crowdcomms.elements.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import org.json.JSONException;
import org.json.JSONObject;

public class VotingFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set when animateToggle starts and cleared only by setPanelVisible; while it is true, clicks
	 * and further toggles are ignored.
	 */
	boolean animating = false;
	boolean loading = false;
	/**
	 * Flipped each time an animation starts; showHint animates its text only while this is false.
	 */
	boolean expanded = false;
	
	ImageView loadingIcon;
	RelativeLayout messageHolder;
	View continueButton;
	ImageView skipButton;
	RelativeLayout root;
	ScrollView scrollView;
	LinearLayout questionContainer;
	TextSwitcher messageSwitcher;
	
	/**
	 * 0 means no question is shown, 1 means a question is open, and 2 means a message covers a
	 * question that is kept for retry.
	 */
	int state = 0;
	String userId;
	String baseUrl;
	private Object pollManager;

	String sessionId;
	String sessionName;
	
	/**
	 * Built once in initState with the session id and reused for every question fetch.
	 */
	JSONObject voteRequest;
	/**
	 * Null when the last question could not be parsed; handleQuestionResponse then returns to
	 * state 0, so state 1 always has a question.
	 */
	Question currentQuestion;
	
	int textColor;
	int slideDistance;
	ObjectAnimator spinAnimator;
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		root = (RelativeLayout) inflater.inflate( R.layout.voting, null );
		messageHolder = (RelativeLayout) root.findViewById( R.id.vote_message_holder );
		continueButton = root.findViewById( R.id.vote_continue );
		scrollView = (ScrollView) root.findViewById( R.id.vote_scroll );
		questionContainer = (LinearLayout) root.findViewById( R.id.vote_scroll_content );
		// Must run after root is assigned, because createMessageSwitcher looks the switcher up in
		// root.
		messageSwitcher = createMessageSwitcher();
		
		continueButton.setClickable( true );
		continueButton.setOnClickListener( this );
		
		loadingIcon = (ImageView) root.findViewById( R.id.vote_loading );
		
		skipButton = (ImageView) root.findViewById( R.id.vote_skip );
		skipButton.setClickable( true );
		skipButton.setOnClickListener( this );
		
		ImageView arrowIcon = (ImageView) root.findViewById( R.id.vote_arrow );
		Bitmap arrow = BitmapUtils.tint( getActivity(), R.drawable.vote_arrow, AppDatabase.getInstance( getActivity() ).getColor(11) );
		arrowIcon.setImageBitmap( arrow );
		
		// Set without animation so the first message is simply present when the view appears.
		setMessageText( AppDatabase.getInstance( getActivity() ).getString(3008 ), false );
		
		pollManager = SessionStore.getInstance( getActivity() );
		userId = AppUtils.getUserId( getActivity() );
		baseUrl = AppDatabase.getInstance( getActivity() ).baseUrl;
		
		// sessionId is still set if setSession was called on this instance. After the fragment is
		// recreated the field is null, so both values are restored from the arguments that
		// setSession stored.
		if( sessionId == null ){
			Bundle args = getArguments();
			sessionId = args.getString( "sessionId" );
			sessionName = args.getString( "sessionName" );
		}

		//set background etc
		AppDatabase db = AppDatabase.getInstance( getActivity() );
		TextView t = (TextView) root.findViewById( R.id.vote_header );
		
		if( AppUtils.hasTransparentStatusBar() ){
			int topAndSidePadding = AppUtils.dpToPx( 16, getActivity() );
            // The top padding adds the status bar height to the normal padding: if dpToPx(16)
            // returns 48 and the status bar is 72 px, the top padding is 120 px.
            t.setPadding( topAndSidePadding, AppUtils.getStatusBarHeight( getActivity() ) + topAndSidePadding, topAndSidePadding, topAndSidePadding );
		}
		
		t.setBackgroundColor( db.getColor( 8 ) );
		t.setTextColor( db.getColor( 9 ) );
		t.setText( sessionName );
		root.bringChildToFront( t );
		// bringChildToFront moves a view to the end of the child list. The second call therefore
		// takes whichever child is first after the header has moved, so the order of these two
		// calls matters.
		root.bringChildToFront( root.getChildAt( 0 ) );
		
		// Runs after sessionId is known, because initState puts it into voteRequest.
		initState();
		
		return( root );
	}
	
	/**
	 * Stores the session in fields for immediate use and in arguments so that onCreateView can
	 * restore it after the fragment is recreated.
	 */
	public void setSession( String id, String name ){
		
		//set the values
		sessionId = id;
		sessionName = name;
		
		//set them as arguments
		Bundle args = new Bundle();
		args.putString( "sessionId", id );
		args.putString( "sessionName", name );
		setArguments( args );
	}
	
	@Override
	public void onPause(  ){
		super.onPause();
	}

	@Override
	public void onClick( View v ) {
		if( v.equals( continueButton ) ){
			if( loading || animating ){ return; }
			if( state == 0 ){
				fetchQuestion();
			}
			else if( state == 1 ){
				// An unanswered question collapses to a message in state 2; pressing continue
				// again brings the same question back without fetching.
				if( currentQuestion.isAnswered() ){
					try{
						submitAnswer();
					}
					catch( JSONException e ){
						e.printStackTrace();
					}	
				}
				else{
					state = 2;
					setMessageText( AppDatabase.getInstance( getActivity() ).getString(3001 ), false );
					animateToggle( false );
				}
			}
			else if( state == 2 ){
				state = 1;
				animateToggle( true );
			}
		}
		else if( v.equals( skipButton ) ){
			if( loading || animating ){ return; }
			// Skipping drops the current question and returns to state 0, so the next continue
			// fetches a new one.
			state = 0;
			setMessageText( AppDatabase.getInstance( getActivity() ).getString(3002 ), false );
			animateToggle( false );
		}
	}
	
	/**
	 * Builds a fresh request with the session, question id and answer, then starts the spinner so
	 * further clicks are blocked while VoteSubmitTask runs. A JSONException from put reaches
	 * onClick, which only logs it.
	 */
	private void submitAnswer() throws JSONException{
		JSONObject req = AppDatabase.createRequestJson( getActivity() );
		req.put( "sessionId", sessionId );
		req.put( "questionId", currentQuestion.getQuestionId() );
		req.put( "answer", currentQuestion.getAnswer() );
		
		startSpinner();
		
		new VoteSubmitTask( this, ServerUrls.getVoteUrl() ).execute( req );
	}
	
	/**
	 * Codes 200, 201 and 402 return to state 0, ready to fetch. Codes 400, 401 and 500 go to state
	 * 2, keeping the question so continue can reopen it for another try. Any other code changes
	 * nothing, and a missing "response" key throws.
	 */
	void handleSubmitResponse( JSONObject res )
			throws JSONException{
		
		int code = res.getInt( "response" );
		switch( code ){
			case 200:
				state = 0;
				setMessageText( AppDatabase.getInstance( getActivity() ).getString(3003 ), false );
				animateToggle( false );
				break;
			case 400:
				state = 2;
				setMessageText( AppDatabase.getInstance( getActivity() ).getString(3006 ), false );
				animateToggle( false );
				break;
			case 401:
				state = 2;
				setMessageText( AppDatabase.getInstance( getActivity() ).getString(3005 ), false );
				animateToggle( false );
				break;
			case 402:
				state = 0;
				setMessageText( AppDatabase.getInstance( getActivity() ).getString(3004 ), false );
				animateToggle( false );
				break;
			case 201:
				state = 0;
				setMessageText( AppDatabase.getInstance( getActivity() ).getString(3010 ), false );
				animateToggle( false );
				break;
			case 500:
				state = 2;
				setMessageText( AppDatabase.getInstance( getActivity() ).getString(3006 ), false );
				animateToggle( false );
				break;
			default:
				break;
		}
	}
	
	/**
	 * setText plays the switcher's slide animations; setCurrentText replaces the text at once.
	 */
	public void setMessageText( String s, boolean animate ){
		if( animate ){
			messageSwitcher.setText( s );
		}
		else{
			messageSwitcher.setCurrentText( s );
		}
	}
	
	public void fetchQuestion(){
		startSpinner();
		// Reuses the shared voteRequest, so every fetch sends the same session fields.
		new QuestionFetchTask( this, ServerUrls.getQuestionUrl() ).execute( voteRequest );
	}
	
	final void showHint() {
		// The text animates only while expanded is false.
		setMessageText( AppDatabase.getInstance( getActivity() ).getString(3007 ), !expanded );
	}

	void handleQuestionResponse( JSONObject res )
			throws JSONException {
		
		int code = res.getInt( "response" );
		
		// Only 200 with a question that can be read moves to state 1. Code 201, error codes and
		// an unreadable question keep state 0 and only change the message, so continue fetches
		// again.
		switch( code ){
			case 200:
				state = 1;
				JSONObject qObj = res.getJSONObject( "question" );
				renderQuestion( qObj );
				if( currentQuestion == null ){
					state = 0;
					setMessageText( AppDatabase.getInstance( getActivity() ).getString(3000 ), true );
					break;
				}
				animateToggle( true );
				break;
			case 201:
				setMessageText( AppDatabase.getInstance( getActivity() ).getString(3010 ), true );
				break;
			default:
				setMessageText( AppDatabase.getInstance( getActivity() ).getString(3000 ), true );
				break;
		}
	}
	
	/**
	 * Clears the container before parsing so the old question's views are gone even when parsing
	 * fails. It stores the result, including null, in currentQuestion, which the caller checks.
	 */
	private void renderQuestion( JSONObject json )
			throws JSONException {

		//remove any existing questions
		questionContainer.removeAllViews();

		Question q = QuestionParser.parse( json );
		
		currentQuestion = q;
		if( q == null ){ return; }
		
		q.render( getActivity(), getActivity().getLayoutInflater(), questionContainer, textColor );
	}

	/**
	 * Applies the final layout for either mode and clears animating. Expanded puts a 90dp button
	 * at the bottom with the question visible; collapsed puts a centred 150dp button with the
	 * message visible. An addRule value of 0 removes the rule, so each branch undoes the other's
	 * placement.
	 */
	public void setPanelVisible( boolean visible ) {
		
		animating = false;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) continueButton.getLayoutParams();
		
		if( visible ) {
			scrollView.setVisibility( View.VISIBLE );
			skipButton.setVisibility( View.VISIBLE );
			messageHolder.setVisibility( View.INVISIBLE );
			
			params.addRule( RelativeLayout.CENTER_VERTICAL, 0 );
			params.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM, 1 );
			
			params.width = AppUtils.dpToPx( 90, getActivity() );
			params.height = params.width;
		}
		else{
			scrollView.setVisibility( View.INVISIBLE );
			skipButton.setVisibility( View.INVISIBLE );
			messageHolder.setVisibility( View.VISIBLE );
			
			params.addRule( RelativeLayout.CENTER_VERTICAL, 1 );
			params.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM, 0 );
			
			params.width = AppUtils.dpToPx( 150, getActivity() );
			params.height = params.width;
		}
		
		continueButton.setLayoutParams( params );
		continueButton.requestLayout();
	}

	/**
	 * Animates between the collapsed and expanded layouts. The continue button is moved by t, the
	 * distance from a point 20% down the button to the top of the message holder. For example,
	 * with the button's top at 400, height 300 and holder top 100: 400 + 60 = 460, so t = 100 -
	 * 460 = -360.
	 */
	public void animateToggle( boolean expand ) {
		
		//ignore if still animating
		if( animating ){ return; }
		animating = true;
		
		//calculate distance moved
		double top = continueButton.getTop();
		double height = continueButton.getHeight();
		double diff = height * 0.2;
		top += diff;
		int t = (int) top;
		t = ( messageHolder.getTop() - t );
		
		//set panel visible if we can't animate
		if( Build.VERSION.SDK_INT < 11 ){
			setPanelVisible( expand );
			return;
		}
		
		//animate if we can
		AnimatorSet set = new AnimatorSet();
		
		if( expand ){
			set.playTogether( ObjectAnimator.ofFloat( scrollView, "alpha", new float[] { 0f, 1f } ),
					ObjectAnimator.ofFloat( scrollView, "translationY", new float[] { -slideDistance, 0f } ),
					ObjectAnimator.ofFloat( continueButton, "translationY", new float[] { 0f, t } ),
					ObjectAnimator.ofFloat( continueButton, "scaleX", new float[] { 1f, 0.6f } ),
					ObjectAnimator.ofFloat( continueButton, "scaleY", new float[] { 1f, 0.6f } ),
					ObjectAnimator.ofFloat( continueButton, "rotation", new float[] { 0f, 15f, 0f } ),
					ObjectAnimator.ofFloat( messageHolder, "translationY", new float[] { 0,slideDistance } ),
					ObjectAnimator.ofFloat( skipButton, "translationY", new float[] { -slideDistance, 0f } ),
					ObjectAnimator.ofFloat( skipButton, "alpha", new float[] { 0f, 1f } ) );
		}
		else{
			set.playTogether( ObjectAnimator.ofFloat( scrollView, "alpha", new float[] { 1f, 0f } ),
					ObjectAnimator.ofFloat( scrollView, "translationY", new float[] { 0f, -slideDistance } ),
					ObjectAnimator.ofFloat( continueButton, "translationY", new float[] { t, 0f } ),
					ObjectAnimator.ofFloat( continueButton, "scaleX", new float[] { 0.6f, 1f } ),
					ObjectAnimator.ofFloat( continueButton, "scaleY", new float[] { 0.6f, 1f } ),
					ObjectAnimator.ofFloat( continueButton, "rotation", new float[] { 0f, -15f, 0f } ),
					ObjectAnimator.ofFloat( messageHolder, "translationY", new float[] { slideDistance,0f } ),
					ObjectAnimator.ofFloat( skipButton, "translationY", new float[] { 0f, -slideDistance } ),
					ObjectAnimator.ofFloat( skipButton, "alpha", new float[] { 1f, 0f } ) );
		}
		
		// VotingAnimationListener receives the animation's lifecycle callbacks for this fragment.
		set.addListener( new VotingAnimationListener( this ) );
		set.setInterpolator( new OvershootInterpolator() );
		set.setDuration( 500 );
		set.start();
		
		// Flipped when the animation starts, not when it ends, so showHint sees the new mode
		// straight away.
		expanded = !expanded;
	}

	/**
	 * Cancels any previous spinner first so two rotations never run on the icon. It sets loading,
	 * which blocks clicks, and spins endlessly at 500 ms per turn.
	 */
	private void startSpinner(){
		
		//stop the previous animation
		if( spinAnimator != null ){
			spinAnimator.cancel();
			spinAnimator = null;
		}
		
		loading = true;
		
		loadingIcon.setImageResource( R.drawable.vote_loading );
		
		spinAnimator = ObjectAnimator.ofFloat( loadingIcon, "rotation", new float[] { 0f, 360f } );
		spinAnimator.setRepeatCount( -1 );
		spinAnimator.setDuration( 500 );
		spinAnimator.setInterpolator( new LinearInterpolator() );
		spinAnimator.start();
	}
	
	/**
	 * Ends the rotation, clears loading so clicks work again, and restores the resting icon.
	 */
	final void stopSpinner(  ){
		
		//stop the animation
		if( spinAnimator != null ){
			spinAnimator.cancel();
			spinAnimator = null;
		}
		
		loading = false;
		loadingIcon.setImageResource( R.drawable.vote_normal );
	}
	
	/**
	 * The factory builds the switcher's text views. The slide in and slide out animations play
	 * only when setMessageText is called with animate true.
	 */
	private TextSwitcher createMessageSwitcher(){
		TextSwitcher switcher = (TextSwitcher) root.findViewById( R.id.vote_message );
		MessageViewFactory f = new MessageViewFactory( this );
		switcher.setFactory( f );
		
		Animation in = AnimationUtils.loadAnimation( getActivity(), android.R.anim.slide_in_left );
		Animation out = AnimationUtils.loadAnimation( getActivity(), android.R.anim.slide_out_right );
		
		switcher.setInAnimation( in );
		switcher.setOutAnimation( out );
		
		return switcher;
	}
	
	private void initState(  ){
		//set up request JSON
		try{
			// If a put throws, the exception is ignored and voteRequest keeps whatever
			// createRequestJson produced.
			voteRequest = AppDatabase.createRequestJson( getActivity() );
			voteRequest.put( "sessionId", sessionId );
		}
		catch( JSONException e ){}
		
		//text color etc
		textColor = AppDatabase.getInstance( getActivity() ).getColor(11 );
		slideDistance = AppUtils.dpToPx( 100, getActivity() );
	}
}
