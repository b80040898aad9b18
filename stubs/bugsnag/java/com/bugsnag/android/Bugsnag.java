package com.bugsnag.android;

import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for the error-reporting service's notifier, which no registry here serves. It keeps
 * the breadcrumbs that the app leaves, in memory, and sends nothing anywhere.
 */
public final class Bugsnag {

    private static final List<String> breadcrumbs = new ArrayList<>();

    private Bugsnag() {
    }

    public static synchronized void leaveBreadcrumb(String message) {
        breadcrumbs.add(message);
    }
}
