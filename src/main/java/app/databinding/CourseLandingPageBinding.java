/*
 * Binds the views of R.layout.activity_course_landing_page to typed final fields so callers can
 * reach them without their own lookups. A caller either calls an inflate overload, which inflates
 * the layout and hands its root to bind, or calls bind directly on a view already inflated from
 * that layout. bind looks up each id inside the root in a fixed order and stops at the first one
 * not found, throwing a NullPointerException that names it. Only when every lookup succeeds does
 * it call the private constructor, so every field of a returned binding holds a view. getRoot
 * hands back the RelativeLayout that was passed to bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.tabs.TabLayout;
import com.idlestar.ratingstar.RatingStarView;
import com.galridex.reader.customviews.ContentWrappingViewPager;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import com.galridex.reader.R;

/**
 * Binding for R.layout.activity_course_landing_page
 */
public final class CourseLandingPageBinding implements ViewBinding {
    /**
     * The view passed to bind, cast to RelativeLayout; it is not found by id, and it is kept apart
     * from rootLayout, which bind finds by R.id.root_layout among the views inside it.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Bound from R.id.about_creator_card; like every public field here it is assigned once in the
     * constructor and is never null in a binding returned by bind.
     */
    @NonNull
    public final MaterialCardView aboutCreatorCard;

    /**
     * Bound from R.id.about_creator_label.
     */
    @NonNull
    public final AppCompatTextView aboutCreatorLabel;

    /**
     * Bound from R.id.add_user_rating_bar; the layout must declare a RatingStarView under that id
     * or the cast in bind fails.
     */
    @NonNull
    public final RatingStarView addUserRatingBar;

    /**
     * Bound from R.id.back.
     */
    @NonNull
    public final AppCompatImageView back;

    /**
     * Bound from R.id.back2, a separate id from back, so both views must exist in the layout.
     */
    @NonNull
    public final AppCompatImageView back2;

    /**
     * Bound from R.id.background_view; typed as plain View, so any view class under that id is
     * accepted and only its absence makes bind fail.
     */
    @NonNull
    public final View backgroundView;

    /**
     * Bound from R.id.bottom_section.
     */
    @NonNull
    public final LinearLayoutCompat bottomSection;

    /**
     * Bound from R.id.btn_pick_a_plan.
     */
    @NonNull
    public final MaterialButton btnPickAPlan;

    /**
     * Bound from R.id.btn_post_review.
     */
    @NonNull
    public final MaterialButton btnPostReview;

    /**
     * Bound from R.id.btn_view_more.
     */
    @NonNull
    public final MaterialButton btnViewMore;

    /**
     * Bound from R.id.btn_view_more_reviews, an id distinct from btn_view_more.
     */
    @NonNull
    public final MaterialButton btnViewMoreReviews;

    /**
     * Bound from R.id.buy_button.
     */
    @NonNull
    public final MaterialButton buyButton;

    /**
     * Bound from R.id.certificate_card.
     */
    @NonNull
    public final MaterialCardView certificateCard;

    /**
     * Bound from R.id.dots_indicator; testimonialDotsIndicator is a second DotsIndicator under a
     * different id.
     */
    @NonNull
    public final DotsIndicator dotsIndicator;

    /**
     * Bound from R.id.empty_view; typed as plain View, so the view class in the layout is not
     * constrained.
     */
    @NonNull
    public final View emptyView;

    /**
     * Bound from R.id.et_write_a_review.
     */
    @NonNull
    public final AppCompatEditText etWriteAReview;

    /**
     * Bound from R.id.faqs_card.
     */
    @NonNull
    public final MaterialCardView faqsCard;

    /**
     * Bound from R.id.fl_back_share.
     */
    @NonNull
    public final FrameLayout flBackShare;

    /**
     * Bound from R.id.fl_profile_pics.
     */
    @NonNull
    public final FrameLayout flProfilePics;

    /**
     * Bound from R.id.frame_cart.
     */
    @NonNull
    public final FrameLayout frameCart;

    /**
     * Bound from R.id.highlights_label.
     */
    @NonNull
    public final AppCompatTextView highlightsLabel;

    /**
     * Bound from R.id.img_about_creator.
     */
    @NonNull
    public final AppCompatImageView imgAboutCreator;

    /**
     * Bound from R.id.img_certificate.
     */
    @NonNull
    public final AppCompatImageView imgCertificate;

    /**
     * Bound from R.id.inactive_tab_indicator; typed as plain View, so only its presence is
     * checked.
     */
    @NonNull
    public final View inactiveTabIndicator;

    /**
     * Bound from R.id.iv_cart.
     */
    @NonNull
    public final AppCompatImageView ivCart;

    /**
     * Bound from R.id.iv_fav.
     */
    @NonNull
    public final AppCompatImageView ivFav;

    /**
     * Bound from R.id.iv_share; shareIcon2 is a separate image view under R.id.share_icon2.
     */
    @NonNull
    public final AppCompatImageView ivShare;

    /**
     * Bound from R.id.ll_best_coupon.
     */
    @NonNull
    public final LinearLayoutCompat llBestCoupon;

    /**
     * Bound from R.id.ll_credit_label.
     */
    @NonNull
    public final LinearLayoutCompat llCreditLabel;

    /**
     * Bound from R.id.ll_key_highlights.
     */
    @NonNull
    public final LinearLayoutCompat llKeyHighlights;

    /**
     * Bound from R.id.ll_learner_count.
     */
    @NonNull
    public final LinearLayoutCompat llLearnerCount;

    /**
     * Bound from R.id.ll_membership; unlike the other ll fields it is typed LinearLayout rather
     * than LinearLayoutCompat, so the field type and the XML tag must change together.
     */
    @NonNull
    public final LinearLayout llMembership;

    /**
     * Bound from R.id.ll_outcomes.
     */
    @NonNull
    public final LinearLayoutCompat llOutcomes;

