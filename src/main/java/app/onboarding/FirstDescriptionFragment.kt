package app.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.effect.FileUtils2
import app.quasalio.UltTracker
import com.quabevik.appwidget.TaggedClickListener
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.ult.UltConst

class FirstDescriptionFragment : Fragment() {

    companion object {
        const val defaultInt = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        return inflater.inflate(R.layout.fragment_first_description, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        UltTracker.logViewForType(view.context, UltConst.PageType.FIRST_DESCRIPTION)
        // Marks the description as shown once its view is created.
        FileUtils2.instance.setShown(view.context, true)
        // Tag 13 identifies this click to TaggedClickListener.
        view.findViewById<View>(R.id.next).setOnClickListener(TaggedClickListener(view, this, 13))
    }
}
