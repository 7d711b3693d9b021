/*
 * Pages through store offer banners, each a fragment showing an image that opens the offer link
 * when tapped. The constructor reads the offer list from the session into a static array, getItem
 * copies one offer's image and link URLs into a new fragment's arguments, and the fragment loads
 * the image once its activity exists.
 */
package app.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bumptech.glide.Glide;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;

import imaging.ImageTransitions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galridex.reader.R;

public class OffersPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Static, so the most recently built adapter sets the page width and offer list for every
     * instance.
     */
    private static float pageWidth = 1.0f;

    private static JSONArray offers;

    public OffersPagerAdapter(FragmentManager fm, Context context, float pageWidth) {
        super(fm);
        OffersPagerAdapter.pageWidth = pageWidth;
        offers = AppUtils.getOffers(SessionUtility.getInstance(context));
    }

    @Override
    public int getCount() {
        // A missing offer list gives zero pages instead of an error.
        return ((offers != null) && (offers.length() > 0)) ? offers.length() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new OfferPageFragment();
        Bundle bundle = new Bundle();

        try {
            JSONObject offerObj = offers.getJSONObject(position);

            // If "imageUrl" is absent, the exception skips both keys; if only "url" is absent, the
            // image is kept but the banner gets no click action.
            bundle.putString("IMAGE_URL", offerObj.getString("imageUrl"));
            bundle.putString("OFFER_URL", offerObj.getString("url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public float getPageWidth(int position) {
        // Fraction of the pager width that each page takes; below 1.0, for example 0.8, part of
        // the next banner shows.
        return OffersPagerAdapter.pageWidth;
    }

    public static class OfferPageFragment extends Fragment {
        private ImageView offerImage;

        private void openOffer(String url, View v) {
            AppUtils.openUrl(getActivity(), url, false , false);
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            Bundle bundle = getArguments();
            String host = ApplicationLevel.getInstance().getDomainName();
            String imageUrl = bundle.getString("IMAGE_URL");
            if (imageUrl != null)
                imageUrl = imageUrl.startsWith("http") ? imageUrl : "https://" + host + imageUrl;
            String offerUrl = bundle.getString("OFFER_URL");

            if (getActivity() != null)
                Glide.with(getActivity()).load(imageUrl).transition(ImageTransitions.defaultTransition()).into(offerImage);

            if (offerUrl != null)
                offerImage.setOnClickListener(v -> openOffer(offerUrl, v));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.store_offers_item, container, false);
            offerImage = (ImageView) rootView.findViewById(R.id.offer_image);
            return rootView;
        }
    }
}
