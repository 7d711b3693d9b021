/*
 * Shows the store categories passed in the fragment arguments as a vertical list, with this
 * fragment as the click listener. onCreateView keeps the arguments and onActivityCreated reads
 * them, so the list, breadcrumbs, query, type and level are set before the adapter is built. A
 * click closes the current activity and opens StoreCategoryActivity with those values and the
 * clicked title.
 */
package com.galridex.reader.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.activity.StoreCategoryActivity;
import com.galridex.reader.entities.StoreCategoryEntity;

import java.util.ArrayList;

import app.adapters.CategoryListAdapter;

import com.galridex.reader.R;

public class StoreCategoriesFragment extends Fragment implements CategoryListAdapter.CategoryClickListener
{
	private RecyclerView categoriesList;
	private ArrayList items;
	Bundle arguments;
	private ArrayList breadCrumbs = new ArrayList<>();
	private String itemType = "";
	private int itemLevel = 1;
	private String queryData = "";

    @Override
    public void onCategoryClicked(StoreCategoryEntity category)
    {
        Intent intent = new Intent(getActivity(),StoreCategoryActivity.class);
        intent.putExtra("ITEM_TYPE",itemType);
        // The level is passed on unchanged, along with the same breadcrumbs and query.
        intent.putExtra("ITEM_LEVEL",itemLevel);
        intent.putExtra("ITEM_TITLE",category.getTitle());
        intent.putExtra("QUERY_DATA",queryData);
        intent.putStringArrayListExtra("BREAD_CRUM",breadCrumbs);

        // Finishing first means the category screen replaces the current one rather than stacking
        // on it.
        getActivity().finish();
        getActivity().startActivity(intent);

    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Set in onCreateView, which runs first; without arguments, items stays null and the field
		// defaults are used.
		if (arguments != null)
		{

            items = (ArrayList)arguments.getSerializable("ITEM_VRT_LIST");
            breadCrumbs = arguments.getStringArrayList("BREAD_CRUM");
            queryData  =arguments.getString("QUERY_DATA");
            itemType = arguments.getString("ITEM_TYPE");
            itemLevel = arguments.getInt("ITEM_LEVEL");

		}

        CategoryListAdapter adapter = new CategoryListAdapter(items,this);
        categoriesList.setAdapter(adapter);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.store_categories_fragment, container, false);

		categoriesList = rootView.findViewById(R.id.store_categories_list);
		categoriesList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		arguments = getArguments();
		return rootView;
	}
}
