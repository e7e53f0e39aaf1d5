/*
 * Three analytics event categories: BUTTON, SCREEN and PUSH.
 */
package cz.nordevio.adamviewer.util;

public enum AnalyticsEvent {
    BUTTON, SCREEN, PUSH
}
