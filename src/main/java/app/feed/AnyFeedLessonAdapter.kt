/*
 * Shows BookEntity courses as cards in a RecyclerView and decides what a tap on a card opens.
 * bindItem fills each card's progress, live status, thumbnail, membership badge, title and
 * publisher, then attaches a click listener that runs onItemClick. onItemClick first calls
 * checkAccessAndRedirect, which may send the user to fill in profile fields or verify a phone or
 * email. Only when no redirect happens does the tap open a package listing or the course contents,
 * or show a message for an unavailable or expired course. submitList appends to the list given to
 * the constructor, so the caller's list grows too.
 */
package app.feed

import android.app.AlertDialog
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.databinding.LessonItemBinding
import com.galridex.reader.R.string as StringRes
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.CourseTocActivity2
import com.galridex.reader.activity.MyPackageCoursesActivity
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.onboarding.activities.CustomFieldsActivity
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.ImageLoader
import com.galridex.reader.utility.SessionUtility

class AnyFeedLessonAdapter(private val activity: BaseActivity, private val list: ArrayList<BookEntity>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val tag = "AnyFeedLessonConAdapter"
    /**
     * Read for feature flags, verification state and membership in checkAccessAndRedirect and
     * bindItem.
     */
    private var session = SessionUtility.getInstance(activity)

    /**
     * Returns true once it has started a redirect, and then the tap does nothing more. Checks run
     * in order and stop at the first one that fails: custom fields, then phone, then email, the
     * last two only when their feature flag is on. Example: fields filled, phone flag off, and
     * email flag on with email unverified opens the email check.
     */
    private fun checkAccessAndRedirect(): Boolean {
        if (!AppUtils.areCustomFieldsFilled(activity)) {
            val customFields = Intent(activity, CustomFieldsActivity::class.java)
            customFields.putExtra("IS_PART_OF_COURSES", true)
            activity.startActivity(customFields)
            return true
        }
        if (session.isFeatureEnabled("userMobileVerify") && !session.getUserBooleanInfo("phoneVerified")) {
            val intent = Intent(activity, EmailPhoneLoginActivity::class.java)
            intent.putExtra("IS_VERIFY_PHONE", true)
            activity.startActivity(intent)
            return true
        }
        if (session.isFeatureEnabled("userEmailVerify") && !session.getUserBooleanInfo("emailVerified")) {
            val intent = Intent(activity, EmailPhoneLoginActivity::class.java)
            intent.putExtra("IS_VERIFY_EMAIL", true)
            activity.startActivity(intent)
            return true
        }
        return false
    }

    private val onItemClick: (BookEntity, ApplicationLevel, View) -> Unit = { item, appLevel, _ ->
        if (!checkAccessAndRedirect()) {
            // A "package" courseType, in any letter case, opens that package's course list with
            // its id and title. Every other type goes through the checks below.
            if (item.courseType.equals("package", true)) {
                val packageCoursesIntent = Intent(activity, MyPackageCoursesActivity::class.java)
                packageCoursesIntent.putExtra("PACKAGE_ID", item.bookId)
                packageCoursesIntent.putExtra("PACKAGE_TITLE", item.title)
                activity.startActivity(packageCoursesIntent)
            } else {
                val isAvailableOnAndroid = item.isAvailableOnAndroid
                val isAvailableForMarket = item.isAvailableForMarket
                // Not on Android shows the not-available toast. On Android and not expired opens
                // the contents. Expired and not for market shows the expired toast. Expired and
                // for market offers a dialog that leads to the store.
                if (isAvailableOnAndroid) {
                    if (item.isExpired) {
                        if (!isAvailableForMarket) {
                            Toast.makeText(activity, appLevel.getLocalizedString(StringRes.course_expired_msg, "course_expired_msg"), Toast.LENGTH_SHORT).show()
                        } else {
                            val builder = AlertDialog.Builder(activity)
                                .setTitle(item.title)
                                .setMessage(appLevel.getLocalizedString(StringRes.course_validity_expired_msg, "course_validity_expired_msg"))
                                .setCancelable(true)
                                .setNegativeButton(appLevel.getLocalizedString(StringRes.cancel, "cancel")) { dialog, _ ->
                                    dialog.dismiss()
                                }

                                .setPositiveButton(appLevel.getLocalizedString(StringRes.gotostore, "gotostore")) { dialog, _ ->
                                    dialog.dismiss()
                                    val webUrlId = item.webUrlId
                                    // An empty webUrlId shows a generic error toast instead of
                                    // opening the course web page.
                                    if (webUrlId.isNotEmpty()) {
                                        val courseWebIntent = AppUtils.getCourseWebIntent(activity)
                                        courseWebIntent.putExtra("COURSE_WEB_URL", item.webUrlId)
                                        activity.startActivity(courseWebIntent)
                                    } else {
                                        Toast.makeText(activity, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show()
                                    }

                                }
                            builder.show()
                        }
                    } else {
                        // Courses opened from this list are always passed as not downloaded.
                        openCourseToc(item, false)
                    }
                } else {
                    Toast.makeText(activity, appLevel.getLocalizedString(StringRes.course_not_available_on_device_alert, "course_not_available_on_device_alert"), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Puts the course's id, title, type, offline flag and validity type into extras for
     * CourseTocActivity2, with IS_SAMPLE set to false.
     */
    private fun openCourseToc(bookEntity: BookEntity, isDownloaded: Boolean) {
        val intent = Intent(activity, CourseTocActivity2::class.java)
        intent.putExtra("IS_DOWNLOADED", isDownloaded)
        intent.putExtra("IS_ITEM_DOWNLOADABLE", bookEntity.isAllowOffLine)
        intent.putExtra("TITLE", bookEntity.title)
        intent.putExtra("COURSE_ID", bookEntity.bookId)
        intent.putExtra("COURSE_TYPE", bookEntity.courseType)
        intent.putExtra("IS_SAMPLE", false)
        intent.putExtra("VALIDITY_TYPE", bookEntity.validityType)
        activity.startActivity(intent)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LessonViewHolder {
        return LessonViewHolder(LessonItemBinding.inflate(LayoutInflater.from(activity), parent, false))
    }

    override fun getItemCount(): Int = list.size

    /**
     * Each view is set on every path through these conditions, so a recycled holder never keeps a
     * previous course's progress, status, badge or publisher.
     */
    fun bindItem(holder: LessonViewHolder, position: Int) {
        val lessonViewHolder = holder
        val lesson = list[position]
        val mAppLevel = ApplicationLevel.getInstance()
        // The bar runs out of 100, and the text is the number followed by the localized completed
        // text; for example, 40 fills the bar to 40. Zero or less hides the row.
        if (lesson.courseProgress > 0) {
            lessonViewHolder.binding.progressBar.max = 100f
            lessonViewHolder.binding.progressBar.progress = lesson.courseProgress.toFloat()
            lessonViewHolder.binding.progressText.text = "${lesson.courseProgress}${activity.applicationLevel.getLocalizedString(StringRes.percent_completed, "percent_completed")}"
            lessonViewHolder.binding.progressLayout.visibility = View.VISIBLE
        } else {
            lessonViewHolder.binding.progressLayout.visibility = View.GONE
        }
        //Live Course Status Display
        lessonViewHolder.binding.statusText.text = activity.applicationLevel.getLocalizedString(StringRes.live_course_status, "live_course_status")
        // Hidden by default and shown when the course has at least one live class or live test.
        lessonViewHolder.binding.statusText.visibility = View.GONE
        if (lesson.liveClassCount > 0) {
            lessonViewHolder.binding.statusText.visibility = View.VISIBLE
        }
        if (lesson.liveTestCount > 0) {
            lessonViewHolder.binding.statusText.visibility = View.VISIBLE
        }
        //Lesson Item Display
        ImageLoader.loadImage(lessonViewHolder.binding.thumbnail, lesson.thumbnailUrl, 0, true)
        lessonViewHolder.binding.membershipText.text = activity.applicationLevel.getLocalizedString(StringRes.included_in_membership, "included_in_membership")
        // The badge needs a membership course and a user with either an active membership or paid
        // access; the two visible branches differ only in which session check passed.
        if (lesson.isAvailableForMembership && session.hasActiveMembership()) {
            lessonViewHolder.binding.membershipBadge.visibility = View.VISIBLE
        } else if (lesson.isAvailableForMembership && session.hasPaidAccess()) {
            lessonViewHolder.binding.membershipBadge.visibility = View.VISIBLE
        } else {
            lessonViewHolder.binding.membershipBadge.visibility = View.GONE
        }
        lessonViewHolder.binding.titleText.text = lesson.title
        // A null or empty publisher hides the line. Otherwise it shows the localized by-text, a
        // space and the publisher.
        if (lesson.publisher.isNullOrEmpty()) {
            lessonViewHolder.binding.publisherText.text = ""
            lessonViewHolder.binding.publisherText.visibility = View.GONE
        } else {
            lessonViewHolder.binding.publisherText.text = activity.applicationLevel.getLocalizedString(StringRes.by_text, "by_text") + " " + lesson.publisher
            lessonViewHolder.binding.publisherText.visibility = View.VISIBLE
        }
        // The listener is set again on every bind and captures this position's lesson, so a tap
        // acts on the course the card is showing.
        lessonViewHolder.binding.itemLayout.setOnClickListener {
            onItemClick(lesson, mAppLevel, it)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItemViewType is not overridden, so every row is a LessonViewHolder and the cast
        // matches onCreateViewHolder.
        bindItem(holder as LessonViewHolder, position)
    }

    /**
     * Appends and signals only the new range. For example, 4 existing plus 2 new inserts at
     * positions 4 and 5.
     */
    fun submitList(newGraphyList: List<BookEntity>) {
        val positionStart = list.size
        list.addAll(newGraphyList)
        notifyItemRangeInserted(positionStart, newGraphyList.size)
    }

    class LessonViewHolder(val binding: LessonItemBinding) :
        RecyclerView.ViewHolder(binding.root)
}
