/*
 * Gives typed access to the views of a course-package card under a LinearLayout root. The card
 * holds two course thumbnails and titles, a count of further courses, price, MRP, discount and tax
 * labels, rating and user count, all inside a MaterialCardView. inflate builds the tree from
 * R.layout.package_item and passes it to bind, which looks up all fourteen children by id in the
 * order declared and builds the binding only when each is present. The first missing id ends the
 * lookup and is reported in a NullPointerException.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import com.galridex.reader.R;

/**
 * Holds typed references to the views of the package_item layout, a package (course bundle) card.
 */
public final class PackageItemBinding implements ViewBinding {
  /**
   * Private root, handed out by getRoot; the fields below are views inside it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgFirstCourse;

  @NonNull
  public final ImageView imgSecondCourse;

  /**
   * The card container; bind expects the view with id layout_card to be a MaterialCardView.
   */
  @NonNull
  public final MaterialCardView layoutCard;

  @NonNull
  public final TextView txtCoursesCount;

  @NonNull
  public final TextView txtDiscount;

  @NonNull
  public final TextView txtFirstCourseTitle;

  @NonNull
  public final TextView txtMoreCourses;

  @NonNull
  public final TextView txtMrp;

  @NonNull
  public final TextView txtPrice;

  @NonNull
  public final TextView txtRating;

  @NonNull
  public final TextView txtSecondCourseTitle;

  @NonNull
  public final TextView txtTaxLabel;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtUserCount;

  /**
   * The fourteen children follow the root in alphabetical order of their ids, and bind passes them
   * in exactly this order, so adding a view means changing both lists together.
   */
  private PackageItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgFirstCourse,
      @NonNull ImageView imgSecondCourse, @NonNull MaterialCardView layoutCard, @NonNull TextView
      txtCoursesCount, @NonNull TextView txtDiscount, @NonNull TextView txtFirstCourseTitle,
      @NonNull TextView txtMoreCourses, @NonNull TextView txtMrp, @NonNull TextView txtPrice,
      @NonNull TextView txtRating, @NonNull TextView txtSecondCourseTitle, @NonNull TextView
      txtTaxLabel, @NonNull TextView txtTitle, @NonNull TextView txtUserCount) {
    this.rootView = rootView;
    this.imgFirstCourse = imgFirstCourse;
    this.imgSecondCourse = imgSecondCourse;
    this.layoutCard = layoutCard;
    this.txtCoursesCount = txtCoursesCount;
    this.txtDiscount = txtDiscount;
    this.txtFirstCourseTitle = txtFirstCourseTitle;
    this.txtMoreCourses = txtMoreCourses;
    this.txtMrp = txtMrp;
    this.txtPrice = txtPrice;
    this.txtRating = txtRating;
    this.txtSecondCourseTitle = txtSecondCourseTitle;
    this.txtTaxLabel = txtTaxLabel;
    this.txtTitle = txtTitle;
    this.txtUserCount = txtUserCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PackageItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no parent layout params are applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so the parent can still supply layout params, then adds the view by
   * hand when asked.
   */
  @NonNull
  public static PackageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.package_item, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflated views go through the same id checks as views handed to bind from elsewhere.
    return bind(root);
  }

  /**
   * The root must be a LinearLayout holding every child id below; the first missing one is reported.
   */
  @NonNull
  public static PackageItemBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id whose lookup
    // failed.
    int id;
    // Every break leaves the block at once; if txt_mrp is missing, the seven ids before it have
    // been found, the six after it are never searched, and the exception names txt_mrp.
    missingId: {
      id = R.id.img_first_course;
      ImageView imgFirstCourse = ViewBindings.findChildViewById(rootView, id);
      if (imgFirstCourse == null) {
        break missingId;
      }

      id = R.id.img_second_course;
      ImageView imgSecondCourse = ViewBindings.findChildViewById(rootView, id);
      if (imgSecondCourse == null) {
        break missingId;
      }

      id = R.id.layout_card;
      MaterialCardView layoutCard = ViewBindings.findChildViewById(rootView, id);
      if (layoutCard == null) {
        break missingId;
      }

      id = R.id.txt_courses_count;
      TextView txtCoursesCount = ViewBindings.findChildViewById(rootView, id);
      if (txtCoursesCount == null) {
        break missingId;
      }

      id = R.id.txt_discount;
      TextView txtDiscount = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscount == null) {
        break missingId;
      }

      id = R.id.txt_first_course_title;
      TextView txtFirstCourseTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtFirstCourseTitle == null) {
        break missingId;
      }

      id = R.id.txt_more_courses;
      TextView txtMoreCourses = ViewBindings.findChildViewById(rootView, id);
      if (txtMoreCourses == null) {
        break missingId;
      }

      id = R.id.txt_mrp;
      TextView txtMrp = ViewBindings.findChildViewById(rootView, id);
      if (txtMrp == null) {
        break missingId;
      }

      id = R.id.txt_price;
      TextView txtPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtPrice == null) {
        break missingId;
      }

      id = R.id.txt_rating;
      TextView txtRating = ViewBindings.findChildViewById(rootView, id);
      if (txtRating == null) {
        break missingId;
      }

      id = R.id.txt_second_course_title;
      TextView txtSecondCourseTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtSecondCourseTitle == null) {
        break missingId;
      }

      id = R.id.txt_tax_label;
      TextView txtTaxLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtTaxLabel == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txt_user_count;
      TextView txtUserCount = ViewBindings.findChildViewById(rootView, id);
      if (txtUserCount == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all fourteen lookups succeed, so a wrong root
      // type gives a ClassCastException, not the missing-view message.
      return new PackageItemBinding((LinearLayout) rootView, imgFirstCourse, imgSecondCourse,
          layoutCard, txtCoursesCount, txtDiscount, txtFirstCourseTitle, txtMoreCourses, txtMrp,
          txtPrice, txtRating, txtSecondCourseTitle, txtTaxLabel, txtTitle, txtUserCount);
    }
    // getResourceName gives the id's full resource name, so the message reads as a name rather
    // than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
