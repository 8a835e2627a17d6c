package setting

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.brirozo.ActionClickListener
import app.cache.SystemUtil
import com.quabevik.aqua.launcher.app.brinelor.BrineLorNavigator
import com.quabevik.aqua.launcher.app.brinelor.awaiting.AwaitTerminationService
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.kisekae.receiver.DefaultSettingRoleManager

/**
 * Tutorial step that asks the user to make this launcher the default home app.
 * source tells where the step was opened from (logged as "tutorial_" + source).
 */
class DefaultSettingFragment : Fragment(), BrineLorNavigator {

    // Built with the fragment, before onCreate, as DefaultSettingRoleManager requires.
    @JvmField
    val roleManager = DefaultSettingRoleManager(this)

    val source: String
        get() = arguments?.getString(ARG_SOURCE) ?: TAG

    val hostContext: Context
        get() = requireContext()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_tutorial_default_setting_normal, container, false)

    /** The button asks to become the default home (ActionClickListener kind 3: the role request). */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val button = view.findViewById<View>(R.id.set_default_home)
        button.setOnClickListener(ActionClickListener(this, button, 3))
    }

    /**
     * Back from the request with this launcher as the default home: the wizard ends as
     * BrineLorUtils.replaceFragment ends it for a launcher that is the default already.
     */
    override fun onResume() {
        super.onResume()
        if (SystemUtil.isDefaultLauncher(hostContext)) AwaitTerminationService().invoke(activity)
    }

    /**
     * Shown on the wizard stack like the other wizard pages; Back pops it.
     */
    override fun showFragment(fragmentManager: FragmentManager, next: Fragment) {
        fragmentManager.beginTransaction().apply {
            add(R.id.wizard_stack, next, TAG)
            addToBackStack(TAG)
            commit()
        }
    }

    companion object {
        const val TAG = "DefaultSettingFragment"
        private const val ARG_SOURCE = "source"

        @JvmStatic
        fun newInstance(source: String, context: Context): DefaultSettingFragment =
            DefaultSettingFragment().apply { arguments = Bundle().apply { putString(ARG_SOURCE, source) } }

        @JvmStatic
        fun newInstance(context: Context): DefaultSettingFragment = newInstance(TAG, context)
    }
}
