package sessions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * One page per testimonial of a live session: what was said and who said it. Compact pages leave
 * out the author's photo.
 */
class TestimonialsPagerAdapter(
    fragmentManager: FragmentManager,
    private val testimonials: List<Any?>,
    private val compact: Boolean
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = testimonials.size

    override fun getItem(position: Int): Fragment {
        val testimonial = testimonials[position]
        return SessionPageFragment.newInstance(
            SessionItemFields.read(testimonial, "name", "author"),
            SessionItemFields.read(testimonial, "text", "testimonial", "description"),
            SessionItemFields.read(testimonial, "image", "profilePic", "imageUrl"),
            !compact
        )
    }
}
