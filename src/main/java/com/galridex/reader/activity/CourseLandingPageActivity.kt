/*
 * Shows one store course or package fetched by its web URL and turns taps into purchase, review,
 * package and cart flows. onCreate wires the buttons and starts loadCourse, which fetches
 * courses/description on a background thread and hands its data object to showCourse on the UI
 * thread. showCourse fills the views and keeps the parsed entity in course and its plans in
 * variants. Each action handler reads course and does nothing until a load has succeeded. Checkout
 * goes through CheckoutLauncher with a copy of the course JSON whose price fields are overwritten
 * by the chosen plan, and the cart lives as a JSON array string in the session.
 */
package com.galridex.reader.activity

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiClient
import app.databinding.CourseLandingPageBinding
import com.galridex.reader.R
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.entities.ProductVariantOld
import com.galridex.reader.fragments.CartSheet
import com.galridex.reader.fragments.PricingPlansBottomSheetFragment
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.onboarding.activities.LoginActivity
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.CheckoutLauncher
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder
import java.util.concurrent.Executors

/**
 * A store item's page (extra COURSE_WEB_URL): loads the item by its web URL and shows its title, price, contents,
 * a package's courses and ratings; from here the learner buys it, picks a plan, reads or writes reviews, opens a
 * package's page or adds it to the cart. Opened by the library's Pay now, it checks out the course's instalment plan.
 */
class CourseLandingPageActivity : BaseActivity() {

