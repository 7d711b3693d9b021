/*
 * Shows a book's table of contents as a collapsible tree and passes node picks to the hosting
 * reader activity. onActivityCreated either runs DescriptionTask first or goes straight to
 * startTocLoad. DescriptionTask fetches the book description and stores its eBooks and sample
 * section ids in the activity, and starts the TOC load only when it succeeds. TocLoadTask reads
 * the TOC locally or from the API and, still on the worker thread, flattens the nested "branch"
 * JSON into numbered nodes in treeStore and nodeLabels. On the main thread it then wraps them in a
 * TocAdapter for the tree view; the static tocDepth records depth, gates loading and is reset in
 * onDestroyView.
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

import app.adapters.TocAdapter;
import app.api.ApiClient;
import app.api.HttpResponse;

import com.galridex.reader.activity.FixedFormatReaderActivity;
import com.galridex.reader.customviews.treeviews.TreeViewList;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galridex.reader.R;

import toc.TocData;
import toc.TocNodeLinker;
import toc.TocStore;

public class FixedFormatTocFragment extends Fragment implements TocAdapter.TocListener{

    /**
     * Static, so shared by every instance. addBranchNodes raises it as levels appear: a root with
     * children gives 2, and one more level gives 3. startTocLoad only loads while it is still 1,
     * so after a TOC with children has loaded, no further load starts until onDestroyView sets it
     * back to 1.
     */
    private static int tocDepth = 1;
    public static ProgressDialog progressDialog = null;
    
    private TocNodeLinker nodeLinker = null;
    private TocAdapter adapter = null;
    private TocData treeStore = null;
    private DescriptionTask descriptionTask;
    private TocLoadTask tocLoadTask;
    private TocAdapter.TocListener adapterListener = null;
    /**
     * Handed to TocAdapter while empty; the fragment itself never adds to it.
     */
    private final Set<Long> openNodeIds = new HashSet<Long>();
    private TreeViewList treeView = null;
    private SessionUtility sessionUtility;
    public ProgressBar progressBar;
    private String countryCode;
    

    
    /**
     * Incremented before each use, so the first node gets id 2. onActivityCreated does not reset
     * it when it rebuilds the store, so ids keep rising on the same instance.
     */
    long nodeIdCounter = 1;
    // node id -> "id#label"
    Map<Long, String> nodeLabels = new HashMap<Long, String>();
    
    
    @Override
    public void onTreeNodeSelected(String nodeLabel) {
    	// The label is ignored; any selection just hides the TOC panel.
    	readerActivity.hideToc();    
    }
    
    
    private FixedFormatReaderActivity readerActivity;
    
    private void startTocLoad(){
    	
        if (tocDepth == 1) {
			tocLoadTask = new TocLoadTask();
			// The book id comes from the launching intent's "BOOK_ID_EXIST" extra and becomes the
			// path segment of the TOC request.
			tocLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					getActivity().getIntent().getStringExtra("BOOK_ID_EXIST"));
		}
    }
    
    @Override
    public void onChapterOpened(String chapterLabel) {

		// A JSONException from the activity is only printed, so a failed open leaves the TOC as it
		// is.
		try{

        	this.readerActivity.openChapter(chapterLabel);

		}catch(JSONException ex){
			ex.printStackTrace();
		}

    }
    
    @Override
    public boolean canOpenChapter(final String nodeLabel) {
    	return this.readerActivity.isChapterAvailable(nodeLabel);
    }
    
    /**
     * Builds one level of children under parentId and recurses into each child's own "branch"
     * before moving to the next sibling, so ids are given in pre-order. Example: root A with
     * children B and C, where B holds D, gives A=2, B=3, D=4, C=5. The links are 2→3, 3→4 and 2→5,
     * and tocDepth reaches 3.
     */
    public void addBranchNodes(JSONObject jsonNode, long parentId, int level) {

        long currentRoot = parentId;
        if ((level + 1) > tocDepth)
            tocDepth = (level + 1);

        try {
            // "branch" is read as a string and reparsed into an array, so its text form and a
            // nested array are both accepted.
            JSONArray nodeArray = new JSONArray(jsonNode.getString("branch"));

            for (int i = 0; i < nodeArray.length(); i++) {
                JSONObject curNodeJson = nodeArray.getJSONObject(i);

                nodeIdCounter = nodeIdCounter + 1;
                nodeLinker.linkChild(parentId, nodeIdCounter);
                currentRoot = nodeIdCounter;
                nodeLabels.put(nodeIdCounter, curNodeJson.getString("id") + "#"
                        + curNodeJson.getString("label"));

                // isNull is true both for a missing key and for a JSON null, so either one makes
                // the node a leaf.
                if (!curNodeJson.isNull("branch")) {
                    addBranchNodes(curNodeJson, currentRoot, level + 1);
                }

            }

        } catch (NumberFormatException nfe) {
            // A malformed entry stops the rest of this branch's siblings. Nodes already linked
            // stay, and the error does not reach addRootNodes.
            nfe.printStackTrace();
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
    }

    /**
     * Parses the top-level array. Each root is linked with parent 0, gets its subtree, and only
     * then is added to treeStore. Any exception ends the loop but keeps the roots already added;
     * the caller is not told, so TocLoadTask still returns "true".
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
                treeStore.addNode(rootId);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    
    /**
     * Loads and parses the TOC off the main thread and returns a status string for onTocLoaded to
     * branch on: "true", "false" or the auth-mismatch message.
     */
    private class TocLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
        	
        	String data;
        	
		    // useLocalToc is a static flag on the activity; when it is set, no request is made and
		    // no chapter ids are stored.
		    if( FixedFormatReaderActivity.useLocalToc ) {
		    	
		    	
		    	data = readerActivity.readLocalToc();
		    	
		    }else {
		    	
	           // If the request throws, response keeps this initial status,
	           // AppUtils.DEFAULT_RESPONSE_CODE, and the check below decides on that value.
	           HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
	           Map<String, String> headers = new HashMap<String, String>();
	            try {
					response = ApiClient.requestGet("/books/"
							+ params[0] + "/toc", headers);
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
	 		   
	           if(response.getStatusCode() != 200){
	       		return "false";
	           }
	            
	            data = response.getBody();
	            
	            // Returned unchanged so that onTocLoaded can log the user out.
	            if(data.trim().equals("Auth token do not match")){
	            	return data.trim();
	            }
	            
	     		try{
	     			// The body is an object carrying "chapterIds" and "toc". The ids go to the
	     			// activity first, then data becomes the "toc" array text; if either key is
	     			// missing, data keeps the whole body.
	     			JSONArray freeChapterArray = new JSONObject(data).getJSONArray("chapterIds");
	     			
	     			readerActivity.storeChapterIds(freeChapterArray);

	     			data = new JSONObject(response.getBody()).getJSONArray("toc").toString();
	     		}catch(JSONException e){
	     			e.printStackTrace();
	     		}
		    }
            
            // Covers a null local read as well as an empty body.
            if(data == null || data.isEmpty())
            	return "false";
            
			// The tree is built here on the worker thread, before the result reaches onTocLoaded.
			addRootNodes(data);
			
	        return "true";
            
        }

        /**
         * Runs on the main thread through onPostExecute.
         */
        protected void onTocLoaded(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            
            // The auth message ends the session: log out first, then close the reader.
            if(result.equals("Auth token do not match")){
            	this.cancel(true);
            	AppUtils.logout(readerActivity);
            	readerActivity.finish();
            	return;
            }

            if (result.equals("true")) {
                try {
                    // The cast holds because nodeLabels is only ever assigned HashMap instances.
                    // onTocReady is called only after the adapter is attached.
                    adapter = new TocAdapter(readerActivity, openNodeIds, treeStore, tocDepth, (HashMap<Long, String>) nodeLabels,"fixed");
                    adapter.setListener(adapterListener);
                    treeView.setAdapter(adapter);
                    treeView.setCollapsible(true);
                    readerActivity.onTocReady();
                    
                } catch (Exception je) {
                    
                }
            }else{
            	 // Any result other than "true" or the auth message, "false" included, lands here.
            	 Toast.makeText(readerActivity,  readerActivity.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            onTocLoaded(result);
        }

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onTocLoaded hides it again whatever the result.
			progressBar.setVisibility(View.VISIBLE);
		}
        
    
    }
    
	/**
	 * Fetches the book description before the TOC when the activity asks for it, and returns
	 * "true" or "no_data".
	 */
	private class DescriptionTask extends AsyncTask<Void, Void, String> {

		 @Override
		 protected String doInBackground(Void... params) {
			 	
			 	String data;
			 	 
			 	HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
		 		Map<String,String> queryParams = new HashMap<String,String>();
		 		// detailed=true is always sent; country is added only when a logged-in session
		 		// supplied one.
		 		queryParams.put("detailed", "true");
		 		
		 		if(countryCode != null)
		 			queryParams.put("country", countryCode);
		 		
				 		
		 		try {
					// BOOK_WEB_URL is URL-encoded so that it fits in a single path segment.
					response = ApiClient.requestGet("books/description/"+URLEncoder.encode(getActivity().getIntent().getStringExtra("BOOK_WEB_URL"),"UTF-8"), queryParams);
					
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
		 		
		 		if(response.getStatusCode() != 200){
		 			
		 			return "no_data";
		 			
		 		}
		 		
		 		data = response.getBody();
		 		
		 		try {
					
					JSONObject bookObject = new JSONObject(data).getJSONArray("data").getJSONObject(0);
					
					// Only the first entry of "data" is used. eBooks are stored before
					// sampleSectionIds is read, so a missing "sampleSectionIds" still leaves
					// eBooks stored while the task returns "no_data".
					readerActivity.storeEbooks(AppUtils.parseBookEntity(bookObject, "eBooks", countryCode));
					
					readerActivity.storeSampleSectionIds(bookObject.getJSONArray("sampleSectionIds"));
					            
		        }catch(JSONException jse){
		            jse.printStackTrace();
		        	return "no_data";
		        }
		    
		        return "true";
			 } 
		 
		 
	
		/**
		 * Chains the two tasks: only a "true" result starts the TOC load. Otherwise the user sees
		 * a short toast and no TOC is loaded.
		 */
		protected void onDescriptionLoaded(String result) {
			super.onPostExecute(result);
			
			if(result.equals("true")){
				startTocLoad();
			}else{
				Toast.makeText(readerActivity, readerActivity.getResources().getString(R.string.somethingwentwrong),Toast.LENGTH_SHORT).show();
			}
	        
		}

		@Override
		protected void onPostExecute(String result) {
			onDescriptionLoaded(result);
		}
		
		 
	 }
     
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // readerActivity is already set here, because onAttach runs before onActivityCreated.
        this.adapterListener = this;

        sessionUtility = SessionUtility.getInstance(readerActivity);
        
        if(sessionUtility.isLoggedIn()){
        	countryCode = sessionUtility.getCountryCode();
        }
        
        // The linker wraps this same store, so linkRoot and linkChild write into treeStore; the
        // cast requires the store to be a TocStore.
        treeStore = new TocStore();
        nodeLabels = new HashMap<Long, String>();
        nodeLinker = new TocNodeLinker((TocStore) treeStore);
        
        // Looked up in the activity's layout, not in this fragment's view.
        this.treeView = (TreeViewList) getActivity().findViewById(R.id.mainTreeView);
        this.treeView.setDivider(null);
        
        // needsDescriptionLoad is a static flag on the activity that chooses between the chained
        // path and a direct TOC load.
        if(FixedFormatReaderActivity.needsDescriptionLoad){
        	descriptionTask = new DescriptionTask();
        	descriptionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
        	startTocLoad();
        }

    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a FixedFormatReaderActivity.
        readerActivity = (FixedFormatReaderActivity) activity;
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.ff_toc_fragment, container, false);
        // Kept in a field so that both tasks can show and hide it.
        progressBar = (ProgressBar)v.findViewById(R.id.bs_booktoc_progress_bar);
    	return v;
    }

    @Override
    public void onDestroyView() {

    	progressDialog = null;
    	
        treeStore = null;
       
        nodeLinker = null;
        
        treeView = null;
        
        adapter = null;
       
        nodeLabels = null;
        
        // Resetting tocDepth lets the next startTocLoad run again.
        tocDepth = 1;
        
        // A cancelled AsyncTask skips onPostExecute, so neither callback touches the cleared
        // fields.
        if(descriptionTask != null)
        	descriptionTask.cancel(true);
        
        if(tocLoadTask != null)
        	tocLoadTask.cancel(true);
        
    	super.onDestroyView();

    }
	
}
