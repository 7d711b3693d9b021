package app.feed

import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.retrofit.ApiError
import com.galridex.reader.utility.ApiClient
import com.galridex.reader.utility.DialogSizer

/**
 * Answers the fetch of a chosen category chip: the activity shows the category with its
 * sub-categories; a failed fetch only takes the progress dialog away.
 */
class CategorySelectionCallback(
    private val adapter: CategoryListingAdapter,
    private val item: StoreCategoryEntity,
    private val position: Int
) : ApiClient.Callback<List<StoreCategoryEntity>> {

    override fun onSuccess(result: List<StoreCategoryEntity>) {
        adapter.activity.onCategorySelected(item, position, result)
    }

    override fun onError(error: ApiError) {
        DialogSizer.dismissProgress()
    }
}
