/*
 * Adds a fullscreen toggle and source setup to an ExoPlayer instance. preparePlayer builds a
 * second, hidden, black PlayerView and adds it to the activity's root view. The icon in each view
 * moves playback between the two with PlayerView.switchTargetView, while hiding or restoring the
 * system bars, the action bar and, optionally, the forced orientation. The click listeners share
 * the two views and the activity captured at call time, and each call adds another overlay view.
 * setSource picks an HLS or progressive media source from the URL text and prepares the player
 * with it.
 */
package com.lanmelor.exofullscreen

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.dradalor.R

/**
 * Prepare [SimpleExoPlayer] and [PlayerView] for fullscreen.
 *
 * @param playerView The [PlayerView] to place your player.
 * @param forceLandscape The switch to force landscape mode when fullscreen mode opens. (default false)
 *
 * @see [exo_fullscreen_icon] R.id.exo_fullscreen_icon is the ResId for the button icon.
 */

fun SimpleExoPlayer.preparePlayer(playerView: PlayerView, forceLandscape: Boolean = false) {
    // The view's context must be an AppCompatActivity, or this cast throws ClassCastException.
    val activity = playerView.context as AppCompatActivity
    // The overlay is added at index childCount, which places it last so it draws above the root's
    // other children when visible.
    val playerViewFullscreen = PlayerView(activity) .apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        visibility = View.GONE
        setBackgroundColor(Color.BLACK)
    }

    (playerView.rootView as ViewGroup).addView(playerViewFullscreen, (playerView.rootView as ViewGroup).childCount)

    // Both player layouts must contain a view with the id exo_fullscreen_icon; a null lookup
    // result would throw on assignment to the non-null ImageView.
    val playerIcon: ImageView = playerView.findViewById(R.id.exo_fullscreen_icon)
    val fullscreenIcon: ImageView = playerViewFullscreen.findViewById(R.id.exo_fullscreen_icon)

    playerIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_fullscreen_open))
    fullscreenIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_fullscreen_close))

    /** to fullscreen mode */
    playerIcon.setOnClickListener {
        // With immersive sticky, a swipe shows the bars briefly and they then hide again.
        activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        activity.supportActionBar?.hide()
        if (forceLandscape) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        playerView.visibility = View.GONE
        playerViewFullscreen.visibility = View.VISIBLE
        // switchTargetView detaches the player's video output from the inline view and attaches it
        // to the overlay.
        PlayerView.switchTargetView(this, playerView, playerViewFullscreen)
    }

    /** to normal mode */
    fullscreenIcon.setOnClickListener {
        // Clearing all flags brings back the status and navigation bars; with forceLandscape the
        // orientation is set to portrait, not restored to its earlier value.
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        activity.supportActionBar?.show()
        if (forceLandscape) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        fullscreenIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_fullscreen_close))
        playerView.visibility = View.VISIBLE
        playerViewFullscreen.visibility = View.GONE
        PlayerView.switchTargetView(this, playerViewFullscreen, playerView)
    }
    // Fixed-height resize keeps the inline view's height and fits the width to the video's aspect
    // ratio.
    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
    playerView.player = this
}

/**
 * Setting sources for exoplayer
 */
fun SimpleExoPlayer.setSource(context: Context, url: String) {
    // The user agent is built from the literal name "app".
    val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "app"))
    prepare(
        when {
            // The choice rests only on the URL's final characters; any URL not ending in m3u8 or
            // m3u goes to the progressive source.
            url.endsWith("m3u8") || url.endsWith("m3u") -> {
                HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url))
            }
            else -> {
                ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url))
            }
        }
    )
}
