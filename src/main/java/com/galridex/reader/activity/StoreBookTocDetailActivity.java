/*
 * Downloads a store book's table of contents on a background AsyncTask and turns the nested JSON
 * into a tree for TocHeaderAdapter. Each node gets a fresh numeric id from nextId, and its title
 * goes into titles. Parent-child links go through a TocNodeLinker over store, and depth records
 * the deepest level. These fields are filled only in doInBackground and read in onPostExecute,
 * which AsyncTask runs after it on the UI thread.
 */
package com.galridex.reader.activity;

import android.os.AsyncTask;
import android.os.Bundle;

import com.galridex.reader.home.activities.BaseActivity;

import com.galridex.reader.R;
import com.galridex.reader.customviews.treeviews.TreeViewList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

import app.adapters.TocHeaderAdapter;
import app.api.ApiClient;
import app.api.HttpResponse;
import toc.TocNodeLinker;
import toc.TocStore;

/** The contents of a store book (extra BOOK_ID_EXIST), before it is bought: chapters that expand to their sections. */
public class StoreBookTocDetailActivity extends BaseActivity {
    private final TocStore store = new TocStore();
    private final HashMap<Long, String> titles = new HashMap<>();
    /**
     * Ids are handed out depth-first in document order: chapter A with sections B and C, then
     * chapter D, get 1, 2, 3 and 4.
     */
    private long nextId = 1;
    private int depth = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ff_toc_fragment);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    HttpResponse response = ApiClient.requestGet("books/" + getIntent().getStringExtra("BOOK_ID_EXIST") + "/toc", new HashMap<>());
                    if (response == null || response.getStatusCode() != 200) return false;
                    JSONArray toc = new JSONObject(response.getBody()).getJSONArray("toc");
                    TocNodeLinker linker = new TocNodeLinker(store);
                    for (int i = 0; i < toc.length(); i++) {
                        // A root is linked before its subtree is walked and is added to the store
                        // only after all its descendants are linked.
                        long root = nextId++;
                        linker.linkRoot(root, 0);
                        add(linker, toc.getJSONObject(i), root, 1);
                        store.addNode(root);
                    }
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean loaded) {
                findViewById(R.id.bs_booktoc_progress_bar).setVisibility(android.view.View.GONE);
                // If loading failed, the progress bar still goes away but no adapter is set,
                // leaving the tree empty.
                if (loaded)
                    ((TreeViewList) findViewById(R.id.mainTreeView)).setAdapter(new TocHeaderAdapter(StoreBookTocDetailActivity.this, store, depth, titles));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void add(TocNodeLinker linker, JSONObject node, long id, int level) throws org.json.JSONException {
        // Each title joins the node's own id and its label with '#', such as "ch1#Introduction"
        // for id ch1.
        titles.put(id, node.getString("id") + "#" + node.getString("label"));
        JSONArray branch = node.optJSONArray("branch");
        if (branch == null) return;
        // Depth grows to level + 1 whenever a node has a branch array, even an empty one: chapters
        // alone leave it at 1, and chapters with sections make it 2.
        depth = Math.max(depth, level + 1);
        for (int i = 0; i < branch.length(); i++) {
            long child = nextId++;
            linker.linkChild(id, child);
            add(linker, branch.getJSONObject(i), child, level + 1);
        }
    }
}