    /**
     * Bound from R.id.ll_pick_a_plan.
     */
    @NonNull
    public final LinearLayoutCompat llPickAPlan;

    /**
     * Bound from R.id.ll_rating_main.
     */
    @NonNull
    public final LinearLayoutCompat llRatingMain;

    /**
     * Bound from R.id.ll_ratings_header.
     */
    @NonNull
    public final LinearLayoutCompat llRatingsHeader;

    /**
     * Bound from R.id.modules_card.
     */
    @NonNull
    public final MaterialCardView modulesCard;

    /**
     * Bound from R.id.outcome_label.
     */
    @NonNull
    public final AppCompatTextView outcomeLabel;

    /**
     * Bound from R.id.package_chip.
     */
    @NonNull
    public final Chip packageChip;

    /**
     * Bound from R.id.parent_nested_scroll_view.
     */
    @NonNull
    public final NestedScrollView parentNestedScrollView;

    /**
     * Bound from R.id.profile_pic_1; the three profilePic fields map to ids ending in _1, _2 and
     * _3.
     */
    @NonNull
    public final AppCompatImageView profilePic1;

    /**
     * Bound from R.id.profile_pic_2.
     */
    @NonNull
    public final AppCompatImageView profilePic2;

    /**
     * Bound from R.id.profile_pic_3.
     */
    @NonNull
    public final AppCompatImageView profilePic3;

    /**
     * Bound from R.id.ratings_card.
     */
    @NonNull
    public final MaterialCardView ratingsCard;

    /**
     * Bound from R.id.ratings_label.
     */
    @NonNull
    public final AppCompatTextView ratingsLabel;

    /**
     * Bound from R.id.rl_bottom_main.
     */
    @NonNull
    public final RelativeLayout rlBottomMain;

    /**
     * Bound from R.id.rl_progress_part_payment.
     */
    @NonNull
    public final RelativeLayout rlProgressPartPayment;

    /**
     * Bound from R.id.root_layout by an ordinary lookup, and held apart from rootView; getRoot
     * returns rootView, never this field.
     */
    @NonNull
    public final RelativeLayout rootLayout;

    /**
     * Bound from R.id.rv_course_toc; the binding only holds the RecyclerView, and any adapter or
     * layout manager has to be set by the caller.
     */
    @NonNull
    public final RecyclerView rvCourseToc;

    /**
     * Bound from R.id.rv_faqs.
     */
    @NonNull
    public final RecyclerView rvFaqs;

    /**
     * Bound from R.id.rv_package_courses.
     */
    @NonNull
    public final RecyclerView rvPackageCourses;

    /**
     * Bound from R.id.rv_ratings.
     */
    @NonNull
    public final RecyclerView rvRatings;

    /**
     * Bound from R.id.share_icon2.
     */
    @NonNull
    public final AppCompatImageView shareIcon2;

    /**
     * Not a view but a nested binding, built by ShimmerLayoutVerticalBinding.bind from the view
     * found under R.id.shimmer_layout_vertical; that view's children are reached through this
     * object.
     */
    @NonNull
    public final ShimmerLayoutVerticalBinding shimmerLayoutVertical;

    /**
     * Bound from R.id.sticky_tabs.
     */
    @NonNull
    public final TabLayout stickyTabs;

    /**
     * Bound from R.id.swipe_refresh_layout.
     */
    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Bound from R.id.testimonial_dots_indicator.
     */
    @NonNull
    public final DotsIndicator testimonialDotsIndicator;

    /**
     * Bound from R.id.testimonial_label.
     */
    @NonNull
    public final AppCompatTextView testimonialLabel;

    /**
     * Bound from R.id.testimonial_slider as the app's own ContentWrappingViewPager type, while
     * vpSlider is a plain ViewPager; the layout must use the matching class under each id.
     */
    @NonNull
    public final ContentWrappingViewPager testimonialSlider;

    /**
     * Bound from R.id.txt_best_coupon.
     */
    @NonNull
    public final AppCompatTextView txtBestCoupon;

    /**
     * Bound from R.id.txtCartCount, the only id here written in camelCase rather than snake_case;
     * renaming it in the layout means renaming the lookup in bind.
     */
    @NonNull
    public final AppCompatTextView txtCartCount;

    /**
     * Bound from R.id.txt_certificate.
     */
    @NonNull
    public final AppCompatTextView txtCertificate;

    /**
     * Bound from R.id.txt_certificate_description.
     */
    @NonNull
    public final AppCompatTextView txtCertificateDescription;

    /**
     * Bound from R.id.txt_certification_label.
     */
    @NonNull
    public final AppCompatTextView txtCertificationLabel;

    /**
     * Bound from R.id.txt_creator_long_description; despite the txt prefix it is a WebView, so its
     * content goes through WebView loading methods, not setText.
     */
    @NonNull
    public final WebView txtCreatorLongDescription;

    /**
     * Bound from R.id.txt_creator_name.
     */
    @NonNull
    public final AppCompatTextView txtCreatorName;

    /**
     * Bound from R.id.txt_creator_name_2, distinct from txt_creator_name.
     */
    @NonNull
    public final AppCompatTextView txtCreatorName2;

    /**
     * Bound from R.id.txt_creator_short_description; a text view, while the long creator
     * description is a WebView.
     */
    @NonNull
    public final AppCompatTextView txtCreatorShortDescription;

    /**
     * Bound from R.id.txt_credit_label.
     */
    @NonNull
    public final AppCompatTextView txtCreditLabel;

    /**
     * Bound from R.id.txt_description; a WebView like txtShortDescription and
     * txtCreatorLongDescription, so it has no setText.
     */
    @NonNull
    public final WebView txtDescription;

    /**
     * Bound from R.id.txt_description_label.
     */
    @NonNull
    public final AppCompatTextView txtDescriptionLabel;

    /**
     * Bound from R.id.txt_faqs_label.
     */
    @NonNull
    public final AppCompatTextView txtFaqsLabel;

