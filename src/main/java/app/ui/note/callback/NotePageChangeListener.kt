/*
 * Keeps a note screen's page label and previous/next button tints in step with the page its
 * ViewPager shows. Only onPageSelected does any work, and it reads the index and page count from
 * the SessionNote's pager and adapter each time, so both must be set before a page is selected.
 */
package app.ui.note.callback

import androidx.viewpager.widget.ViewPager
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.note.SessionNote

class NotePageChangeListener(val note: SessionNote) : ViewPager.OnPageChangeListener{

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
        note.pageNoText!!.text =
            "Page No.\n${(note.viewPager!!.currentItem + 1)}/${note.viewPager!!.adapter!!.count}"
        // The first block sets the tint for the first page. The second block can then turn next
        // grey on the last page.
        if (note.viewPager!!.currentItem == 0) {
            note.previousButton!!.setColorFilter(note.resources.getColor(R.color.grey))
            note.nextButton!!.setColorFilter(note.resources.getColor(R.color.black))
        } else {
            note.previousButton!!.setColorFilter(note.resources.getColor(R.color.black))
            note.nextButton!!.setColorFilter(note.resources.getColor(R.color.black))
        }
        // Example: with 3 pages and item 2, the label is "3/3", previous is black and next is
        // grey. With a single page, both buttons end grey.
        if (note.viewPager!!.currentItem + 1 == note.viewPager!!.adapter!!.count) {
            note.nextButton!!.setColorFilter(note.resources.getColor(R.color.grey))
        } else {
            note.nextButton!!.setColorFilter(note.resources.getColor(R.color.black))
            note.previousButton!!.setColorFilter(note.resources.getColor(if (note.viewPager!!.currentItem == 0) R.color.grey else R.color.black))
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
