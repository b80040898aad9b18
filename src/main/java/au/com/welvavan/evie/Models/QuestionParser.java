package au.com.welvavan.evie.Models;

import au.com.welvavan.evie.Models.Polls.Question;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a question of the server: {"questionId", "text", "choices": [{"id", "text"}, ...]}.
 */
public class QuestionParser {

    /**
     * The question, or null when the JSON is not one: a missing id or text, or no choices.
     */
    public static Question parse(JSONObject json) {
        try {
            // A missing "choices" array, or a choice lacking "id" or "text", makes the whole
            // question null.
            JSONArray choices = json.getJSONArray("choices");
            List<String[]> options = new ArrayList<>();
            for (int i = 0; i < choices.length(); i++) {
                JSONObject choice = choices.getJSONObject(i);
                options.add(new String[]{choice.getString("id"), choice.getString("text")});
            }
            // A question needs at least one choice to be answerable.
            if (options.isEmpty()) return null;
            return new Question(json.getString("questionId"), json.getString("text"), options);
        } catch (JSONException e) {
            return null;
        }
    }
}
