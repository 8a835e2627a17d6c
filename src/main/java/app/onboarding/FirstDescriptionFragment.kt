/*
 * Onboarding screen that inflates its layout, logs a page view, records in preferences that it has
 * been shown, and hands its next button to a tagged click listener.
 */
package app.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.quasalio.UltTracker
import com.quabevik.appwidget.TaggedClickListener
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.common.util.PrefsHelper
import jp.co.weltalin.android.ult.UltConst

class FirstDescriptionFragment : Fragment() {

    companion object {
        const val defaultInt = 0

        /** Whether the first description has been shown. */
        @JvmField
        val SHOWN_PREF = PrefsHelper.BoolKey("first_description_shown", false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_first_description, container, false)
    }

    /**
     * The shown flag is set as soon as the view exists, before any tap, so it reads true even when
     * the user leaves without pressing next.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        UltTracker.logViewForType(view.context, UltConst.PageType.FIRST_DESCRIPTION)
        SHOWN_PREF.setValue(view.context, true)
        // The listener receives the view, this fragment and the tag 13, and it alone decides what
        // a tap on next does.
        view.findViewById<View>(R.id.next).setOnClickListener(TaggedClickListener(view, this, 13))
    }
}
