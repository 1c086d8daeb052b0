/*
 * Pages a fixed list of prebuilt views: each page's key is the view itself, added to the container
 * when shown and removed when paged out, so the same instance is reused.
 */
package app.lib.core.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/** Pages the guide's views. */
class GuidePagerAdapter(private val views: List<View>, ctx: Context) : PagerAdapter() {

    override fun getCount() = views.size

    /**
     * Identity works because instantiateItem returns the view as the key.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(views[position])
        return views[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
