/*
 * Shows a PDF's table of contents as a collapsible tree for MainPdfReaderActivity.
 * onActivityCreated creates a fresh store, label map and linker, then starts MainPdfTocLoadTask.
 * That task reads the TOC JSON from the activity and, on the worker thread, flattens the nested
 * "branch" arrays into numbered nodes. On the main thread the nodes go into a TocAdapter2 on the
 * activity's tree view; selecting a group opens a page in the activity, and deselecting closes the
 * TOC. The static maxDepth records tree depth, gates the load and is reset in onDestroyView.
 */
package com.galridex.reader.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galridex.reader.activity.MainPdfReaderActivity;
import com.galridex.reader.customviews.treeviews.TreeViewList;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galridex.reader.R;

import app.adapters.TocAdapter2;

import toc.TocData;
import toc.TocNodeLinker;
import toc.TocStore;

public class MainPdfReaderTocFragment extends Fragment implements
		TocAdapter2.TocSelectionListener {

	/**
	 * Static and shared by every instance. A root with children sets it to 2 and each further
	 * level adds one; while it is above 1, onActivityCreated starts no load.
	 */
	private static int maxDepth = 1;

	public static ProgressDialog progressDialog = null;

	private TocData nodeStore = null;
	private TocNodeLinker nodeLinker = null;
	private TocAdapter2 adapter = null;
	private MainPdfTocLoadTask tocLoadTask;
	private TocAdapter2.TocSelectionListener adapterListener = null;
	private TreeViewList treeView = null;

	public ProgressBar progressBar;

	/**
	 * Incremented before each use, so the first node id is 2.
	 */
	long nodeIdCounter = 1;
	// node id -> "id#label"
	Map<Long, String> nodeLabels = new HashMap<Long, String>();

	private MainPdfReaderActivity readerActivity;

	private class MainPdfTocLoadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			
			// The TOC comes from the activity, not from the network.
			String data = readerActivity.readTocJson();
			

			// A null or empty read becomes "false".
			if (data == null || data.isEmpty())
				return "false";

			addRootNodes(data);

			return "true";

		}

		/**
		 * Runs on the main thread, and only "false" counts as failure. Errors while building the
		 * adapter are printed and shown to the user as a toast.
		 */
		protected void onTocLoaded(String result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);

			if (!result.equals("false")) {
				try {
					adapter = new TocAdapter2(readerActivity, nodeStore,
							maxDepth, (HashMap<Long, String>) nodeLabels);
					adapter.setListener(adapterListener);
					treeView.setAdapter(adapter);
					treeView.setCollapsible(true);
					readerActivity.onTocReady();

				} catch (Exception je) {
					je.printStackTrace();
					Toast.makeText(readerActivity,
							readerActivity.getResources().getString(R.string.somethingwentwrong),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(readerActivity,
						readerActivity.getResources().getString(R.string.somethingwentwrong),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			onTocLoaded(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onGroupSelected(String nodeLabel) {
		readerActivity.openPage(nodeLabel);
	}

	/**
	 * Numbers nodes in pre-order: each child gets the next id and its own subtree before its next
	 * sibling. A malformed entry ends this branch's loop without reaching the caller.
	 */
	public void addBranchNodes(JSONObject jsonNode, long parentId, int level) {

		long currentRoot = parentId;
		if ((level + 1) > maxDepth)
			maxDepth = (level + 1);

		try {
			JSONArray nodeArray = new JSONArray(jsonNode.getString("branch"));

			for (int i = 0; i < nodeArray.length(); i++) {
				JSONObject curNodeJson = nodeArray.getJSONObject(i);

				nodeIdCounter = nodeIdCounter + 1;
				nodeLinker.linkChild(parentId, nodeIdCounter);
				currentRoot = nodeIdCounter;
				nodeLabels.put(nodeIdCounter, curNodeJson.getString("id") + "#"
						+ curNodeJson.getString("label"));

				if (!curNodeJson.isNull("branch")) {
					addBranchNodes(curNodeJson, currentRoot, level + 1);
				}

			}

		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		} catch (JSONException jse) {
			jse.printStackTrace();
		}
	}

	/**
	 * Each root is linked with parent 0, filled with its subtree, and then added to nodeStore. An
	 * exception stops the remaining roots but keeps those already added, and the task still
	 * returns "true".
	 */
	public void addRootNodes(String tocData) {
		try {
			JSONArray rootNodeArray = new JSONArray(tocData);

			for (int i = 0; i < rootNodeArray.length(); i++) {
				JSONObject jsonNode = rootNodeArray.getJSONObject(i);

				nodeIdCounter = nodeIdCounter + 1;
				long rootId = nodeIdCounter;
				nodeLinker.linkRoot(rootId, 0);
				nodeLabels.put(nodeIdCounter, jsonNode.getString("id") + "#"
						+ jsonNode.getString("label"));

				if (!jsonNode.isNull("branch")) {
					addBranchNodes(jsonNode, nodeIdCounter, 1);
				}
				nodeStore.addNode(rootId);

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		adapterListener = this;

		nodeStore = new TocStore();
		nodeLabels = new HashMap<Long, String>();
		// The linker writes into nodeStore, which must be a TocStore for this cast.
		nodeLinker = new TocNodeLinker((TocStore) nodeStore);

		treeView = (TreeViewList) getActivity().findViewById(R.id.mainTreeView);
		treeView.setDivider(null);

		// Skipped when an earlier load left maxDepth above 1.
		if (maxDepth == 1) {
			tocLoadTask = new MainPdfTocLoadTask();
			tocLoadTask
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							getActivity().getIntent().getStringExtra(
									"BOOK_ID_EXIST"));
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException when the host is any other activity type.
		readerActivity = (MainPdfReaderActivity) activity;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater
				.inflate(R.layout.ff_toc_fragment, container, false);

		progressBar = (ProgressBar) v.findViewById(R.id.bs_booktoc_progress_bar);

		return v;
	}

	@Override
	public void onDestroyView() {

		progressDialog = null;

		nodeStore = null;

		nodeLinker = null;

		treeView = null;

		adapter = null;

		nodeLabels = null;

		// Resetting maxDepth lets the next onActivityCreated load again. Cancelling the task keeps
		// onPostExecute from running against the cleared fields.
		maxDepth = 1;

		if (tocLoadTask != null)
			tocLoadTask.cancel(true);

		super.onDestroyView();

	}

	@Override
	public void onGroupDeselected(String selectedNodeLabel) {
		// Deselecting any group closes the TOC, whatever its label.
		readerActivity.closeToc();
	}

}
