/*
 * Supplies header rows for a table-of-contents list in MainPdfReaderActivity, building on
 * TocListAdapter. Each header shows the title part of its entry in groupTitles. A click toggles
 * selection of the section that entry names; the selection is kept in the static currentSection
 * and reported to the TocSelectionListener. Item clicks are passed to the base class only for
 * visible nodes.
 */
package app.adapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galridex.reader.activity.MainPdfReaderActivity;

import java.util.HashMap;
import java.util.Map;

import com.galridex.reader.R;

import toc.TocData;
import toc.TocGroup;
import toc.TocListAdapter;

@SuppressWarnings({"DefaultFileTemplate", "unchecked", "TryWithIdenticalCatches"})
public class TocAdapter2 extends TocListAdapter {

    private TocSelectionListener listener;
    // Keyed by the group id as a Long, since updateView looks it up with a boxed long; an Integer
    // key would not match and the lookup would yield null.
    private Map groupTitles;
    // Static, so the selected section is shared by every instance and survives recreating the
    // adapter.
    public static String currentSection = "";


    public TocAdapter2(final MainPdfReaderActivity activity, TocData tocData, int layout, HashMap groupTitles) {
        super(activity, tocData, layout);

        this.groupTitles = groupTitles;
    }

    public interface TocSelectionListener {
        public void onGroupSelected(String group);

        public void onGroupDeselected(String group);;

    }

    public void setListener(TocSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public RelativeLayout updateView(View convertView, TocGroup group) {
        RelativeLayout res = (RelativeLayout) convertView;
        TextView label = (TextView) res.findViewById(R.id.headerTitle);

        // Entries are "<key>#<title>"; the part of <key> before '-' identifies the section
        final long id = (long) group.getId();
        String section = (String)groupTitles.get(id);
        // For example, an entry "4-2#Intro" shows "Intro" and selects section "4" when clicked.
        String text = section.split("#")[1];
        label.setText(text);

        // setListener must have been called before a header is clicked, because the handler calls
        // listener without a null check.
        res.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    String val = (String)groupTitles.get(id);
                    String split = val.split("#")[0];
                    // Clicking the section that is already selected reports a deselection with the
                    // fixed string "no". currentSection is cleared so the section can be selected again.
                    if(currentSection.equals(split.split("-")[0])) {
                        currentSection = "";
                        listener.onGroupDeselected("no");
                    } else {
                        currentSection = split.split("-")[0];
                        listener.onGroupSelected(currentSection);
                    }
            }
        });
        return res;
    }

    @Override
    public long getItemId(int position) {
        return (long) getNodeId(position);
    }

    @Override
    public View createView(TocGroup group) {
        RelativeLayout res = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.toc_list_group, null);
        return updateView(res, group);
    }

    @Override
    public void handleItemClick(View convertView, Object child) {

        Long id = (Long) child;
        boolean isVisible = getTocData().getNodeInfo(id).isVisible();
        if (isVisible) super.handleItemClick(convertView, child);
    }
}
