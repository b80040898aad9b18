package au.com.welvavan.evie.Models.Polls;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A voting question with its answer choices; the user answers it by tapping a choice.
 */
public class Question {

    private final String questionId;
    private final String text;
    private final List<String[]> choices;
    private String answer;

    /**
     * @param choices each choice's id and text
     */
    public Question(String questionId, String text, List<String[]> choices) {
        this.questionId = questionId;
        this.text = text;
        // Each choice is {id, text}: the id becomes the answer and the text is shown.
        this.choices = choices;
    }

    public String getQuestionId() {
        return questionId;
    }

    /**
     * The id of the chosen answer, or null before one is chosen.
     */
    public String getAnswer() {
        return answer;
    }

    public boolean isAnswered() {
        return answer != null;
    }

    /**
     * Adds the question's text and its choices to the container; a tapped choice becomes the
     * answer and is marked in the text colour.
     */
    public void render(Context context, LayoutInflater inflater, LinearLayout container, final int textColor) {
        // 12 dp in pixels. At density 2.0 this is 24 px.
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        TextView title = new TextView(context);
        title.setText(text);
        title.setTextColor(textColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setPadding(padding, padding, padding, padding);
        container.addView(title);

        // Filled as the loop runs. By the time a choice is tapped, it holds every choice of this
        // render.
        final List<TextView> views = new ArrayList<>();
        for (final String[] choice : choices) {
            final TextView view = new TextView(context);
            view.setText(choice[1]);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            view.setPadding(padding, padding, padding, padding);
            view.setTextColor(textColor);
            view.setBackgroundColor(Color.WHITE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A later tap replaces the earlier answer.
                    answer = choice[0];
                    // Resets every choice first, so only the tapped one shows the selected colours
                    // (white on the text colour).
                    for (TextView other : views) {
                        other.setTextColor(textColor);
                        other.setBackgroundColor(Color.WHITE);
                    }
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(textColor);
                }
            });
            views.add(view);
            container.addView(view);
        }
    }
}