    /**
     * Bound from R.id.txt_first_reviewer.
     */
    @NonNull
    public final AppCompatTextView txtFirstReviewer;

    /**
     * Bound from R.id.txt_get_membership.
     */
    @NonNull
    public final AppCompatTextView txtGetMembership;

    /**
     * Bound from R.id.txt_language.
     */
    @NonNull
    public final AppCompatTextView txtLanguage;

    /**
     * Bound from R.id.txt_learners_count.
     */
    @NonNull
    public final AppCompatTextView txtLearnersCount;

    /**
     * Bound from R.id.txt_long_description; a text view, unlike the WebView txtDescription.
     */
    @NonNull
    public final AppCompatTextView txtLongDescription;

    /**
     * Bound from R.id.txt_long_description_read_more.
     */
    @NonNull
    public final AppCompatTextView txtLongDescriptionReadMore;

    /**
     * Bound from R.id.txt_module_count.
     */
    @NonNull
    public final AppCompatTextView txtModuleCount;

    /**
     * Bound from R.id.txt_modules_label.
     */
    @NonNull
    public final AppCompatTextView txtModulesLabel;

    /**
     * Bound from R.id.txt_mrp.
     */
    @NonNull
    public final AppCompatTextView txtMrp;

    /**
     * Bound from R.id.txt_overview_label.
     */
    @NonNull
    public final AppCompatTextView txtOverviewLabel;

    /**
     * Bound from R.id.txt_price.
     */
    @NonNull
    public final AppCompatTextView txtPrice;

    /**
     * Bound from R.id.txt_ratings.
     */
    @NonNull
    public final AppCompatTextView txtRatings;

    /**
     * Bound from R.id.txt_short_description; a WebView, not a text view.
     */
    @NonNull
    public final WebView txtShortDescription;

    /**
     * Bound from R.id.txt_tagline.
     */
    @NonNull
    public final AppCompatTextView txtTagline;

    /**
     * Bound from R.id.txt_taxes.
     */
    @NonNull
    public final AppCompatTextView txtTaxes;

    /**
     * Bound from R.id.txt_title.
     */
    @NonNull
    public final AppCompatTextView txtTitle;

    /**
     * Bound from R.id.txt_validity.
     */
    @NonNull
    public final AppCompatTextView txtValidity;

    /**
     * Bound from R.id.vp_slider.
     */
    @NonNull
    public final ViewPager vpSlider;

