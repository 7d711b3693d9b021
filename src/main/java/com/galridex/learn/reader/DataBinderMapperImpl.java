/*
 * Turns an inflated Android view and its layout resource id into the matching data-binding object
 * for the app's own layouts. A static table first maps each resource id to a local number from 1
 * to 62. getDataBinder reads that number and demands a non-null view tag. It then hands off to one
 * of two group methods by splitting the numbers into blocks of 50. Each group method builds the
 * binding only when the tag is the expected "layout/<name>_0" string and throws otherwise. Unknown
 * layout ids give null, and collectDependencies supplies three further mappers from other modules.
 */
package com.galridex.learn.reader;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import com.galridex.reader.R;

import app.databinding.FragmentAlreadyEnrolledBinding;
import app.databinding.FragmentPromoCodesBinding;
import app.databinding.RecyclerItemPollOptionBinding;
import app.databinding.ActivityQuizOverviewBinding;
import app.databinding.BottomsheetLibraryFilterBinding;
import app.databinding.ItemFieldDateBinding;
import app.databinding.FragmentBillingDetailsBinding;
import app.databinding.FragmentQuizSummaryBinding;
import app.databinding.ActivityReportBlockBinding;
import app.databinding.BottomsheetPaymentOptionBinding;
import app.databinding.ItemFieldInputLayoutBillingDetailsBinding;
import app.databinding.SectionInfoDialogFragmentBinding;
import app.databinding.ActivityAssessmentPlayer2Binding;
import app.databinding.FragmentBillingDetailsCheckoutV2Binding;
import app.databinding.BottomsheetPickPlanBinding;
import app.databinding.ItemFieldInputLayoutBinding;
import app.databinding.ActivityBillingDetailsNewBinding;
import app.databinding.FragmentCommunityBinding;
import app.databinding.ActivityYtLiveBinding;
import app.databinding.FragmentStoreOldBinding;
import app.databinding.ItemFieldListPickerBillingDetailsBinding;
import app.databinding.ActivityBlockedUsersBinding;
import app.databinding.CustomWebviewFragmentBinding;
import app.databinding.FragmentCommunityLockedBinding;
import app.databinding.LayoutProgressLightBinding;
import app.databinding.AddReviewBottomSheetBinding;
import app.databinding.FragmentWebinarSearchBinding;
import app.databinding.ItemFieldListPickerBinding;
import app.databinding.SupportScreenBindingImpl;
import app.databinding.ItemFieldPhoneNumberBinding;
import app.databinding.DialogCodeAppliedBinding;
import app.databinding.AssessmentInstructionDialogFragmentBinding;
import app.databinding.ItemFieldRadioButtonBillingDetailsBinding;
import app.databinding.ActivityCreateNewAccountBinding;
import app.databinding.DialogLoginRequiredBinding;
import app.databinding.AssessmentLeftFragment2Binding;
import app.databinding.FragmentLibraryBinding;
import app.databinding.ItemFieldRadioButtonBinding;
import app.databinding.ActivityCustomFieldsBinding;
import app.databinding.DialogMarketingConsentBinding;
import app.databinding.QuestionViewDialogFragmentBinding;
import app.databinding.BottomsheetAddRemoveBookmarkBinding;
import app.databinding.ItemFieldRadioGroupBinding;
import app.databinding.ActivityDyteLiveClassBinding;
import app.databinding.DialogMembershipBinding;
import app.databinding.QuitQuizDialogFragmentBinding;
import app.databinding.BottomsheetCertificateLockedBinding;
import app.databinding.FragmentPaymentDetailsBinding;
import app.databinding.ItemFieldUploadImageBinding;
import app.databinding.ActivityEmailPhoneLoginBinding;
import app.databinding.DialogReportBlockBinding;
import app.databinding.QuizSectionBinding;
import app.databinding.BottomsheetChapterLockedBinding;
import app.databinding.FragmentPaymentFailedBinding;
import app.databinding.DownloadQualityBottomSheetBinding;
import app.databinding.ItemMembershipChecklistBinding;
import app.databinding.ReaderSettingLayoutNewBinding;
import app.databinding.BottomsheetCourseReviewBinding;
import app.databinding.ItemBlockedUserBinding;
import app.databinding.PollDetailBinding;
import app.databinding.PollStatBinding;
import app.databinding.BottomsheetDownloadConfirmationBinding;

