/*
 * Inflates a single layout chosen by the caller of newInstance, and does nothing else. The layout
 * id is carried in the arguments bundle and also written to saved state, with the welcome layout
 * as the fallback.
 */
package nl.tortatia.android.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

import nl.tortatia.android.R

class GenericFragment : Fragment() {

    @LayoutRes
    private var layoutResId: Int = R.layout.fragment_welcome

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments win over saved state; because getInt returns a plain Int, the later fallbacks
        // only apply when the bundle itself is null.
        layoutResId = arguments?.getInt(KEY_EXTRA_LAYOUT_RES_ID)
                ?: savedInstanceState?.getInt(KEY_EXTRA_LAYOUT_RES_ID) ?: R.layout.fragment_welcome
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(layoutResId, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_EXTRA_LAYOUT_RES_ID, layoutResId)
        super.onSaveInstanceState(outState)
    }

    companion object {

        private const val KEY_EXTRA_LAYOUT_RES_ID = "key_extra_layout_res_id"

        /**
         * Storing the id in arguments instead of a constructor parameter lets it survive when the
         * system recreates the fragment.
         */
        fun newInstance(@LayoutRes layoutResId: Int): GenericFragment {
            val fragment = GenericFragment()
            val args = Bundle()
            args.putInt(KEY_EXTRA_LAYOUT_RES_ID, layoutResId)
            fragment.arguments = args
            return fragment
        }
    }

}