    /**
     * Private, so bind is the only way to create a binding, and it only calls this after every
     * lookup has succeeded. The parameter order must match the argument list at the end of bind
     * exactly: many neighbouring parameters share a type, so a swap would still compile and bind
     * views to the wrong fields.
     */
    private CourseLandingPageBinding(@NonNull RelativeLayout rootView, 
            @NonNull MaterialCardView aboutCreatorCard,
            @NonNull AppCompatTextView aboutCreatorLabel,
            @NonNull RatingStarView addUserRatingBar,
            @NonNull AppCompatImageView back,
            @NonNull AppCompatImageView back2,
            @NonNull View backgroundView,
            @NonNull LinearLayoutCompat bottomSection,
            @NonNull MaterialButton btnPickAPlan,
            @NonNull MaterialButton btnPostReview,
            @NonNull MaterialButton btnViewMore,
            @NonNull MaterialButton btnViewMoreReviews,
            @NonNull MaterialButton buyButton,
            @NonNull MaterialCardView certificateCard,
            @NonNull DotsIndicator dotsIndicator,
            @NonNull View emptyView,
            @NonNull AppCompatEditText etWriteAReview,
            @NonNull MaterialCardView faqsCard,
            @NonNull FrameLayout flBackShare,
            @NonNull FrameLayout flProfilePics,
            @NonNull FrameLayout frameCart,
            @NonNull AppCompatTextView highlightsLabel,
            @NonNull AppCompatImageView imgAboutCreator,
            @NonNull AppCompatImageView imgCertificate,
            @NonNull View inactiveTabIndicator,
            @NonNull AppCompatImageView ivCart,
            @NonNull AppCompatImageView ivFav,
            @NonNull AppCompatImageView ivShare,
            @NonNull LinearLayoutCompat llBestCoupon,
            @NonNull LinearLayoutCompat llCreditLabel,
            @NonNull LinearLayoutCompat llKeyHighlights,
            @NonNull LinearLayoutCompat llLearnerCount,
            @NonNull LinearLayout llMembership,
            @NonNull LinearLayoutCompat llOutcomes,
            @NonNull LinearLayoutCompat llPickAPlan,
            @NonNull LinearLayoutCompat llRatingMain,
            @NonNull LinearLayoutCompat llRatingsHeader,
            @NonNull MaterialCardView modulesCard,
            @NonNull AppCompatTextView outcomeLabel,
            @NonNull Chip packageChip,
            @NonNull NestedScrollView parentNestedScrollView,
            @NonNull AppCompatImageView profilePic1,
            @NonNull AppCompatImageView profilePic2,
            @NonNull AppCompatImageView profilePic3,
            @NonNull MaterialCardView ratingsCard,
            @NonNull AppCompatTextView ratingsLabel,
            @NonNull RelativeLayout rlBottomMain,
            @NonNull RelativeLayout rlProgressPartPayment,
            @NonNull RelativeLayout rootLayout,
            @NonNull RecyclerView rvCourseToc,
            @NonNull RecyclerView rvFaqs,
            @NonNull RecyclerView rvPackageCourses,
            @NonNull RecyclerView rvRatings,
            @NonNull AppCompatImageView shareIcon2,
            @NonNull ShimmerLayoutVerticalBinding shimmerLayoutVertical,
            @NonNull TabLayout stickyTabs,
            @NonNull SwipeRefreshLayout swipeRefreshLayout,
            @NonNull DotsIndicator testimonialDotsIndicator,
            @NonNull AppCompatTextView testimonialLabel,
            @NonNull ContentWrappingViewPager testimonialSlider,
            @NonNull AppCompatTextView txtBestCoupon,
            @NonNull AppCompatTextView txtCartCount,
            @NonNull AppCompatTextView txtCertificate,
            @NonNull AppCompatTextView txtCertificateDescription,
            @NonNull AppCompatTextView txtCertificationLabel,
            @NonNull WebView txtCreatorLongDescription,
            @NonNull AppCompatTextView txtCreatorName,
            @NonNull AppCompatTextView txtCreatorName2,
            @NonNull AppCompatTextView txtCreatorShortDescription,
            @NonNull AppCompatTextView txtCreditLabel,
            @NonNull WebView txtDescription,
            @NonNull AppCompatTextView txtDescriptionLabel,
            @NonNull AppCompatTextView txtFaqsLabel,
            @NonNull AppCompatTextView txtFirstReviewer,
            @NonNull AppCompatTextView txtGetMembership,
            @NonNull AppCompatTextView txtLanguage,
            @NonNull AppCompatTextView txtLearnersCount,
            @NonNull AppCompatTextView txtLongDescription,
            @NonNull AppCompatTextView txtLongDescriptionReadMore,
            @NonNull AppCompatTextView txtModuleCount,
            @NonNull AppCompatTextView txtModulesLabel,
            @NonNull AppCompatTextView txtMrp,
            @NonNull AppCompatTextView txtOverviewLabel,
            @NonNull AppCompatTextView txtPrice,
            @NonNull AppCompatTextView txtRatings,
            @NonNull WebView txtShortDescription,
            @NonNull AppCompatTextView txtTagline,
            @NonNull AppCompatTextView txtTaxes,
            @NonNull AppCompatTextView txtTitle,
            @NonNull AppCompatTextView txtValidity,
            @NonNull ViewPager vpSlider) {
        // Only references are stored; the views stay in the inflated hierarchy and the binding
        // performs no checks of its own.
        this.rootView = rootView;
        this.aboutCreatorCard = aboutCreatorCard;
        this.aboutCreatorLabel = aboutCreatorLabel;
        this.addUserRatingBar = addUserRatingBar;
        this.back = back;
        this.back2 = back2;
        this.backgroundView = backgroundView;
        this.bottomSection = bottomSection;
        this.btnPickAPlan = btnPickAPlan;
        this.btnPostReview = btnPostReview;
        this.btnViewMore = btnViewMore;
        this.btnViewMoreReviews = btnViewMoreReviews;
        this.buyButton = buyButton;
        this.certificateCard = certificateCard;
        this.dotsIndicator = dotsIndicator;
        this.emptyView = emptyView;
        this.etWriteAReview = etWriteAReview;
        this.faqsCard = faqsCard;
        this.flBackShare = flBackShare;
        this.flProfilePics = flProfilePics;
        this.frameCart = frameCart;
        this.highlightsLabel = highlightsLabel;
        this.imgAboutCreator = imgAboutCreator;
        this.imgCertificate = imgCertificate;
        this.inactiveTabIndicator = inactiveTabIndicator;
        this.ivCart = ivCart;
        this.ivFav = ivFav;
        this.ivShare = ivShare;
        this.llBestCoupon = llBestCoupon;
        this.llCreditLabel = llCreditLabel;
        this.llKeyHighlights = llKeyHighlights;
        this.llLearnerCount = llLearnerCount;
        this.llMembership = llMembership;
        this.llOutcomes = llOutcomes;
        this.llPickAPlan = llPickAPlan;
        this.llRatingMain = llRatingMain;
        this.llRatingsHeader = llRatingsHeader;
        this.modulesCard = modulesCard;
        this.outcomeLabel = outcomeLabel;
        this.packageChip = packageChip;
        this.parentNestedScrollView = parentNestedScrollView;
        this.profilePic1 = profilePic1;
        this.profilePic2 = profilePic2;
        this.profilePic3 = profilePic3;
        this.ratingsCard = ratingsCard;
        this.ratingsLabel = ratingsLabel;
        this.rlBottomMain = rlBottomMain;
        this.rlProgressPartPayment = rlProgressPartPayment;
        this.rootLayout = rootLayout;
        this.rvCourseToc = rvCourseToc;
        this.rvFaqs = rvFaqs;
        this.rvPackageCourses = rvPackageCourses;
        this.rvRatings = rvRatings;
        this.shareIcon2 = shareIcon2;
        this.shimmerLayoutVertical = shimmerLayoutVertical;
        this.stickyTabs = stickyTabs;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.testimonialDotsIndicator = testimonialDotsIndicator;
        this.testimonialLabel = testimonialLabel;
        this.testimonialSlider = testimonialSlider;
        this.txtBestCoupon = txtBestCoupon;
        this.txtCartCount = txtCartCount;
        this.txtCertificate = txtCertificate;
        this.txtCertificateDescription = txtCertificateDescription;
        this.txtCertificationLabel = txtCertificationLabel;
        this.txtCreatorLongDescription = txtCreatorLongDescription;
        this.txtCreatorName = txtCreatorName;
        this.txtCreatorName2 = txtCreatorName2;
        this.txtCreatorShortDescription = txtCreatorShortDescription;
        this.txtCreditLabel = txtCreditLabel;
        this.txtDescription = txtDescription;
        this.txtDescriptionLabel = txtDescriptionLabel;
        this.txtFaqsLabel = txtFaqsLabel;
        this.txtFirstReviewer = txtFirstReviewer;
        this.txtGetMembership = txtGetMembership;
        this.txtLanguage = txtLanguage;
        this.txtLearnersCount = txtLearnersCount;
        this.txtLongDescription = txtLongDescription;
        this.txtLongDescriptionReadMore = txtLongDescriptionReadMore;
        this.txtModuleCount = txtModuleCount;
        this.txtModulesLabel = txtModulesLabel;
        this.txtMrp = txtMrp;
        this.txtOverviewLabel = txtOverviewLabel;
        this.txtPrice = txtPrice;
        this.txtRatings = txtRatings;
        this.txtShortDescription = txtShortDescription;
        this.txtTagline = txtTagline;
        this.txtTaxes = txtTaxes;
        this.txtTitle = txtTitle;
        this.txtValidity = txtValidity;
        this.vpSlider = vpSlider;
    }

