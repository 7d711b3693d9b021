/*
 * Declares the typed views of a support screen for the data-binding library. These are link rows
 * built from LinearLayoutCompat containers with text labels, five image buttons, two included
 * divider sub-bindings, a progress bar, a MaterialButton, and name and version texts. Being
 * abstract, it only stores what its constructor is given; a subclass locates the views and passes
 * them in, in the constructor's parameter order.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public abstract class SupportScreenBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton btnSwitchWebsite;

  /**
   * Included sub-layouts are exposed as their own binding objects rather than views, so their
   * children are reached through contactUsDivider and faqDivider.
   */
  @NonNull
  public final DividerItemBinding contactUsDivider;

  @NonNull
  public final DividerItemBinding faqDivider;

  @NonNull
  public final AppCompatImageButton ibFacebook;

  @NonNull
  public final AppCompatImageButton ibInsta;

  @NonNull
  public final AppCompatImageButton ibLinkedin;

  @NonNull
  public final AppCompatImageButton ibTwitter;

  @NonNull
  public final AppCompatImageButton ibYoutube;

  /**
   * Each ll row shares a suffix with a txt label, for example llBlog with txtBlog; txtFaq,
   * txtName, txtRateUsOnPlayStore and txtVersion have no ll field with the same suffix.
   */
  @NonNull
  public final LinearLayoutCompat llAboutUs;

  @NonNull
  public final LinearLayoutCompat llBecomeAffiliate;

  @NonNull
  public final LinearLayoutCompat llBlog;

  @NonNull
  public final LinearLayoutCompat llChatWithKakao;

  @NonNull
  public final LinearLayoutCompat llChatWithUs;

  @NonNull
  public final LinearLayoutCompat llContactUs;

  @NonNull
  public final LinearLayoutCompat llCustomTab;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatTextView txtAboutUs;

  @NonNull
  public final AppCompatTextView txtBecomeAffiliate;

  @NonNull
  public final AppCompatTextView txtBlog;

  @NonNull
  public final AppCompatTextView txtChatWithKakao;

  @NonNull
  public final AppCompatTextView txtChatWithUs;

  @NonNull
  public final AppCompatTextView txtContactUs;

  @NonNull
  public final AppCompatTextView txtCustomTab;

  @NonNull
  public final AppCompatTextView txtFaq;

  @NonNull
  public final AppCompatTextView txtName;

  @NonNull
  public final AppCompatTextView txtRateUsOnPlayStore;

  @NonNull
  public final AppCompatTextView txtVersion;

  /**
   * Fields and parameters follow the same alphabetical order; since many neighbours share a type,
   * a reordered argument would still compile but store the wrong view in a field.
   */
  protected SupportScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton btnSwitchWebsite, DividerItemBinding contactUsDivider,
      DividerItemBinding faqDivider, AppCompatImageButton ibFacebook, AppCompatImageButton ibInsta,
      AppCompatImageButton ibLinkedin, AppCompatImageButton ibTwitter,
      AppCompatImageButton ibYoutube, LinearLayoutCompat llAboutUs,
      LinearLayoutCompat llBecomeAffiliate, LinearLayoutCompat llBlog,
      LinearLayoutCompat llChatWithKakao, LinearLayoutCompat llChatWithUs,
      LinearLayoutCompat llContactUs, LinearLayoutCompat llCustomTab,
      ProgressBar progressBar, AppCompatTextView txtAboutUs, AppCompatTextView txtBecomeAffiliate,
      AppCompatTextView txtBlog, AppCompatTextView txtChatWithKakao,
      AppCompatTextView txtChatWithUs, AppCompatTextView txtContactUs,
      AppCompatTextView txtCustomTab, AppCompatTextView txtFaq, AppCompatTextView txtName,
      AppCompatTextView txtRateUsOnPlayStore, AppCompatTextView txtVersion) {
    // The base constructor runs before the fields are assigned; the fields are final, so each is
    // set once, here.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSwitchWebsite = btnSwitchWebsite;
    this.contactUsDivider = contactUsDivider;
    this.faqDivider = faqDivider;
    this.ibFacebook = ibFacebook;
    this.ibInsta = ibInsta;
    this.ibLinkedin = ibLinkedin;
    this.ibTwitter = ibTwitter;
    this.ibYoutube = ibYoutube;
    this.llAboutUs = llAboutUs;
    this.llBecomeAffiliate = llBecomeAffiliate;
    this.llBlog = llBlog;
    this.llChatWithKakao = llChatWithKakao;
    this.llChatWithUs = llChatWithUs;
    this.llContactUs = llContactUs;
    this.llCustomTab = llCustomTab;
    this.progressBar = progressBar;
    this.txtAboutUs = txtAboutUs;
    this.txtBecomeAffiliate = txtBecomeAffiliate;
    this.txtBlog = txtBlog;
    this.txtChatWithKakao = txtChatWithKakao;
    this.txtChatWithUs = txtChatWithUs;
    this.txtContactUs = txtContactUs;
    this.txtCustomTab = txtCustomTab;
    this.txtFaq = txtFaq;
    this.txtName = txtName;
    this.txtRateUsOnPlayStore = txtRateUsOnPlayStore;
    this.txtVersion = txtVersion;
  }
}
