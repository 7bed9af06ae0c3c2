/*
 * Shows a five-page walkthrough in a ViewPager with a circle indicator, each page a
 * WalkthroughPageFragment told its index through the "position" argument. The callback given to
 * newInstance is called on every page selection with whether the last page is now shown. The pager
 * is set up in onActivityCreated, after onCreateView has produced the view that setViewPager looks
 * up.
 */
package nl.tortatia.android.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import me.relex.circleindicator.CircleIndicator

import nl.tortatia.android.R

class WalkthroughFragment : Fragment() {

    /**
     * Only newInstance sets this; while it is null, page selections are not reported.
     */
    private var onLastPageSelected:  (( Boolean) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_walkthrough, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setViewPager()
    }

    private fun setViewPager() {
        // childFragmentManager keeps the page fragments nested under this fragment.
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = ScreenSlidePagerAdapter(childFragmentManager)
        // Bound after the adapter is set, since the indicator draws its dots from the pager's
        // adapter.
        requireView().findViewById<CircleIndicator>(R.id.indicator).setViewPager(requireView().findViewById(R.id.viewPager))
        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // With 5 pages the last index is 4: selecting 4 passes true and 3 passes false;
                // with no adapter the comparison is against null and passes false.
                onLastPageSelected?.invoke(position == requireView().findViewById<ViewPager>(R.id.viewPager).adapter?.count?.minus(1))
            }

            override fun onPageScrollStateChanged(state: Int) {}

        })
    }

    /**
     *
     * Pager adapter class
     */
    private inner class ScreenSlidePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return WalkthroughPageFragment().apply {
                arguments = Bundle().apply {
                    putInt("position", position)
                }
            }
        }

        override fun getCount()= 5
    }

    companion object {

        /**
         * Returns new instance of [WalkthroughFragment]
         *
         * @param onLastPageSelected callback invoked when last page is selected
         *
         * @return new instance of [WalkthroughFragment]
         */
        fun newInstance(onLastPageSelected:  ( Boolean) -> Unit): WalkthroughFragment {
            return WalkthroughFragment().apply {
                this.onLastPageSelected = onLastPageSelected
            }
        }
    }
}
