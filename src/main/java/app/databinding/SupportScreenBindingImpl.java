/*
 * Concrete SupportScreenBinding that finds its views with ViewDataBinding.mapBindings and accepts
 * no variables and observes no fields. The public constructor maps the root into a 36-slot array,
 * using sViewsWithIds for views found by id. The private constructor casts each slot to its field,
 * wraps divider includes in DividerItemBinding, clears view tags and marks the binding dirty. The
 * dirty flag is the only mutable state: invalidateAll sets it, hasPendingBindings reads it and
 * executeBindings clears it, each under the object's lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galridex.reader.R;

public class SupportScreenBindingImpl extends SupportScreenBinding {

    /**
     * Maps a view id to its slot in the bindings array; for example R.id.progress_bar goes to slot
     * 33, which the private constructor casts to ProgressBar. Slots 0 to 11 and 14 to 17 are not
     * located through this table.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.faq_divider, 12);
        sViewsWithIds.put(R.id.contact_us_divider, 13);
        sViewsWithIds.put(R.id.txt_name, 18);
        sViewsWithIds.put(R.id.ib_insta, 19);
        sViewsWithIds.put(R.id.ib_facebook, 20);
        sViewsWithIds.put(R.id.ib_twitter, 21);
        sViewsWithIds.put(R.id.ib_youtube, 22);
        sViewsWithIds.put(R.id.ib_linkedin, 23);
        sViewsWithIds.put(R.id.txt_blog, 24);
        sViewsWithIds.put(R.id.txt_custom_tab, 25);
        sViewsWithIds.put(R.id.txt_about_us, 26);
        sViewsWithIds.put(R.id.txt_faq, 27);
        sViewsWithIds.put(R.id.txt_contact_us, 28);
        sViewsWithIds.put(R.id.txt_become_affiliate, 29);
        sViewsWithIds.put(R.id.txt_chat_with_us, 30);
        sViewsWithIds.put(R.id.txt_chat_with_kakao, 31);
        sViewsWithIds.put(R.id.txt_rate_us_on_play_store, 32);
        sViewsWithIds.put(R.id.progress_bar, 33);
        sViewsWithIds.put(R.id.btn_switch_website, 34);
        sViewsWithIds.put(R.id.txt_version, 35);
    }

    /**
     * Root RelativeLayout taken from slot 0; its tag is cleared once mapping is done.
     */
    @NonNull
    private final RelativeLayout mboundView0;
    /**
     * Divider includes from slots 9, 10, 11 and 14 to 17 are kept in these fields; each is null
     * when its slot came back empty.
     */
    @Nullable
    private final DividerItemBinding mboundView91;
    @NonNull
    private final LinearLayoutCompat mboundView1;
    @Nullable
    private final DividerItemBinding mboundView101;
    @Nullable
    private final DividerItemBinding mboundView111;
    @Nullable
    private final DividerItemBinding mboundView122;
    @Nullable
    private final DividerItemBinding mboundView132;
    @Nullable
    private final DividerItemBinding mboundView142;
    @Nullable
    private final DividerItemBinding mboundView152;

    /**
     * -1L sets every bit; the constructor's invalidateAll then replaces it with 1L.
     */
    private long mDirtyFlags = -1L;

    public SupportScreenBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 36 is the slot count, one more than the highest index used, 35 for txtVersion.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 36, null, sViewsWithIds));
    }

    private SupportScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot indexes here must agree with sViewsWithIds; contactUsDivider reads slot 13 and
        // faqDivider slot 12, each wrapped only when non-null, so either field is null when its
        // slot is empty.
        super(bindingComponent, root, 0, (com.google.android.material.button.MaterialButton) bindings[34],
                (bindings[13] != null) ? DividerItemBinding.bind((View) bindings[13]) : null,
                (bindings[12] != null) ? DividerItemBinding.bind((View) bindings[12]) : null,
                (androidx.appcompat.widget.AppCompatImageButton) bindings[20], (androidx.appcompat.widget.AppCompatImageButton) bindings[19],
                (androidx.appcompat.widget.AppCompatImageButton) bindings[23], (androidx.appcompat.widget.AppCompatImageButton) bindings[21],
                (androidx.appcompat.widget.AppCompatImageButton) bindings[22], (androidx.appcompat.widget.LinearLayoutCompat) bindings[4],
                (androidx.appcompat.widget.LinearLayoutCompat) bindings[5], (androidx.appcompat.widget.LinearLayoutCompat) bindings[2],
                (androidx.appcompat.widget.LinearLayoutCompat) bindings[7], (androidx.appcompat.widget.LinearLayoutCompat) bindings[6],
                (androidx.appcompat.widget.LinearLayoutCompat) bindings[3], (androidx.appcompat.widget.LinearLayoutCompat) bindings[8],
                (android.widget.ProgressBar) bindings[33], (androidx.appcompat.widget.AppCompatTextView) bindings[26],
                (androidx.appcompat.widget.AppCompatTextView) bindings[29], (androidx.appcompat.widget.AppCompatTextView) bindings[24],
                (androidx.appcompat.widget.AppCompatTextView) bindings[31], (androidx.appcompat.widget.AppCompatTextView) bindings[30],
                (androidx.appcompat.widget.AppCompatTextView) bindings[28], (androidx.appcompat.widget.AppCompatTextView) bindings[25],
                (androidx.appcompat.widget.AppCompatTextView) bindings[27], (androidx.appcompat.widget.AppCompatTextView) bindings[18],
                (androidx.appcompat.widget.AppCompatTextView) bindings[32], (androidx.appcompat.widget.AppCompatTextView) bindings[35]
        );
        // Clears the tags of the rows and, below, the two bound views that mapBindings located, so
        // their tags are empty after binding.
        this.llChatWithKakao.setTag(null);
        this.llContactUs.setTag(null);
        this.llBlog.setTag(null);
        this.llCustomTab.setTag(null);
        this.llAboutUs.setTag(null);
        this.llBecomeAffiliate.setTag(null);
        this.llChatWithUs.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.appcompat.widget.LinearLayoutCompat) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView91 = (bindings[9] != null) ? DividerItemBinding.bind((View) bindings[9]) : null;
        this.mboundView101 = (bindings[10] != null) ? DividerItemBinding.bind((View) bindings[10]) : null;
        this.mboundView111 = (bindings[11] != null) ? DividerItemBinding.bind((View) bindings[11]) : null;
        this.mboundView122 = (bindings[14] != null) ? DividerItemBinding.bind((View) bindings[14]) : null;
        this.mboundView132 = (bindings[15] != null) ? DividerItemBinding.bind((View) bindings[15]) : null;
        this.mboundView142 = (bindings[16] != null) ? DividerItemBinding.bind((View) bindings[16]) : null;
        this.mboundView152 = (bindings[17] != null) ? DividerItemBinding.bind((View) bindings[17]) : null;
        // setRootTag associates the root view with this binding; invalidateAll runs only after
        // every field is assigned and asks for the first rebind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        // requestRebind is called outside the lock, so scheduling never happens while this object
        // is locked.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value, including the initial -1L, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable is accepted, whatever the id.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With a local field count of 0 there are no observed fields, so a change is never
        // handled.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Only resets the flag to 0, so after a rebind hasPendingBindings returns false; no
            // view is touched.
            mDirtyFlags = 0;
        }
    }
}
