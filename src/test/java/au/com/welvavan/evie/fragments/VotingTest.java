package au.com.welvavan.evie.fragments;

import android.view.View;
import android.widget.TextView;

import au.com.welvavan.evie.AppRunner;
import au.com.welvavan.evie.Models.TemplateActivity;

import com.crowdcomms.elements.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VotingTest {

    @Rule
    public final AppRunner.ServerRule stub = new AppRunner.ServerRule();

    TemplateActivity activity;
    VotingFragment voting;

    @Before
    public void openVoting() throws Exception {
        activity = AppRunner.start(null, stub.server.baseUrl());
        AppRunner.perform(activity, "open 201 1");
        voting = (VotingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.page_container);
    }

    String message() {
        return ((TextView) voting.messageSwitcher.getCurrentView()).getText().toString();
    }

    @Test
    public void aQuestionIsFetchedAnsweredAndSubmittedThenTheNextComes() throws Exception {
        assertEquals("Tap to get the first question.", message());
        AppRunner.perform(activity, "tapid vote_continue");
        assertEquals(1, voting.state);
        assertEquals(View.VISIBLE, voting.scrollView.getVisibility());
        AppRunner.perform(activity, "tap Social media");
        AppRunner.perform(activity, "tapid vote_continue");
        assertEquals(0, voting.state);
        assertEquals("Thanks, your vote is in!", message());
        AppRunner.perform(activity, "tapid vote_continue");
        assertEquals("q2", voting.currentQuestion.getQuestionId());
        AppRunner.perform(activity, "tap Design");
        AppRunner.perform(activity, "tapid vote_continue");
        AppRunner.perform(activity, "tapid vote_continue");
        assertEquals(0, voting.state);
        assertEquals("There are no more questions.", message());
    }

    @Test
    public void eachSubmitCodeLeadsToItsStateAndMessage() throws Exception {
        Object[][] cases = {{200, 0, "Thanks, your vote is in!"}, {201, 0, "There are no more questions."},
                {400, 2, "Your vote could not be sent. Tap to try again."},
                {401, 2, "Your vote could not be accepted."},
                {402, 0, "You have answered this question already."},
                {500, 2, "Your vote could not be sent. Tap to try again."}};
        for (Object[] c : cases) {
            voting.state = 1;
            voting.animating = false;
            voting.handleSubmitResponse(new JSONObject().put("response", c[0]));
            assertEquals(c[0] + "", c[1], voting.state);
            assertEquals(c[0] + "", c[2], message());
        }
        voting.state = 1;
        voting.handleSubmitResponse(new JSONObject().put("response", 302));
        assertEquals(1, voting.state);
    }

    @Test
    public void continueWithoutAnAnswerAsksForOneAndSkipDropsTheQuestion() throws Exception {
        AppRunner.perform(activity, "tapid vote_continue");
        AppRunner.perform(activity, "tapid vote_continue");
        assertEquals(2, voting.state);
        assertEquals("Choose an answer first.", message());
        AppRunner.perform(activity, "tapid vote_continue");
        assertEquals(1, voting.state);
        assertEquals("q1", voting.currentQuestion.getQuestionId());
        AppRunner.perform(activity, "tapid vote_skip");
        assertEquals(0, voting.state);
        assertEquals("Question skipped.", message());
        AppRunner.perform(activity, "tapid vote_continue");
        assertEquals("q1", voting.currentQuestion.getQuestionId());
    }

    @Test
    public void tapsWhileLoadingAreIgnoredAndAFailedFetchShowsTheError() throws Exception {
        View skip = activity.findViewById(R.id.vote_skip);
        activity.findViewById(R.id.vote_continue).performClick();
        assertTrue(voting.loading);
        skip.performClick();
        activity.findViewById(R.id.vote_continue).performClick();
        AppRunner.settle(1000);
        assertEquals(1, voting.state);

        stub.server.stop();
        AppRunner.perform(activity, "tapid vote_skip");
        AppRunner.perform(activity, "tapid vote_continue");
        assertEquals(0, voting.state);
        assertEquals("Something went wrong. Tap to try again.", message());

        voting.handleQuestionResponse(new JSONObject().put("response", 200).put("question", new JSONObject().put("questionId", "q9")));
        assertEquals(0, voting.state);
        assertNull(voting.currentQuestion);
    }
}
