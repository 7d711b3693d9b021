/*
 * Pages through a book's sample pages with one SamplePageFragment per page id, then adds a final
 * end-of-sample page that shows the cover, price, discount and a buy button. Page fragments
 * receive the page id, book id and position through their arguments bundle. The closing fragment
 * gets no arguments and instead reads the book from a static field, which each new adapter
 * overwrites.
 */
package app.adapters;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bumptech.glide.Glide;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.fragments.SamplePageFragment;
import com.galridex.reader.utility.CheckoutLauncher;
import com.galridex.reader.utility.SessionUtility;

import imaging.ImageTransitions;

import java.util.ArrayList;

import com.galridex.reader.R;

public class SamplePagerAdapter2 extends FragmentStatePagerAdapter {

    private ArrayList<String> pageIds;
    private String bookId;

    /**
     * Static so that SamplePreviewFragment, a static nested class created without arguments, can
     * reach it; the most recently constructed adapter decides which book every preview fragment
     * shows.
     */
    private static BookEntity book;

    public SamplePagerAdapter2(FragmentManager fm, ArrayList<String> pages, String bookId, BookEntity book) {
        super(fm);
        this.pageIds  = pages;
        this.bookId = bookId;
        SamplePagerAdapter2.book = book;
    }

    /**
     * Adds one page for the end-of-sample screen: three page ids give a count of 4, and index 3 is
     * that screen.
     */
    @Override
    public int getCount() {
        return pageIds.size() + 1;
    }

    @Override
    public Fragment getItem(int i) {

        // An index equal to the number of page ids is the extra closing page; every lower index
        // maps directly into pageIds.
        if(i == pageIds.size()){
            return new SamplePreviewFragment();
        }

        Fragment fragment = new SamplePageFragment();
        Bundle args = new Bundle();
        args.putString("PAGE_ID", pageIds.get(i));
        args.putString("BOOK_ID_EXIST", bookId);
        args.putInt("POSITION",i);
        fragment.setArguments(args);
        return fragment;
    }

    public static class SamplePreviewFragment extends Fragment{

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.end_of_sample_layout,container,false);

            // Falls back to the app's resource currency symbol when the session returns an empty
            // one.
            String currencySymbol = SessionUtility.getInstance(getContext()).getCurrencySymbol();
            if(currencySymbol.isEmpty())
                currencySymbol = getResources().getString(R.string.currency_symbol);

            ImageView coverImage = (ImageView) view.findViewById(R.id.sample_cover);
            TextView mrp = (TextView)view.findViewById(R.id.sample_mrp);
            TextView discount = (TextView) view.findViewById(R.id.sample_discount);
            Button buyButton = (Button) view.findViewById(R.id.sample_buy_button);

            // Skips loading the cover when the fragment has no activity.
            if(getActivity() != null) {
                Glide.with(getActivity())
                        .load(book.getThumbnailUrl())
                        .transition(ImageTransitions.defaultTransition())
                        .into(coverImage);
            }

           // The discount must parse as a number, or this throws. Above zero, the MRP is struck
           // through and the rounded percent is shown, for example "12.6" gives " (13 % OFF)";
           // otherwise both fields are set empty.
           if(Double.parseDouble(book.getDiscount()) > 0 ) {
               mrp.setText(currencySymbol + book.getMrp());
               mrp.setPaintFlags(mrp.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
               discount.setText(" ("+ Math.round(Double.parseDouble(book.getDiscount())) + " % OFF)");
            }else{
               mrp.setText("");
               discount.setText("");
           }

            // The price uses the same resolved currency symbol, after the fixed word "Buy".
            buyButton.setText("Buy " + currencySymbol + book.getPrice());

            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckoutLauncher.startPurchase(book,getActivity(),true);
                }
            });
            return view;
        }
    }
}