    private lateinit var binding: CourseLandingPageBinding
    /**
     * Null until showCourse runs; the handlers return early while it is null, so taps before the
     * load finishes, or after it fails, do nothing.
     */
    private var course: BookEntity? = null
    /**
     * The plans offered by the pick-a-plan sheet, rebuilt from the course's productVariants each
     * time showCourse runs.
     */
    private var variants = ArrayList<ProductVariantOld>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CourseLandingPageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.rvCourseToc.layoutManager = LinearLayoutManager(this)
        binding.rvPackageCourses.layoutManager = LinearLayoutManager(this)
        binding.back.setOnClickListener { finish() }
        binding.buyButton.setOnClickListener { course?.let { CheckoutLauncher.startPurchase(it, this, false) } }
        binding.btnPickAPlan.setOnClickListener { pickAPlan() }
        binding.llPickAPlan.setOnClickListener { pickAPlan() }
        binding.ratingsCard.setOnClickListener { openReviews() }
        binding.btnViewMoreReviews.setOnClickListener { openReviews() }
        binding.btnPostReview.setOnClickListener { openReviews() }
        binding.packageChip.setOnClickListener { openPackage() }
        binding.frameCart.setOnClickListener { addToCart() }
        binding.ivCart.setOnClickListener { addToCart() }
        // A missing extra is sent as an empty URL rather than skipping the request.
        loadCourse(intent.getStringExtra("COURSE_WEB_URL") ?: "")
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume so the badge also counts items added on other screens.
        binding.txtCartCount.text = getSessionUtility().getCartItemCount().toString()
    }

    private fun loadCourse(webUrl: String) {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            val json = try {
                // The web URL is encoded because it becomes a single path segment; a slash in it,
                // for example, is sent as %2F.
                val response = ApiClient.requestGet("courses/description/" + URLEncoder.encode(webUrl, "UTF-8"), HashMap<String, String>())
                // Only a 200 whose body has a data object counts; a missing data key throws inside
                // the try and, like a network error, yields null.
                if (response.statusCode == 200) JSONObject(response.body).getJSONObject("data") else null
            } catch (e: Exception) {
                null
            }
            runOnUiThread {
                if (json == null) {
                    Toast.makeText(this, getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show()
                } else {
                    showCourse(json)
                }
            }
        }
        executor.shutdown()
    }

    private fun showCourse(json: JSONObject) {
        val book = AppUtils.parseBookEntity(json, "course", null)
        course = book
        val currency = getSessionUtility().getCurrencySymbol()
        binding.txtTitle.text = book.title
        // A price of exactly "0" shows the free label; otherwise symbol, price and ending label
        // are joined, e.g. symbol $, price 499 and an empty ending label give $499.
        binding.txtPrice.text = if (book.price == "0") getString(R.string.free) else currency + book.price + book.priceEndingLabel
        // The struck-through MRP shows only when it differs from the price; the strike flag is set
        // either way and has no effect on empty text.
        binding.txtMrp.text = if (book.mrp != book.price) currency + book.mrp else ""
        binding.txtMrp.paintFlags = binding.txtMrp.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        binding.txtRatings.text = getString(R.string.course_page_ratings, book.rating, book.totalRatings)
        val sections = json.optJSONArray("items") ?: JSONArray()
        // The contents list shows each section's title from the raw items array, which defaults to
        // empty when absent.
        binding.rvCourseToc.adapter = TitleAdapter((0 until sections.length()).map { sections.getJSONObject(it).optString("title") })
        val isPackage = book.courseType == "package"
        binding.packageChip.visibility = if (isPackage) View.VISIBLE else View.GONE
        binding.rvPackageCourses.adapter = TitleAdapter(book.coursesPackage.orEmpty().map { it.title ?: "" })
        // Writing the entity's variants to JSON and reading them back copies them into
        // ProductVariantOld objects by matching field names.
        variants = Gson().fromJson(Gson().toJson(book.productVariants.orEmpty()), object : TypeToken<ArrayList<ProductVariantOld>>() {}.type)
        // The plan picker appears only when there is a choice, that is two or more plans.
        binding.llPickAPlan.visibility = if (variants.size > 1) View.VISIBLE else View.GONE
        // Runs after the page is filled, so the instalment checkout opens over an already loaded
        // page.
        if (intent.getBooleanExtra("IS_ACTION_PART_PAYMENT", false)) payInstalment(json)
    }

    /** The library's Pay now (IS_ACTION_PART_PAYMENT): the course's instalment plan (INSTALLMENT_PAYMENT_PLAN_ID) goes to checkout. */
    private fun payInstalment(json: JSONObject) {
        // No plan with the given id, or no id extra at all, means no checkout starts and the page
        // stays open.
        val plan = plan(json, intent.getStringExtra("INSTALLMENT_PAYMENT_PLAN_ID")) ?: return
        // The copy through the string form keeps the overrides off json; the item is then marked
        // as a part payment under the plan's id.
        val item = JSONObject(json.toString()).put("pid", plan.optString("id")).put("isActionPartPayment", true)
        // Only keys the plan has override the course's; e.g. a plan with price and totalPayments
        // but no recurPeriod keeps the course's recurPeriod.
        for (key in listOf("price", "mrp", "pricingPlanType", "totalPayments", "recurPeriod")) if (plan.has(key)) item.put(key, plan.get(key))
        CheckoutLauncher.startPurchase(AppUtils.parseBookEntity(item, "course", null), this, false)
    }

    /** The course's plan (its productVariants entry) with this id. */
    private fun plan(json: JSONObject, id: String?): JSONObject? {
        val plans = json.optJSONArray("productVariants") ?: return null
        // optString gives "" for a plan without an id, so such a plan matches only an empty id,
        // and a null id matches no plan.
        return (0 until plans.length()).map { plans.getJSONObject(it) }.firstOrNull { it.optString("id") == id }
    }

    /** The course's plans; the one picked goes to checkout as the item's price, mrp, product id (pid) and instalment terms, without the course's own price before tax. */
    private fun pickAPlan() {
        val book = course ?: return
        val sheet = PricingPlansBottomSheetFragment.newInstance()
        sheet.setVariants(variants)
        sheet.bindVariantCallback { variant ->
            if (variant != null) {
                // put with null removes priceWithoutTax from the JSONObject, so the course's own
                // pre-tax price does not reach checkout.
                val json = JSONObject(book.bookJsonObject).put("pid", variant.id).put("price", variant.price)
                    .put("mrp", variant.mrp).put("priceWithoutTax", null)
                // The lookup uses json's productVariants, the course's own list, which the
                // overrides above leave intact.
                val plan = plan(json, variant.id)
                // putOpt skips null values, so terms the plan lacks, or a plan not found, leave
                // the course's values in place.
                for (key in listOf("pricingPlanType", "totalPayments", "recurPeriod")) json.putOpt(key, plan?.opt(key))
                CheckoutLauncher.startPurchase(AppUtils.parseBookEntity(json, "course", null), this, false)
            }
        }
        sheet.show(supportFragmentManager, "pricing_plans")
    }

    private fun openReviews() {
        val book = course ?: return
        startActivity(Intent(this, ReviewDetailActivity::class.java)
            .putExtra("COURSE_ID", book.bookId)
            .putExtra("COURSE_WEB_URL", book.webUrlId)
            .putExtra("IS_MY_REVIEW", false))
    }

    private fun openPackage() {
        val book = course ?: return
        // The package page is opened with this item's own id and web URL as the package's.
        startActivity(Intent(this, StorePackageDetailActivity::class.java)
            .putExtra("PACKAGE_ID", book.bookId)
            .putExtra("PACKAGE_WEB_URL", book.webUrlId)
            .putExtra("ITEM_TYPE", "eBooks"))
    }

    /** Adds the course to the stored cart, which the home banner reads and the checkout's list is taken from, and opens the cart's checkout. */
    private fun addToCart() {
        val book = course ?: return
        val cart = CartSheet.getInstance().getCartItems()
        // A course already in the in-memory cart is not added twice, but the badge update and the
        // next screen still follow.
        if (cart.none { it.itemId == book.bookId }) {
            // The stored cart is a JSON array string; an empty value starts a new array.
            val stored = JSONArray(getSessionUtility().getString("cart").ifEmpty { "[]" })
            stored.put(JSONObject().put("imageSrc", book.thumbnailUrl).put("itemName", book.title).put("subTotal", book.price)
                .put("itemId", book.bookId).put("itemType", book.productType).put("courseType", book.courseType)
                .put("mrp", book.mrp).put("itemJson", book.bookJsonObject))
            getSessionUtility().putString("cart", stored.toString())
            // The in-memory cart is rebuilt from the same string so it and the session hold the
            // same items.
            CartSheet.getInstance().restore(stored.toString())
        }
        binding.txtCartCount.text = getSessionUtility().getCartItemCount().toString()
        // A guest is sent to login with IS_CART_READY set to "true" instead of to billing.
        if (getSessionUtility().isLoggedIn()) {
            startActivity(Intent(this, BillingDetailsActivity::class.java))
        } else {
            startActivity(Intent(this, LoginActivity::class.java).putExtra("IS_CART_READY", "true"))
        }
    }

    /**
     * Plain TextViews for a list of titles, used both for the contents sections and for a
     * package's courses.
     */
    private class TitleAdapter(private val titles: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(TextView(parent.context)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = titles[position]
        }

        override fun getItemCount() = titles.size
    }
}
