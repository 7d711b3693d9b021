/*
 * Builds one page of the slider from four values. newInstance stores the title, text, image URL
 * and show-image flag in the fragment's arguments Bundle; onCreateView inflates the layout, and
 * onViewCreated then reads the same keys back into the views. Because the values live in
 * arguments, a page that the pager destroys and later rebuilds shows the same content.
 */
package sessions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.galridex.reader.R

/**
 * A page of the hosts or testimonials slider: a title (the person's name), a text and an optional
 * photo.
 */
class SessionPageFragment : Fragment() {

    companion object {
        /**
         * The keys written here must match the ones read in onViewCreated; showImage false makes
         * that page hide its image view.
         */
        fun newInstance(title: String, text: String, imageUrl: String, showImage: Boolean): SessionPageFragment {
            return SessionPageFragment().apply {
                arguments = Bundle().apply {
                    putString("title", title)
                    putString("text", text)
                    putString("image_url", imageUrl)
                    putBoolean("show_image", showImage)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.page_live_session_person, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        view.findViewById<TextView>(R.id.person_name)!!.text = args.getString("title")
        view.findViewById<TextView>(R.id.person_text)!!.text = args.getString("text")
        val image = view.findViewById<ImageView>(R.id.person_image)!!
        val imageUrl = args.getString("image_url")
        // There are three cases. If the flag is set and a URL is present, Glide loads a
        // circle-cropped photo. If the flag is cleared, the view is set to GONE and takes no
        // space. If the flag is set but the URL is null or empty, the image view stays as the
        // layout defines it.
        if (args.getBoolean("show_image") && !imageUrl.isNullOrEmpty()) {
            Glide.with(this).load(imageUrl).circleCrop().into(image)
        } else if (!args.getBoolean("show_image")) {
            image.visibility = View.GONE
        }
    }
}
