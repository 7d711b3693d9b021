/*
 * Runs a live-session search and shows the results in a RecyclerView, or an empty state when
 * nothing comes back. Outside code calls searchSessions after the view exists. It builds a request
 * with one past-session filter and a descending startTime sort, then sends it through ApiClient.
 * On success it installs a new adapter filled with the returned sessions. getAdapter and
 * setAdapter share the adapter, and clearResults empties it in place.
 */
package com.galridex.reader.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import app.feed.LiveSessionAdapter
import app.store.BaseFragment
import app.databinding.FragmentWebinarSearchBinding
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.home.livesessions.Filters
import com.galridex.reader.home.livesessions.LiveSessionApiModel
import com.galridex.reader.home.livesessions.PastSession
import com.galridex.reader.home.livesessions.Sort
import com.galridex.reader.models.LiveSessionModel
import com.galridex.reader.models.LiveSessionsListResponse
import com.galridex.reader.retrofit.ApiError
import com.galridex.reader.utility.ApiClient
import com.galridex.reader.utility.BundleKeys
import com.galridex.reader.R.layout as LayoutRes
import com.galridex.reader.R.string as StringRes

class LiveSessionsSearchFragment : BaseFragment() {


    lateinit var binding : FragmentWebinarSearchBinding
    private var adapter: LiveSessionAdapter? = null
    private var query : String? = null

    companion object Factory

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, LayoutRes.fragment_webinar_search, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        query = arguments?.getString(BundleKeys.searchQueryKey)
    }
    /**
     * Works on whatever adapter is current and leaves the list alone when none has been set. The
     * recycler keeps its visibility.
     */
    fun clearResults() {
        binding.emptyLayout.emptyView.setVisibility(View.GONE)
        adapter?.items?.clear()
        adapter?.notifyDataSetChanged()
    }

    fun getAdapter(): LiveSessionAdapter? {
        return adapter
    }
    fun setAdapter(liveSessionAdapter: LiveSessionAdapter?) {
        adapter = liveSessionAdapter
    }
    /** The empty state in place of the results. */
    private fun showNoResults() {
        binding.emptyLayout.titleText.setText(getApplicationLevel().getLocalizedString(StringRes.no_results_found, "no_results_found"))
        binding.emptyLayout.subtitleText.setText(getApplicationLevel().getLocalizedString(StringRes.we_couldnt_find_what_youre_looking_for, "we_couldnt_find_what_youre_looking_for"))
        binding.emptyLayout.emptyView.setVisibility(View.VISIBLE)
        binding.resultsRecycler.setVisibility(View.GONE)
    }

    /**
     * binding must be inflated, so this must not be called before onCreateView. The recycler is
     * shown and the loading view stays up until a callback answers.
     */
    fun searchSessions(searchQuery : String) {
        binding.emptyLayout.emptyView.setVisibility(View.GONE)
        binding.resultsRecycler.setVisibility(View.VISIBLE)
        binding.loadingView.setVisibility(View.VISIBLE)

        val list = ArrayList<PastSession>()
        val listFilters = Filters()
        val sort = Sort("startTime", "descend")
        // A single filter with operator EQUALS and value false on the pastSession field.
        list.add(PastSession("EQUALS", false))
        listFilters.pastSession = list
        val liveSessionApiModel = LiveSessionApiModel()
        liveSessionApiModel.filters = listFilters
        liveSessionApiModel.sort = sort
        liveSessionApiModel.p = 0
        liveSessionApiModel.s = 500
        liveSessionApiModel.query = searchQuery
        // Each callback hides the loading view first, so it does not stay up after either a
        // response or an error.
        ApiClient.getLiveSessions(liveSessionApiModel, object : ApiClient.LiveSessionsCallback {
            // Errors hide the loading view and show the empty state.
            override fun onError(error: ApiError) {
                binding.loadingView.setVisibility(View.GONE)
                showNoResults()
            }
            override fun onSuccess(liveSessionsListResponse : LiveSessionsListResponse) {
                binding.loadingView.setVisibility(View.GONE)
                // Null and empty data are handled alike. Returning here leaves any previous
                // adapter attached, but showNoResults hides the recycler.
                if (liveSessionsListResponse.data == null || liveSessionsListResponse.data!!.isEmpty()) {
                    showNoResults()
                    return
                }
                // Each successful search builds a new layout manager and adapter, so earlier
                // results are replaced rather than added to.
                val mLayoutManager: LinearLayoutManager = WrapContentLinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)

                val list = ArrayList<LiveSessionModel>()
                // The cast requires the host activity to be a BaseActivity. The adapter starts
                // from an empty list that is filled below.
                setAdapter(LiveSessionAdapter(activity as BaseActivity, list, true, false, false))
                binding.resultsRecycler.setLayoutManager(mLayoutManager)
                binding.resultsRecycler.setAdapter(getAdapter())
                val data = liveSessionsListResponse.data
                if (data != null) {
                    getAdapter()!!.appendItems(data)
                }
            }
        })
    }

}
