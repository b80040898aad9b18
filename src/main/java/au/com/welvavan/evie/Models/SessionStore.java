package au.com.welvavan.evie.Models;

import android.content.Context;

/**
 * The store of the voting sessions that the pages share; the server keeps each session's questions
 * and answers.
 */
public class SessionStore {

    private static SessionStore instance;

    /**
     * Synchronized, so threads racing on first use share one instance.
     */
    public static synchronized SessionStore getInstance(Context context) {
        if (instance == null) {
            instance = new SessionStore();
        }
        return instance;
    }
}
