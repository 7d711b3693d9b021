/*
 * Lists search suggestions with either a recent-search icon or a plain search icon, chosen for the
 * whole list by isRecent at construction. On tap, the chosen suggestion is handed back to
 * whichever of the two search activities supplied the context.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.activity.LibrarySearchActivity;
import com.galridex.reader.activity.SearchActivity;

import java.util.ArrayList;

import search.SearchSuggestion;
import com.galridex.reader.R;

public class SuggestionAdapter extends RecyclerView.Adapter {

    private ArrayList items;
    private Context context;
    /**
     * Boxed flag that is unboxed in onBindViewHolder, so it must be non-null.
     */
    private Boolean isRecent;

    public SuggestionAdapter(Context context, ArrayList<SearchSuggestion> items, Boolean isRecent)
    {

        this.items = items;
        this.context = context;
        this.isRecent = isRecent;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_suggestion, parent, false);
        return new SuggestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        SuggestionViewHolder viewHolder = (SuggestionViewHolder) holder;
        SearchSuggestion suggestion = (SearchSuggestion) items.get(position);
        viewHolder.suggestionText.setText(suggestion.text);

        if(isRecent){
            viewHolder.suggestionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_recent_search, 0, 0, 0);
        }else{
            viewHolder.suggestionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_small, 0, 0, 0);
        }
        
        // A fresh listener on each bind captures this position's suggestion, so recycled rows
        // report the right one.
        viewHolder.itemView.setOnClickListener(v -> openSuggestion(suggestion, v));
    }

    /**
     * Dispatch depends on the context's runtime type; when the context is neither activity, the
     * tap does nothing.
     */
    private void openSuggestion(SearchSuggestion suggestion, View v)
    {
        if (context instanceof SearchActivity) {
            SearchActivity.class.cast(context).onSuggestionClicked(suggestion);
        } else if (context instanceof LibrarySearchActivity) {
            LibrarySearchActivity.class.cast(context).onSuggestionClicked(suggestion);
        }
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    private class SuggestionViewHolder extends RecyclerView.ViewHolder
    {
        private AppCompatTextView suggestionText;

        public SuggestionViewHolder(View itemView)
        {
            super(itemView);

            suggestionText = (AppCompatTextView) itemView.findViewById(R.id.txt_suggestion);
        }
    }
}