/**
 * All lookup state lives in static fields, so instances carry no data of their own and every
 * instance answers the same way. This mapper covers the app module's layouts, while
 * collectDependencies lists the mappers for other modules.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local numbers start at 1 and run without gaps up to 62. SparseIntArray.get returns 0 for a
   * missing key, and getDataBinder treats any value not above 0 as an unknown layout, so a
   * constant of 0 could not be told apart from absence. The constants follow layout names
   * alphabetically, and the number alone decides which group method handles a layout.
   */
  private static final int LAYOUT_ACTIVITYASSESSMENTPLAYER2 = 1;

  private static final int LAYOUT_ACTIVITYBILLINGDETAILSNEW = 2;

  private static final int LAYOUT_ACTIVITYBLOCKEDUSERS = 3;

  private static final int LAYOUT_ACTIVITYCREATENEWACCOUNT = 4;

  private static final int LAYOUT_ACTIVITYCUSTOMFIELDS = 5;

  private static final int LAYOUT_ACTIVITYDYTELIVECLASS = 6;

  private static final int LAYOUT_ACTIVITYEMAILPHONELOGIN = 7;

  private static final int LAYOUT_ACTIVITYQUIZOVERVIEW = 8;

  private static final int LAYOUT_ACTIVITYREPORTBLOCK = 9;

  private static final int LAYOUT_ACTIVITYYTLIVE = 10;

  private static final int LAYOUT_ADDREVIEWBOTTOMSHEET = 11;

  private static final int LAYOUT_ASSESSMENTINSTRUCTIONDIALOGFRAGMENT = 12;

  private static final int LAYOUT_ASSESSMENTLEFTFRAGMENT2 = 13;

  private static final int LAYOUT_BOTTOMSHEETADDREMOVEBOOKMARK = 14;

  private static final int LAYOUT_BOTTOMSHEETCERTIFICATELOCKED = 15;

  private static final int LAYOUT_BOTTOMSHEETCHAPTERLOCKED = 16;

  private static final int LAYOUT_BOTTOMSHEETCOURSEREVIEW = 17;

  private static final int LAYOUT_BOTTOMSHEETDOWNLOADCONFIRMATION = 18;

  private static final int LAYOUT_BOTTOMSHEETLIBRARYFILTER = 19;

  private static final int LAYOUT_BOTTOMSHEETPAYMENTOPTION = 20;

  private static final int LAYOUT_BOTTOMSHEETPICKPLAN = 21;

  private static final int LAYOUT_CUSTOMWEBVIEWFRAGMENT = 22;

  private static final int LAYOUT_DIALOGCODEAPPLIED = 23;

  private static final int LAYOUT_DIALOGLOGINREQUIRED = 24;

  private static final int LAYOUT_DIALOGMARKETINGCONSENT = 25;

  private static final int LAYOUT_DIALOGMEMBERSHIP = 26;

  private static final int LAYOUT_DIALOGREPORTBLOCK = 27;

  private static final int LAYOUT_DOWNLOADQUALITYBOTTOMSHEET = 28;

  private static final int LAYOUT_FRAGMENTALREADYENROLLED = 29;

  private static final int LAYOUT_FRAGMENTBILLINGDETAILS = 30;

  private static final int LAYOUT_FRAGMENTBILLINGDETAILSCHECKOUTV2 = 31;

  private static final int LAYOUT_FRAGMENTCOMMUNITY = 32;

  private static final int LAYOUT_FRAGMENTCOMMUNITYLOCKED = 33;

  /**
   * fragment_drawer is number 34, and its case in bindFirstLayoutGroup builds
   * SupportScreenBindingImpl rather than a class named after the layout, so searching by layout
   * name will not find its binding class.
   */
  private static final int LAYOUT_FRAGMENTDRAWER = 34;

  private static final int LAYOUT_FRAGMENTLIBRARY = 35;

  private static final int LAYOUT_FRAGMENTPAYMENTDETAILS = 36;

  private static final int LAYOUT_FRAGMENTPAYMENTFAILED = 37;

  /**
   * fragment_poll, number 38, is bound by PollDetailBinding, another binding whose class name
   * differs from its layout name.
   */
  private static final int LAYOUT_FRAGMENTPOLL = 38;

  private static final int LAYOUT_FRAGMENTPROMOCODES = 39;

  private static final int LAYOUT_FRAGMENTQUIZSUMMARY = 40;

  private static final int LAYOUT_FRAGMENTSTOREOLD = 41;

  private static final int LAYOUT_FRAGMENTWEBINARSEARCH = 42;

  private static final int LAYOUT_ITEMBLOCKEDUSER = 43;

  private static final int LAYOUT_ITEMFIELDDATE = 44;

  private static final int LAYOUT_ITEMFIELDINPUTLAYOUT = 45;

  private static final int LAYOUT_ITEMFIELDINPUTLAYOUTBILLINGDETAILS = 46;

  private static final int LAYOUT_ITEMFIELDLISTPICKER = 47;

  private static final int LAYOUT_ITEMFIELDLISTPICKERBILLINGDETAILS = 48;

  private static final int LAYOUT_ITEMFIELDPHONENUMBER = 49;

  /**
   * Number 50 is the last one bindFirstLayoutGroup serves: (50 - 1) / 50 is 0, so it still lands
   * in the first group.
   */
  private static final int LAYOUT_ITEMFIELDRADIOBUTTON = 50;

  /**
   * Number 51 opens the second group: (51 - 1) / 50 is 1, so this constant and every later one
   * must have its case in bindSecondLayoutGroup, not the first.
   */
  private static final int LAYOUT_ITEMFIELDRADIOBUTTONBILLINGDETAILS = 51;

  private static final int LAYOUT_ITEMFIELDRADIOGROUP = 52;

  private static final int LAYOUT_ITEMFIELDUPLOADIMAGE = 53;

  private static final int LAYOUT_ITEMMEMBERSHIPCHECKLIST = 54;

  private static final int LAYOUT_LAYOUTPROGRESSLIGHT = 55;

  private static final int LAYOUT_QUESTIONVIEWDIALOGFRAGMENT = 56;

  private static final int LAYOUT_QUITQUIZDIALOGFRAGMENT = 57;

  private static final int LAYOUT_QUIZSECTION = 58;

  private static final int LAYOUT_READERSETTINGLAYOUTNEW = 59;

  /**
   * recycler_item_poll_answer, number 60, is built as PollStatBinding, whose name does not follow
   * the layout name either.
   */
  private static final int LAYOUT_RECYCLERITEMPOLLANSWER = 60;

  private static final int LAYOUT_RECYCLERITEMPOLLOPTION = 61;

  /**
   * The highest number, 62, equals the capacity given to the lookup array and the count of put
   * calls in the static block. A new layout needs the constant 63, a put call and a case in
   * bindSecondLayoutGroup. That group keeps working up to number 100.
   */
  private static final int LAYOUT_SECTIONINFODIALOGFRAGMENT = 62;

  /**
   * Keys are R.layout resource ids and values are the local numbers above. The initial capacity of
   * 62 matches the entry count, so the array needs no resizing while the static block fills it.
   * SparseIntArray grows if more entries are added, and get on a missing key yields 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(62);

  static {
    // Filled once when the class is initialized, before any getDataBinder call can read the table.
    // Each resource id appears in one put call; a second put with the same key would overwrite the
    // first and leave the earlier local number unreachable.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_assessment_player2, LAYOUT_ACTIVITYASSESSMENTPLAYER2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_billing_details_new, LAYOUT_ACTIVITYBILLINGDETAILSNEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_blocked_users, LAYOUT_ACTIVITYBLOCKEDUSERS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_create_new_account, LAYOUT_ACTIVITYCREATENEWACCOUNT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_custom_fields, LAYOUT_ACTIVITYCUSTOMFIELDS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_dyte_live_class, LAYOUT_ACTIVITYDYTELIVECLASS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_email_phone_login, LAYOUT_ACTIVITYEMAILPHONELOGIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_quiz_overview, LAYOUT_ACTIVITYQUIZOVERVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_report_block, LAYOUT_ACTIVITYREPORTBLOCK);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_yt_live, LAYOUT_ACTIVITYYTLIVE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.add_review_bottom_sheet, LAYOUT_ADDREVIEWBOTTOMSHEET);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.assessment_instruction_dialog_fragment, LAYOUT_ASSESSMENTINSTRUCTIONDIALOGFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.assessment_left_fragment2, LAYOUT_ASSESSMENTLEFTFRAGMENT2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottomsheet_add_remove_bookmark, LAYOUT_BOTTOMSHEETADDREMOVEBOOKMARK);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottomsheet_certificate_locked, LAYOUT_BOTTOMSHEETCERTIFICATELOCKED);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottomsheet_chapter_locked, LAYOUT_BOTTOMSHEETCHAPTERLOCKED);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottomsheet_course_review, LAYOUT_BOTTOMSHEETCOURSEREVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottomsheet_download_confirmation, LAYOUT_BOTTOMSHEETDOWNLOADCONFIRMATION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottomsheet_library_filter, LAYOUT_BOTTOMSHEETLIBRARYFILTER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottomsheet_payment_option, LAYOUT_BOTTOMSHEETPAYMENTOPTION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottomsheet_pick_plan, LAYOUT_BOTTOMSHEETPICKPLAN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.custom_webview_fragment, LAYOUT_CUSTOMWEBVIEWFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_code_applied, LAYOUT_DIALOGCODEAPPLIED);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_login_required, LAYOUT_DIALOGLOGINREQUIRED);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_marketing_consent, LAYOUT_DIALOGMARKETINGCONSENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_membership, LAYOUT_DIALOGMEMBERSHIP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_report_block, LAYOUT_DIALOGREPORTBLOCK);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.download_quality_bottom_sheet, LAYOUT_DOWNLOADQUALITYBOTTOMSHEET);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_already_enrolled, LAYOUT_FRAGMENTALREADYENROLLED);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_billing_details, LAYOUT_FRAGMENTBILLINGDETAILS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_billing_details_checkout_v2, LAYOUT_FRAGMENTBILLINGDETAILSCHECKOUTV2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_community, LAYOUT_FRAGMENTCOMMUNITY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_community_locked, LAYOUT_FRAGMENTCOMMUNITYLOCKED);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_drawer, LAYOUT_FRAGMENTDRAWER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_library, LAYOUT_FRAGMENTLIBRARY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_payment_details, LAYOUT_FRAGMENTPAYMENTDETAILS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_payment_failed, LAYOUT_FRAGMENTPAYMENTFAILED);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_poll, LAYOUT_FRAGMENTPOLL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_promo_codes, LAYOUT_FRAGMENTPROMOCODES);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_quiz_summary, LAYOUT_FRAGMENTQUIZSUMMARY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_store_old, LAYOUT_FRAGMENTSTOREOLD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_webinar_search, LAYOUT_FRAGMENTWEBINARSEARCH);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_blocked_user, LAYOUT_ITEMBLOCKEDUSER);
        // The item_field layouts run from 44 to 53: the seven from 44 to 50 fall in the first
        // group and 51 to 53 in the second. Each billing-details variant sits right after its
        // plain counterpart.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_date, LAYOUT_ITEMFIELDDATE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_input_layout, LAYOUT_ITEMFIELDINPUTLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_input_layout_billing_details, LAYOUT_ITEMFIELDINPUTLAYOUTBILLINGDETAILS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_list_picker, LAYOUT_ITEMFIELDLISTPICKER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_list_picker_billing_details, LAYOUT_ITEMFIELDLISTPICKERBILLINGDETAILS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_phone_number, LAYOUT_ITEMFIELDPHONENUMBER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_radio_button, LAYOUT_ITEMFIELDRADIOBUTTON);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_radio_button_billing_details, LAYOUT_ITEMFIELDRADIOBUTTONBILLINGDETAILS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_radio_group, LAYOUT_ITEMFIELDRADIOGROUP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_field_upload_image, LAYOUT_ITEMFIELDUPLOADIMAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_membership_checklist, LAYOUT_ITEMMEMBERSHIPCHECKLIST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_progress_light, LAYOUT_LAYOUTPROGRESSLIGHT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.question_view_dialog_fragment, LAYOUT_QUESTIONVIEWDIALOGFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.quit_quiz_dialog_fragment, LAYOUT_QUITQUIZDIALOGFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.quiz_section, LAYOUT_QUIZSECTION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.reader_setting_layout_new, LAYOUT_READERSETTINGLAYOUTNEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recycler_item_poll_answer, LAYOUT_RECYCLERITEMPOLLANSWER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recycler_item_poll_option, LAYOUT_RECYCLERITEMPOLLOPTION);
        // This last entry carries 62, the top local number, so the table holds 62 pairs when the
        // block ends, provided no two resource ids coincide.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.section_info_dialog_fragment, LAYOUT_SECTIONINFODIALOGFRAGMENT);
  }

  /**
   * Resolves a single root view. An unknown layout id gives null, a known id with a null tag
   * throws RuntimeException, and a known id with a wrong tag throws IllegalArgumentException from
   * the group method. The tag is read only after the id is known, so views of layouts outside the
   * table are never inspected here.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Yields 0 when layoutId is not one of the app's 62 layouts, and the check below turns that
    // into the null result.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag holds the marker string the group methods compare against; it is read once and
      // passed down, so no case reads the view again.
      final Object tag = view.getTag();
      // A missing tag throws here, before any group method runs, so those methods can rely on tag
      // being non-null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Layouts are bound in groups of 50 per method
      int methodIndex = (localizedLayoutId - 1) / 50;
      // Example: item_field_radio_group maps to 52, and (52 - 1) / 50 is 1, so it skips this
      // branch and goes to bindSecondLayoutGroup. activity_assessment_player2 maps to 1, giving 0,
      // so it stays here.
      if (methodIndex == 0) {
        return bindFirstLayoutGroup(component, view, localizedLayoutId, tag);
      }
      // Index 1 covers local numbers 51 to 100. With 62 as the top number no larger index arises,
      // but a layout numbered 101 or more would fall through both branches and return null.
      if (methodIndex == 1) {
        return bindSecondLayoutGroup(component, view, localizedLayoutId, tag);
      }
    }
    // Reached for layout ids absent from the lookup table and for local numbers beyond the two
    // groups.
    return null;
  }

  /**
   * Multi-view variant. It returns null for a null or empty array. For a known layout id it reads
   * the tag from the first view only and throws RuntimeException if that tag is null. No binding
   * is constructed on any path here.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Checked before indexing, so views[0] below cannot fail on a null or empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same lookup as the single-view variant; a layout id from another module yields 0 and skips
    // the tag check.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is inspected; the other views in the array are not looked at.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Every path that does not throw ends here with null.
    return null;
  }

  /**
   * Lists the mappers of other modules that this one depends on: the data-binding library's base
   * adapters and two mappers from other packages. A fresh list and fresh mapper instances are
   * built on every call, and the capacity of 3 equals the number of add calls.
   */
  @Override
  public List collectDependencies() {
    ArrayList list = new ArrayList(3);
    // The library's own base-adapter mapper comes first in the returned list, followed by the two
    // from other packages in the order added.
    list.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    list.add(new com.community.DataBinderMapperImpl());
    list.add(new paytm.assist.easypay.easypay.appinvoke.DataBinderMapperImpl());
    return list;
  }

  /** The app's bindings are found by layout id only; a bare tag names none of them. */
  @Override
  public int getLayoutId(String tag) {
    // Any tag, null included, yields 0.
    return 0;
  }

  /** The app's bindings report no variable names. */
  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }

  /**
   * Handles local numbers 1 to 50. Each case compares the tag with "layout/<layout name>_0" by
   * calling equals on the literal, so a tag that is not a String simply fails the match. A match
   * constructs the binding from component and view. A mismatch throws IllegalArgumentException
   * naming the layout and echoing the tag received.
   */
  private ViewDataBinding bindFirstLayoutGroup(DataBindingComponent component, View view,
      int localizedLayoutId, Object tag) {
    // Every number from 1 to 50 has a case here, and each case either returns or throws, so the
    // null after the switch is reached only when a number outside that range is passed in.
    switch(localizedLayoutId) {
      case  LAYOUT_ACTIVITYASSESSMENTPLAYER2: {
        // Example: a root view tagged "layout/activity_assessment_player2_0" yields an
        // ActivityAssessmentPlayer2Binding, while the same view tagged
        // "layout/activity_assessment_player2_1" throws, because only the exact _0 form is
        // accepted.
        if ("layout/activity_assessment_player2_0".equals(tag)) {
          return new ActivityAssessmentPlayer2Binding(component, view);
        }
        // Throwing instead of returning null keeps a mismatched tag from looking like an unknown
        // layout, and the message carries the received tag for diagnosis.
        throw new IllegalArgumentException("The tag for activity_assessment_player2 is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYBILLINGDETAILSNEW: {
        if ("layout/activity_billing_details_new_0".equals(tag)) {
          return new ActivityBillingDetailsNewBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_billing_details_new is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYBLOCKEDUSERS: {
        if ("layout/activity_blocked_users_0".equals(tag)) {
          return new ActivityBlockedUsersBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_blocked_users is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYCREATENEWACCOUNT: {
        if ("layout/activity_create_new_account_0".equals(tag)) {
          return new ActivityCreateNewAccountBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_create_new_account is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYCUSTOMFIELDS: {
        if ("layout/activity_custom_fields_0".equals(tag)) {
          return new ActivityCustomFieldsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_custom_fields is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYDYTELIVECLASS: {
        if ("layout/activity_dyte_live_class_0".equals(tag)) {
          return new ActivityDyteLiveClassBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_dyte_live_class is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYEMAILPHONELOGIN: {
        if ("layout/activity_email_phone_login_0".equals(tag)) {
          return new ActivityEmailPhoneLoginBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_email_phone_login is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYQUIZOVERVIEW: {
        if ("layout/activity_quiz_overview_0".equals(tag)) {
          return new ActivityQuizOverviewBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_quiz_overview is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYREPORTBLOCK: {
        if ("layout/activity_report_block_0".equals(tag)) {
          return new ActivityReportBlockBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_report_block is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYYTLIVE: {
        if ("layout/activity_yt_live_0".equals(tag)) {
          return new ActivityYtLiveBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_yt_live is invalid. Received: " + tag);
      }
      case  LAYOUT_ADDREVIEWBOTTOMSHEET: {
        if ("layout/add_review_bottom_sheet_0".equals(tag)) {
          return new AddReviewBottomSheetBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for add_review_bottom_sheet is invalid. Received: " + tag);
      }
      case  LAYOUT_ASSESSMENTINSTRUCTIONDIALOGFRAGMENT: {
        if ("layout/assessment_instruction_dialog_fragment_0".equals(tag)) {
          return new AssessmentInstructionDialogFragmentBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for assessment_instruction_dialog_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_ASSESSMENTLEFTFRAGMENT2: {
        if ("layout/assessment_left_fragment2_0".equals(tag)) {
          return new AssessmentLeftFragment2Binding(component, view);
        }
        throw new IllegalArgumentException("The tag for assessment_left_fragment2 is invalid. Received: " + tag);
      }
      case  LAYOUT_BOTTOMSHEETADDREMOVEBOOKMARK: {
        if ("layout/bottomsheet_add_remove_bookmark_0".equals(tag)) {
          return new BottomsheetAddRemoveBookmarkBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for bottomsheet_add_remove_bookmark is invalid. Received: " + tag);
      }
      case  LAYOUT_BOTTOMSHEETCERTIFICATELOCKED: {
        if ("layout/bottomsheet_certificate_locked_0".equals(tag)) {
          return new BottomsheetCertificateLockedBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for bottomsheet_certificate_locked is invalid. Received: " + tag);
      }
      case  LAYOUT_BOTTOMSHEETCHAPTERLOCKED: {
        if ("layout/bottomsheet_chapter_locked_0".equals(tag)) {
          return new BottomsheetChapterLockedBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for bottomsheet_chapter_locked is invalid. Received: " + tag);
      }
      case  LAYOUT_BOTTOMSHEETCOURSEREVIEW: {
        if ("layout/bottomsheet_course_review_0".equals(tag)) {
          return new BottomsheetCourseReviewBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for bottomsheet_course_review is invalid. Received: " + tag);
      }
      case  LAYOUT_BOTTOMSHEETDOWNLOADCONFIRMATION: {
        if ("layout/bottomsheet_download_confirmation_0".equals(tag)) {
          return new BottomsheetDownloadConfirmationBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for bottomsheet_download_confirmation is invalid. Received: " + tag);
      }
      case  LAYOUT_BOTTOMSHEETLIBRARYFILTER: {
        if ("layout/bottomsheet_library_filter_0".equals(tag)) {
          return new BottomsheetLibraryFilterBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for bottomsheet_library_filter is invalid. Received: " + tag);
      }
      case  LAYOUT_BOTTOMSHEETPAYMENTOPTION: {
        if ("layout/bottomsheet_payment_option_0".equals(tag)) {
          return new BottomsheetPaymentOptionBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for bottomsheet_payment_option is invalid. Received: " + tag);
      }
      case  LAYOUT_BOTTOMSHEETPICKPLAN: {
        if ("layout/bottomsheet_pick_plan_0".equals(tag)) {
          return new BottomsheetPickPlanBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for bottomsheet_pick_plan is invalid. Received: " + tag);
      }
      case  LAYOUT_CUSTOMWEBVIEWFRAGMENT: {
        if ("layout/custom_webview_fragment_0".equals(tag)) {
          return new CustomWebviewFragmentBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for custom_webview_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGCODEAPPLIED: {
        if ("layout/dialog_code_applied_0".equals(tag)) {
          return new DialogCodeAppliedBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_code_applied is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGLOGINREQUIRED: {
        if ("layout/dialog_login_required_0".equals(tag)) {
          return new DialogLoginRequiredBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_login_required is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGMARKETINGCONSENT: {
        if ("layout/dialog_marketing_consent_0".equals(tag)) {
          return new DialogMarketingConsentBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_marketing_consent is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGMEMBERSHIP: {
        if ("layout/dialog_membership_0".equals(tag)) {
          return new DialogMembershipBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_membership is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGREPORTBLOCK: {
        if ("layout/dialog_report_block_0".equals(tag)) {
          return new DialogReportBlockBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_report_block is invalid. Received: " + tag);
      }
      case  LAYOUT_DOWNLOADQUALITYBOTTOMSHEET: {
        if ("layout/download_quality_bottom_sheet_0".equals(tag)) {
          return new DownloadQualityBottomSheetBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for download_quality_bottom_sheet is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTALREADYENROLLED: {
        if ("layout/fragment_already_enrolled_0".equals(tag)) {
          return new FragmentAlreadyEnrolledBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_already_enrolled is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTBILLINGDETAILS: {
        if ("layout/fragment_billing_details_0".equals(tag)) {
          return new FragmentBillingDetailsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_billing_details is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTBILLINGDETAILSCHECKOUTV2: {
        if ("layout/fragment_billing_details_checkout_v2_0".equals(tag)) {
          return new FragmentBillingDetailsCheckoutV2Binding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_billing_details_checkout_v2 is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTCOMMUNITY: {
        if ("layout/fragment_community_0".equals(tag)) {
          return new FragmentCommunityBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_community is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTCOMMUNITYLOCKED: {
        if ("layout/fragment_community_locked_0".equals(tag)) {
          return new FragmentCommunityLockedBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_community_locked is invalid. Received: " + tag);
      }
      // The tag checked still uses the layout name fragment_drawer even though the object built is
      // SupportScreenBindingImpl, so renaming the binding class leaves this string unchanged.
      case  LAYOUT_FRAGMENTDRAWER: {
        if ("layout/fragment_drawer_0".equals(tag)) {
          return new SupportScreenBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_drawer is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTLIBRARY: {
        if ("layout/fragment_library_0".equals(tag)) {
          return new FragmentLibraryBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_library is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTPAYMENTDETAILS: {
        if ("layout/fragment_payment_details_0".equals(tag)) {
          return new FragmentPaymentDetailsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_payment_details is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTPAYMENTFAILED: {
        if ("layout/fragment_payment_failed_0".equals(tag)) {
          return new FragmentPaymentFailedBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_payment_failed is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTPOLL: {
        if ("layout/fragment_poll_0".equals(tag)) {
          // fragment_poll is bound by PollDetailBinding, while the tag keeps the layout-name form.
          return new PollDetailBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_poll is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTPROMOCODES: {
        if ("layout/fragment_promo_codes_0".equals(tag)) {
          return new FragmentPromoCodesBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_promo_codes is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTQUIZSUMMARY: {
        if ("layout/fragment_quiz_summary_0".equals(tag)) {
          return new FragmentQuizSummaryBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_quiz_summary is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTSTOREOLD: {
        if ("layout/fragment_store_old_0".equals(tag)) {
          return new FragmentStoreOldBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_store_old is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTWEBINARSEARCH: {
        if ("layout/fragment_webinar_search_0".equals(tag)) {
          return new FragmentWebinarSearchBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_webinar_search is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMBLOCKEDUSER: {
        if ("layout/item_blocked_user_0".equals(tag)) {
          return new ItemBlockedUserBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_blocked_user is invalid. Received: " + tag);
      }
      // The item_field cases from here to the end of this switch cover 44 to 50; the remaining
      // item_field layouts continue in bindSecondLayoutGroup.
      case  LAYOUT_ITEMFIELDDATE: {
        if ("layout/item_field_date_0".equals(tag)) {
          return new ItemFieldDateBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_field_date is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMFIELDINPUTLAYOUT: {
        if ("layout/item_field_input_layout_0".equals(tag)) {
          return new ItemFieldInputLayoutBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_field_input_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMFIELDINPUTLAYOUTBILLINGDETAILS: {
        if ("layout/item_field_input_layout_billing_details_0".equals(tag)) {
          return new ItemFieldInputLayoutBillingDetailsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_field_input_layout_billing_details is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMFIELDLISTPICKER: {
        if ("layout/item_field_list_picker_0".equals(tag)) {
          return new ItemFieldListPickerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_field_list_picker is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMFIELDLISTPICKERBILLINGDETAILS: {
        if ("layout/item_field_list_picker_billing_details_0".equals(tag)) {
          return new ItemFieldListPickerBillingDetailsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_field_list_picker_billing_details is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMFIELDPHONENUMBER: {
        if ("layout/item_field_phone_number_0".equals(tag)) {
          return new ItemFieldPhoneNumberBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_field_phone_number is invalid. Received: " + tag);
      }
      // Last case of this group, number 50; item_field_radio_button_billing_details, number 51, is
      // handled by the second group instead.
      case  LAYOUT_ITEMFIELDRADIOBUTTON: {
        if ("layout/item_field_radio_button_0".equals(tag)) {
          return new ItemFieldRadioButtonBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_field_radio_button is invalid. Received: " + tag);
      }
    }
    // Also the result if this method is called with 0 or with a number above 50.
    return null;
  }

  /**
   * Handles local numbers 51 to 62 with the same tag rule as the first group: an exact match on
   * "layout/<name>_0" builds the binding and anything else throws IllegalArgumentException.
   * Layouts numbered up to 100 belong in this switch.
   */
  private ViewDataBinding bindSecondLayoutGroup(DataBindingComponent component, View view,
      int localizedLayoutId, Object tag) {
    switch(localizedLayoutId) {
      // First case of this group; getDataBinder routes 51 here because (51 - 1) / 50 is 1.
      case  LAYOUT_ITEMFIELDRADIOBUTTONBILLINGDETAILS: {
        if ("layout/item_field_radio_button_billing_details_0".equals(tag)) {
          return new ItemFieldRadioButtonBillingDetailsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_field_radio_button_billing_details is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMFIELDRADIOGROUP: {
        if ("layout/item_field_radio_group_0".equals(tag)) {
          return new ItemFieldRadioGroupBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_field_radio_group is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMFIELDUPLOADIMAGE: {
        if ("layout/item_field_upload_image_0".equals(tag)) {
          return new ItemFieldUploadImageBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_field_upload_image is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMMEMBERSHIPCHECKLIST: {
        if ("layout/item_membership_checklist_0".equals(tag)) {
          return new ItemMembershipChecklistBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_membership_checklist is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTPROGRESSLIGHT: {
        if ("layout/layout_progress_light_0".equals(tag)) {
          return new LayoutProgressLightBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_progress_light is invalid. Received: " + tag);
      }
      case  LAYOUT_QUESTIONVIEWDIALOGFRAGMENT: {
        if ("layout/question_view_dialog_fragment_0".equals(tag)) {
          return new QuestionViewDialogFragmentBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for question_view_dialog_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_QUITQUIZDIALOGFRAGMENT: {
        if ("layout/quit_quiz_dialog_fragment_0".equals(tag)) {
          return new QuitQuizDialogFragmentBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for quit_quiz_dialog_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_QUIZSECTION: {
        if ("layout/quiz_section_0".equals(tag)) {
          return new QuizSectionBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for quiz_section is invalid. Received: " + tag);
      }
      case  LAYOUT_READERSETTINGLAYOUTNEW: {
        if ("layout/reader_setting_layout_new_0".equals(tag)) {
          return new ReaderSettingLayoutNewBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for reader_setting_layout_new is invalid. Received: " + tag);
      }
      case  LAYOUT_RECYCLERITEMPOLLANSWER: {
        if ("layout/recycler_item_poll_answer_0".equals(tag)) {
          // recycler_item_poll_answer is bound by PollStatBinding, while the tag checked is still
          // the layout-name form.
          return new PollStatBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for recycler_item_poll_answer is invalid. Received: " + tag);
      }
      case  LAYOUT_RECYCLERITEMPOLLOPTION: {
        if ("layout/recycler_item_poll_option_0".equals(tag)) {
          return new RecyclerItemPollOptionBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for recycler_item_poll_option is invalid. Received: " + tag);
      }
      // Case 62, the highest local number in use.
      case  LAYOUT_SECTIONINFODIALOGFRAGMENT: {
        if ("layout/section_info_dialog_fragment_0".equals(tag)) {
          return new SectionInfoDialogFragmentBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for section_info_dialog_fragment is invalid. Received: " + tag);
      }
    }
    // Reached only for numbers this switch lacks. Through getDataBinder that means none of 51 to
    // 62. A number from 63 to 100 added to the table without a case here would return null instead
    // of throwing.
    return null;
  }
}