    /**
     * Satisfies ViewBinding by returning the exact view given to bind, typed as RelativeLayout
     * because bind casts it to that type.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Passes no parent and false, so the root is neither attached anywhere nor given layout params
     * from a container; the root's own layout_ attributes have no parent to build params from.
     */
    @NonNull
    public static CourseLandingPageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false, because the attach branch calls
     * addView on it.
     */
    @NonNull
    public static CourseLandingPageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with false even when attaching: parent is still used to build layout
        // params for the root, and inflate returns the layout root itself, whereas with true it
        // would return parent and bind would then search the parent instead.
        View root = inflater.inflate(R.layout.activity_course_landing_page, parent, false);
        // Attaching is done by hand after inflation, so the returned binding still wraps the
        // layout root rather than the parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // Both overloads funnel into bind, so they share its lookup order and its missing-view
        // exception.
        return bind(root);
    }

    /**
     * rootView must be a RelativeLayout holding views with all the ids below and of the declared
     * types; the first id not found ends the method with an exception, and nothing is returned
     * partially bound.
     */
    @NonNull
    public static CourseLandingPageBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break it names exactly the view that
        // was not found and the code after the block can report it.
        int id;
        // Labeled block: every failed lookup breaks out of it, skipping the return inside and
        // landing on the throw below; the block can only be left normally through that return.
        missingId: {
            // Lookups run in this fixed order, so if several views are missing only the first one
            // in this sequence is reported.
            id = R.id.about_creator_card;
        // findChildViewById is generic, so its result is cast to the declared type here; a view of
        // another class under this id throws ClassCastException instead of reaching the null
        // check.
        MaterialCardView aboutCreatorCard = ViewBindings.findChildViewById(rootView, id);
                if (aboutCreatorCard == null) {
                    break missingId;
                }

            id = R.id.about_creator_label;
        AppCompatTextView aboutCreatorLabel = ViewBindings.findChildViewById(rootView, id);
                if (aboutCreatorLabel == null) {
                    break missingId;
                }

            id = R.id.add_user_rating_bar;
        RatingStarView addUserRatingBar = ViewBindings.findChildViewById(rootView, id);
                if (addUserRatingBar == null) {
                    break missingId;
                }

            // Example: if the layout had no view with R.id.back, the three lookups above succeed,
            // id is set to R.id.back here, the null check breaks, and the exception names back's
            // resource.
            id = R.id.back;
        AppCompatImageView back = ViewBindings.findChildViewById(rootView, id);
                if (back == null) {
                    break missingId;
                }

            id = R.id.back2;
        AppCompatImageView back2 = ViewBindings.findChildViewById(rootView, id);
                if (back2 == null) {
                    break missingId;
                }

            id = R.id.background_view;
        // Assigned to a plain View, so this lookup cannot fail on type, only on absence.
        View backgroundView = ViewBindings.findChildViewById(rootView, id);
                if (backgroundView == null) {
                    break missingId;
                }

            id = R.id.bottom_section;
        LinearLayoutCompat bottomSection = ViewBindings.findChildViewById(rootView, id);
                if (bottomSection == null) {
                    break missingId;
                }

            id = R.id.btn_pick_a_plan;
        MaterialButton btnPickAPlan = ViewBindings.findChildViewById(rootView, id);
                if (btnPickAPlan == null) {
                    break missingId;
                }

            id = R.id.btn_post_review;
        MaterialButton btnPostReview = ViewBindings.findChildViewById(rootView, id);
                if (btnPostReview == null) {
                    break missingId;
                }

            id = R.id.btn_view_more;
        MaterialButton btnViewMore = ViewBindings.findChildViewById(rootView, id);
                if (btnViewMore == null) {
                    break missingId;
                }

            id = R.id.btn_view_more_reviews;
        MaterialButton btnViewMoreReviews = ViewBindings.findChildViewById(rootView, id);
                if (btnViewMoreReviews == null) {
                    break missingId;
                }

            id = R.id.buy_button;
        MaterialButton buyButton = ViewBindings.findChildViewById(rootView, id);
                if (buyButton == null) {
                    break missingId;
                }

            id = R.id.certificate_card;
        MaterialCardView certificateCard = ViewBindings.findChildViewById(rootView, id);
                if (certificateCard == null) {
                    break missingId;
                }

            id = R.id.dots_indicator;
        DotsIndicator dotsIndicator = ViewBindings.findChildViewById(rootView, id);
                if (dotsIndicator == null) {
                    break missingId;
                }

            id = R.id.empty_view;
        // Plain View again; only whether a view with R.id.empty_view exists is checked.
        View emptyView = ViewBindings.findChildViewById(rootView, id);
                if (emptyView == null) {
                    break missingId;
                }

            id = R.id.et_write_a_review;
        AppCompatEditText etWriteAReview = ViewBindings.findChildViewById(rootView, id);
                if (etWriteAReview == null) {
                    break missingId;
                }

            id = R.id.faqs_card;
        MaterialCardView faqsCard = ViewBindings.findChildViewById(rootView, id);
                if (faqsCard == null) {
                    break missingId;
                }

            id = R.id.fl_back_share;
        FrameLayout flBackShare = ViewBindings.findChildViewById(rootView, id);
                if (flBackShare == null) {
                    break missingId;
                }

            id = R.id.fl_profile_pics;
        FrameLayout flProfilePics = ViewBindings.findChildViewById(rootView, id);
                if (flProfilePics == null) {
                    break missingId;
                }

            id = R.id.frame_cart;
        FrameLayout frameCart = ViewBindings.findChildViewById(rootView, id);
                if (frameCart == null) {
                    break missingId;
                }

            id = R.id.highlights_label;
        AppCompatTextView highlightsLabel = ViewBindings.findChildViewById(rootView, id);
                if (highlightsLabel == null) {
                    break missingId;
                }

            id = R.id.img_about_creator;
        AppCompatImageView imgAboutCreator = ViewBindings.findChildViewById(rootView, id);
                if (imgAboutCreator == null) {
                    break missingId;
                }

            id = R.id.img_certificate;
        AppCompatImageView imgCertificate = ViewBindings.findChildViewById(rootView, id);
                if (imgCertificate == null) {
                    break missingId;
                }

            id = R.id.inactive_tab_indicator;
        // Plain View; any view class under R.id.inactive_tab_indicator is accepted.
        View inactiveTabIndicator = ViewBindings.findChildViewById(rootView, id);
                if (inactiveTabIndicator == null) {
                    break missingId;
                }

            id = R.id.iv_cart;
        AppCompatImageView ivCart = ViewBindings.findChildViewById(rootView, id);
                if (ivCart == null) {
                    break missingId;
                }

            id = R.id.iv_fav;
        AppCompatImageView ivFav = ViewBindings.findChildViewById(rootView, id);
                if (ivFav == null) {
                    break missingId;
                }

            id = R.id.iv_share;
        AppCompatImageView ivShare = ViewBindings.findChildViewById(rootView, id);
                if (ivShare == null) {
                    break missingId;
                }

            id = R.id.ll_best_coupon;
        LinearLayoutCompat llBestCoupon = ViewBindings.findChildViewById(rootView, id);
                if (llBestCoupon == null) {
                    break missingId;
                }

            id = R.id.ll_credit_label;
        LinearLayoutCompat llCreditLabel = ViewBindings.findChildViewById(rootView, id);
                if (llCreditLabel == null) {
                    break missingId;
                }

            id = R.id.ll_key_highlights;
        LinearLayoutCompat llKeyHighlights = ViewBindings.findChildViewById(rootView, id);
                if (llKeyHighlights == null) {
                    break missingId;
                }

            id = R.id.ll_learner_count;
        LinearLayoutCompat llLearnerCount = ViewBindings.findChildViewById(rootView, id);
                if (llLearnerCount == null) {
                    break missingId;
                }

            id = R.id.ll_membership;
        // Cast to LinearLayout, while the other ll lookups cast to LinearLayoutCompat.
        LinearLayout llMembership = ViewBindings.findChildViewById(rootView, id);
                if (llMembership == null) {
                    break missingId;
                }

            id = R.id.ll_outcomes;
        LinearLayoutCompat llOutcomes = ViewBindings.findChildViewById(rootView, id);
                if (llOutcomes == null) {
                    break missingId;
                }

            id = R.id.ll_pick_a_plan;
        LinearLayoutCompat llPickAPlan = ViewBindings.findChildViewById(rootView, id);
                if (llPickAPlan == null) {
                    break missingId;
                }

            id = R.id.ll_rating_main;
        LinearLayoutCompat llRatingMain = ViewBindings.findChildViewById(rootView, id);
                if (llRatingMain == null) {
                    break missingId;
                }

            id = R.id.ll_ratings_header;
        LinearLayoutCompat llRatingsHeader = ViewBindings.findChildViewById(rootView, id);
                if (llRatingsHeader == null) {
                    break missingId;
                }

            id = R.id.modules_card;
        MaterialCardView modulesCard = ViewBindings.findChildViewById(rootView, id);
                if (modulesCard == null) {
                    break missingId;
                }

            id = R.id.outcome_label;
        AppCompatTextView outcomeLabel = ViewBindings.findChildViewById(rootView, id);
                if (outcomeLabel == null) {
                    break missingId;
                }

            id = R.id.package_chip;
        Chip packageChip = ViewBindings.findChildViewById(rootView, id);
                if (packageChip == null) {
                    break missingId;
                }

            id = R.id.parent_nested_scroll_view;
        // The scroll view is looked up like any other descendant; nothing here requires it to be
        // the direct child of rootView.
        NestedScrollView parentNestedScrollView = ViewBindings.findChildViewById(rootView, id);
                if (parentNestedScrollView == null) {
                    break missingId;
                }

            id = R.id.profile_pic_1;
        AppCompatImageView profilePic1 = ViewBindings.findChildViewById(rootView, id);
                if (profilePic1 == null) {
                    break missingId;
                }

            id = R.id.profile_pic_2;
        AppCompatImageView profilePic2 = ViewBindings.findChildViewById(rootView, id);
                if (profilePic2 == null) {
                    break missingId;
                }

            id = R.id.profile_pic_3;
        AppCompatImageView profilePic3 = ViewBindings.findChildViewById(rootView, id);
                if (profilePic3 == null) {
                    break missingId;
                }

            id = R.id.ratings_card;
        MaterialCardView ratingsCard = ViewBindings.findChildViewById(rootView, id);
                if (ratingsCard == null) {
                    break missingId;
                }

            id = R.id.ratings_label;
        AppCompatTextView ratingsLabel = ViewBindings.findChildViewById(rootView, id);
                if (ratingsLabel == null) {
                    break missingId;
                }

            id = R.id.rl_bottom_main;
        RelativeLayout rlBottomMain = ViewBindings.findChildViewById(rootView, id);
                if (rlBottomMain == null) {
                    break missingId;
                }

            id = R.id.rl_progress_part_payment;
        RelativeLayout rlProgressPartPayment = ViewBindings.findChildViewById(rootView, id);
                if (rlProgressPartPayment == null) {
                    break missingId;
                }

            id = R.id.root_layout;
        // Found among the views inside rootView and stored separately; getRoot still returns
        // rootView, not this view.
        RelativeLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
                if (rootLayout == null) {
                    break missingId;
                }

            id = R.id.rv_course_toc;
        RecyclerView rvCourseToc = ViewBindings.findChildViewById(rootView, id);
                if (rvCourseToc == null) {
                    break missingId;
                }

            id = R.id.rv_faqs;
        RecyclerView rvFaqs = ViewBindings.findChildViewById(rootView, id);
                if (rvFaqs == null) {
                    break missingId;
                }

            id = R.id.rv_package_courses;
        RecyclerView rvPackageCourses = ViewBindings.findChildViewById(rootView, id);
                if (rvPackageCourses == null) {
                    break missingId;
                }

            id = R.id.rv_ratings;
        RecyclerView rvRatings = ViewBindings.findChildViewById(rootView, id);
                if (rvRatings == null) {
                    break missingId;
                }

            id = R.id.share_icon2;
        AppCompatImageView shareIcon2 = ViewBindings.findChildViewById(rootView, id);
                if (shareIcon2 == null) {
                    break missingId;
                }

            id = R.id.shimmer_layout_vertical;
        // The included shimmer layout is fetched as a plain View first, because what the
        // constructor needs is its binding, not the view.
        View shimmerLayoutVerticalView = ViewBindings.findChildViewById(rootView, id);
                // Checked before wrapping so ShimmerLayoutVerticalBinding.bind, whose parameter is
                // marked NonNull, never receives null.
                if (shimmerLayoutVerticalView == null) {
                    break missingId;
                }
        // Wraps the included view in its own binding; id is not changed here, so any exception
        // from this call does not pass through the missing-view message below.
        ShimmerLayoutVerticalBinding shimmerLayoutVertical = ShimmerLayoutVerticalBinding.bind(shimmerLayoutVerticalView);

            id = R.id.sticky_tabs;
        TabLayout stickyTabs = ViewBindings.findChildViewById(rootView, id);
                if (stickyTabs == null) {
                    break missingId;
                }

            id = R.id.swipe_refresh_layout;
        SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
                if (swipeRefreshLayout == null) {
                    break missingId;
                }

            id = R.id.testimonial_dots_indicator;
        DotsIndicator testimonialDotsIndicator = ViewBindings.findChildViewById(rootView, id);
                if (testimonialDotsIndicator == null) {
                    break missingId;
                }

            id = R.id.testimonial_label;
        AppCompatTextView testimonialLabel = ViewBindings.findChildViewById(rootView, id);
                if (testimonialLabel == null) {
                    break missingId;
                }

            id = R.id.testimonial_slider;
        // Cast to the app's ContentWrappingViewPager, so a plain ViewPager under
        // testimonial_slider fails this cast.
        ContentWrappingViewPager testimonialSlider = ViewBindings.findChildViewById(rootView, id);
                if (testimonialSlider == null) {
                    break missingId;
                }

            id = R.id.txt_best_coupon;
        AppCompatTextView txtBestCoupon = ViewBindings.findChildViewById(rootView, id);
                if (txtBestCoupon == null) {
                    break missingId;
                }

            // Uses the camelCase id R.id.txtCartCount, unlike its snake_case neighbours.
            id = R.id.txtCartCount;
        AppCompatTextView txtCartCount = ViewBindings.findChildViewById(rootView, id);
                if (txtCartCount == null) {
                    break missingId;
                }

            id = R.id.txt_certificate;
        AppCompatTextView txtCertificate = ViewBindings.findChildViewById(rootView, id);
                if (txtCertificate == null) {
                    break missingId;
                }

            id = R.id.txt_certificate_description;
        AppCompatTextView txtCertificateDescription = ViewBindings.findChildViewById(rootView, id);
                if (txtCertificateDescription == null) {
                    break missingId;
                }

            id = R.id.txt_certification_label;
        AppCompatTextView txtCertificationLabel = ViewBindings.findChildViewById(rootView, id);
                if (txtCertificationLabel == null) {
                    break missingId;
                }

            id = R.id.txt_creator_long_description;
        // Cast to WebView; a text view under this id would throw ClassCastException here.
        WebView txtCreatorLongDescription = ViewBindings.findChildViewById(rootView, id);
                if (txtCreatorLongDescription == null) {
                    break missingId;
                }

            id = R.id.txt_creator_name;
        AppCompatTextView txtCreatorName = ViewBindings.findChildViewById(rootView, id);
                if (txtCreatorName == null) {
                    break missingId;
                }

            id = R.id.txt_creator_name_2;
        AppCompatTextView txtCreatorName2 = ViewBindings.findChildViewById(rootView, id);
                if (txtCreatorName2 == null) {
                    break missingId;
                }

            id = R.id.txt_creator_short_description;
        AppCompatTextView txtCreatorShortDescription = ViewBindings.findChildViewById(rootView, id);
                if (txtCreatorShortDescription == null) {
                    break missingId;
                }

            id = R.id.txt_credit_label;
        AppCompatTextView txtCreditLabel = ViewBindings.findChildViewById(rootView, id);
                if (txtCreditLabel == null) {
                    break missingId;
                }

            id = R.id.txt_description;
        // Another WebView cast, so the layout must declare a WebView under txt_description.
        WebView txtDescription = ViewBindings.findChildViewById(rootView, id);
                if (txtDescription == null) {
                    break missingId;
                }

            id = R.id.txt_description_label;
        AppCompatTextView txtDescriptionLabel = ViewBindings.findChildViewById(rootView, id);
                if (txtDescriptionLabel == null) {
                    break missingId;
                }

            id = R.id.txt_faqs_label;
        AppCompatTextView txtFaqsLabel = ViewBindings.findChildViewById(rootView, id);
                if (txtFaqsLabel == null) {
                    break missingId;
                }

            id = R.id.txt_first_reviewer;
        AppCompatTextView txtFirstReviewer = ViewBindings.findChildViewById(rootView, id);
                if (txtFirstReviewer == null) {
                    break missingId;
                }

            id = R.id.txt_get_membership;
        AppCompatTextView txtGetMembership = ViewBindings.findChildViewById(rootView, id);
                if (txtGetMembership == null) {
                    break missingId;
                }

            id = R.id.txt_language;
        AppCompatTextView txtLanguage = ViewBindings.findChildViewById(rootView, id);
                if (txtLanguage == null) {
                    break missingId;
                }

            id = R.id.txt_learners_count;
        AppCompatTextView txtLearnersCount = ViewBindings.findChildViewById(rootView, id);
                if (txtLearnersCount == null) {
                    break missingId;
                }

            id = R.id.txt_long_description;
        AppCompatTextView txtLongDescription = ViewBindings.findChildViewById(rootView, id);
                if (txtLongDescription == null) {
                    break missingId;
                }

            id = R.id.txt_long_description_read_more;
        AppCompatTextView txtLongDescriptionReadMore = ViewBindings.findChildViewById(rootView, id);
                if (txtLongDescriptionReadMore == null) {
                    break missingId;
                }

            id = R.id.txt_module_count;
        AppCompatTextView txtModuleCount = ViewBindings.findChildViewById(rootView, id);
                if (txtModuleCount == null) {
                    break missingId;
                }

            id = R.id.txt_modules_label;
        AppCompatTextView txtModulesLabel = ViewBindings.findChildViewById(rootView, id);
                if (txtModulesLabel == null) {
                    break missingId;
                }

            id = R.id.txt_mrp;
        AppCompatTextView txtMrp = ViewBindings.findChildViewById(rootView, id);
                if (txtMrp == null) {
                    break missingId;
                }

            id = R.id.txt_overview_label;
        AppCompatTextView txtOverviewLabel = ViewBindings.findChildViewById(rootView, id);
                if (txtOverviewLabel == null) {
                    break missingId;
                }

            id = R.id.txt_price;
        AppCompatTextView txtPrice = ViewBindings.findChildViewById(rootView, id);
                if (txtPrice == null) {
                    break missingId;
                }

            id = R.id.txt_ratings;
        AppCompatTextView txtRatings = ViewBindings.findChildViewById(rootView, id);
                if (txtRatings == null) {
                    break missingId;
                }

            id = R.id.txt_short_description;
        // WebView cast as well, for txt_short_description.
        WebView txtShortDescription = ViewBindings.findChildViewById(rootView, id);
                if (txtShortDescription == null) {
                    break missingId;
                }

            id = R.id.txt_tagline;
        AppCompatTextView txtTagline = ViewBindings.findChildViewById(rootView, id);
                if (txtTagline == null) {
                    break missingId;
                }

            id = R.id.txt_taxes;
        AppCompatTextView txtTaxes = ViewBindings.findChildViewById(rootView, id);
                if (txtTaxes == null) {
                    break missingId;
                }

            id = R.id.txt_title;
        AppCompatTextView txtTitle = ViewBindings.findChildViewById(rootView, id);
                if (txtTitle == null) {
                    break missingId;
                }

            id = R.id.txt_validity;
        AppCompatTextView txtValidity = ViewBindings.findChildViewById(rootView, id);
                if (txtValidity == null) {
                    break missingId;
                }

            id = R.id.vp_slider;
        // Last lookup; once it succeeds the block falls through to the constructor call.
        ViewPager vpSlider = ViewBindings.findChildViewById(rootView, id);
                if (vpSlider == null) {
                    break missingId;
                }

        // Reached only when no break fired. The cast needs rootView to be a RelativeLayout,
        // otherwise it throws ClassCastException, and the arguments follow the constructor's
        // parameter order.
        return new CourseLandingPageBinding((RelativeLayout) rootView, aboutCreatorCard,
            aboutCreatorLabel, addUserRatingBar, back, back2, backgroundView, bottomSection,
            btnPickAPlan, btnPostReview, btnViewMore, btnViewMoreReviews, buyButton,
            certificateCard, dotsIndicator, emptyView, etWriteAReview, faqsCard, flBackShare,
            flProfilePics, frameCart, highlightsLabel, imgAboutCreator, imgCertificate,
            inactiveTabIndicator, ivCart, ivFav, ivShare, llBestCoupon, llCreditLabel,
            llKeyHighlights, llLearnerCount, llMembership, llOutcomes, llPickAPlan, llRatingMain,
            llRatingsHeader, modulesCard, outcomeLabel, packageChip, parentNestedScrollView,
            profilePic1, profilePic2, profilePic3, ratingsCard, ratingsLabel, rlBottomMain,
            rlProgressPartPayment, rootLayout, rvCourseToc, rvFaqs, rvPackageCourses, rvRatings,
            shareIcon2, shimmerLayoutVertical, stickyTabs, swipeRefreshLayout,
            testimonialDotsIndicator, testimonialLabel, testimonialSlider, txtBestCoupon,
            txtCartCount, txtCertificate, txtCertificateDescription, txtCertificationLabel,
            txtCreatorLongDescription, txtCreatorName, txtCreatorName2, txtCreatorShortDescription,
            txtCreditLabel, txtDescription, txtDescriptionLabel, txtFaqsLabel, txtFirstReviewer,
            txtGetMembership, txtLanguage, txtLearnersCount, txtLongDescription,
            txtLongDescriptionReadMore, txtModuleCount, txtModulesLabel, txtMrp, txtOverviewLabel,
            txtPrice, txtRatings, txtShortDescription, txtTagline, txtTaxes, txtTitle, txtValidity, vpSlider);
        }
        // Reached only through a break; getResourceName turns the numeric id into its
        // package:type/entry form, so for a missing back view the message ends in id/back.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here, rather than returning null, makes a mismatch between the layout and this
        // class fail when bind runs instead of later at some field access.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
