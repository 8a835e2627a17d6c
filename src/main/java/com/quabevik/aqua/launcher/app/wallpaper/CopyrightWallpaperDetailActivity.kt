/*
 * Hosts a WallpaperDetailFragment, built with the launching intent's extras as arguments. Back
 * resets ErrorHandlerHolder and finishes the activity.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import base.BaseActivity
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.quabevik.aqua.launcher.buzzhome.R

class CopyrightWallpaperDetailActivity : BaseActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_copyright_wallpaper_detail)

        val extras = intent.extras

        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(
            R.id.content_container,
            Fragment.instantiate(this, WallpaperDetailFragment::class.java.getName(), extras),
            null
        )
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * Overrides the default, so the fragment back-stack entry added in onCreate is never popped on
     * its own.
     */
    public override fun onBackPressed() {
        ErrorHandlerHolder.reset()
        finish()
    }
}
