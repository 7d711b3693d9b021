/*
 * Pages through book samples in a reader, one WebReaderFragment per book id, optionally followed
 * by a final page inviting the user to buy. instantiateItem and destroyItem keep a
 * position-to-fragment cache so getFragmentAt can reach the live reader pages. The second
 * constructor turns on the end page and stores the course in a static field that
 * EndOfSampleFragment reads to show the cover, price and a buy button.
 */
package app.adapters;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.fragments.WebReaderFragment;
import com.galridex.reader.utility.CheckoutLauncher;
import com.galridex.reader.utility.SessionUtility;

import imaging.ImageTransitions;

import java.util.ArrayList;

import com.galridex.reader.R;

public class SamplePagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList bookIds;
    private String sourceType;
    private int sourceMode;
    private boolean showEndOfSample = false;
    /**
     * Holds only fragments the pager currently has attached; getFragmentAt returns null for any
     * other position.
     */
    private SparseArray fragmentCache = new SparseArray();

    /**
     * Static so EndOfSampleFragment, which the pager creates without arguments, can reach the
     * course; only the five-argument constructor sets it.
     */
    private static BookEntity sampleEntity;

    public SamplePagerAdapter(FragmentManager fm, ArrayList bookIds, String sourceType, int sourceMode) {
        super(fm);
        this.bookIds = bookIds;
        this.sourceType = sourceType;
        this.sourceMode = sourceMode;
    }

    public SamplePagerAdapter(FragmentManager fm, ArrayList bookIds, String sourceType, int sourceMode, BookEntity entity) {
        super(fm);
        this.bookIds = bookIds;
        this.sourceType = sourceType;
        this.sourceMode = sourceMode;
        this.showEndOfSample = true;
        sampleEntity = entity;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragmentCache.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getFragmentAt(int position) {
        return (Fragment) fragmentCache.get(position);
    }

    @Override
    public int getCount() {
        // The end page adds one slot after the books: three ids give a count of 4, and position 3
        // is the end page.
        return showEndOfSample ? (bookIds.size() + 1) : bookIds.size();
    }

    @Override
    public Fragment getItem(int position) {
        if (showEndOfSample && (position == bookIds.size())) {
            return new EndOfSampleFragment();
        }

        return WebReaderFragment.newInstance((String) bookIds.get(position), sourceType, sourceMode);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild every page on
        // notifyDataSetChanged.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter saves no fragment state for the pager to restore later.
        return null;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The superclass reuses or creates the fragment; caching it here keeps getFragmentAt in
        // step with what is attached.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentCache.put(position, fragment);
        return fragment;
    }

    public static class EndOfSampleFragment extends Fragment {
        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            Bundle bundle = getArguments();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.end_of_sample_layout, container, false);
            String currencySymbol = SessionUtility.getInstance(getContext()).getCurrencySymbol();
            ImageView cover = (ImageView) view.findViewById(R.id.sample_cover);
            TextView mrp = (TextView) view.findViewById(R.id.sample_mrp);
            TextView discount = (TextView) view.findViewById(R.id.sample_discount);
            Button buyButton = (Button) view.findViewById(R.id.sample_buy_button);

            if (getActivity() != null)
                Glide.with(getActivity()).load(SamplePagerAdapter.sampleEntity.getThumbnailUrl()).transition(ImageTransitions.defaultTransition()).into(cover);

            // The discount string is parsed as a double; a value of 12.5 is rounded and shows as "
            // (13 % OFF)" next to the struck-through MRP.
            if (Double.parseDouble(SamplePagerAdapter.sampleEntity.getDiscount()) > 0) {
                mrp.setText(currencySymbol + SamplePagerAdapter.sampleEntity.getMrp());
                mrp.setPaintFlags(mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                discount.setText(" (" + Math.round(Double.parseDouble(SamplePagerAdapter.sampleEntity.getDiscount())) + " % OFF)");
            } else {
                mrp.setText("");
                discount.setText("");
            }

            // The button label fills the currency symbol and the sale price into the
            // buy_button_lable format string.
            buyButton.setText(getActivity().getString(R.string.buy_button_lable, currencySymbol,
                    SamplePagerAdapter.sampleEntity.getPrice()));
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checkout uses the same static course that this page displays.
                    CheckoutLauncher.startPurchase(SamplePagerAdapter.sampleEntity, getActivity(), true);
                }
            });

            return view;
        }
    }
}
