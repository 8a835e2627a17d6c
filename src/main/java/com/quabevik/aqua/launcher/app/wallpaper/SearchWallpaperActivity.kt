/*
 * Hosts a WallpaperSearchFragment and turns the listener callbacks into an activity result before
 * finishing. A non-empty message returns RESULT_OK with a keyword extra. A category result returns
 * categoryId and categoryName, and onFailure returns colorCode and colorName, also with RESULT_OK.
 * Back and a null or empty message both cancel.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import base.BaseActivity
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.quabevik.aqua.launcher.buzzhome.R

class SearchWallpaperActivity : BaseActivity(), WallpaperActionListener {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_search_wallpaper)

        val extras = intent.extras

        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(
            R.id.content_container,
            Fragment.instantiate(this, WallpaperSearchFragment::class.java.getName(), extras),
            null
        )
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * Routed through onMessage, so back always gives RESULT_CANCELED with no data and skips the
     * fragment back stack.
     */
    public override fun onBackPressed() {
        onMessage(null)
    }

    override fun onMessage(result: String?) {
        if (result == null || result.isEmpty()) {
            setResult(Activity.RESULT_CANCELED, null)
            finish()
        } else {
            val data = Intent()
            val bundle = Bundle()
            bundle.putString("keyword", result)
            data.putExtras(bundle)
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    override fun onResult(categoryId: Int, categoryName: String?) {
        val data = Intent()
        val bundle = Bundle()
        bundle.putInt("categoryId", categoryId)
        bundle.putString("categoryName", categoryName)
        data.putExtras(bundle)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * Reports a colour pick as a successful result, not as a failure.
     */
    override fun onFailure(colorCode: Int, colorName: String?) {
        val data = Intent()
        val bundle = Bundle()
        bundle.putInt("colorCode", colorCode)
        bundle.putString("colorName", colorName)
        data.putExtras(bundle)
        setResult(Activity.RESULT_OK, data)
        finish()
    }
}
