/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
 * registry serves: why a player could not be initialised.
 */
package com.google.android.youtube.player;

/**
 * No isUserRecoverableError or getErrorDialog, which the real enum has.
 */
public enum YouTubeInitializationResult {
    SUCCESS,
    INTERNAL_ERROR,
    SERVICE_MISSING,
    DEVELOPER_KEY_INVALID
}
