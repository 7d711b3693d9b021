/*
 * Shows report reasons as radio buttons and keeps at most one chosen in selectedReason, readable
 * from outside but set only by a tap. Picking a reason redraws all rows and enables submit on the
 * ReportBlockActivity.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.galridex.reader.R
import com.galridex.reader.activity.ReportBlockActivity

/** The reasons to report for; picking one selects it and enables the screen's submit button. */
class ReportReasonAdapter(private val activity: ReportBlockActivity, private val reasons: Array<String>) :
    RecyclerView.Adapter<ReportReasonAdapter.Holder>() {

    var selectedReason: String? = null
        private set

    class Holder(val radio: RadioButton) : RecyclerView.ViewHolder(radio)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_report_reason, parent, false) as RadioButton)

    override fun getItemCount(): Int = reasons.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val reason = reasons[position]
        holder.radio.text = reason
        // Matching is by text, so duplicate reasons would check together; while nothing is picked,
        // no radio is checked.
        holder.radio.isChecked = reason == selectedReason
        holder.radio.setOnClickListener {
            selectedReason = reason
            // Redraws every row so the previously chosen radio unchecks.
            notifyDataSetChanged()
            activity.setSubmitEnabled(true)
        }
    }
}
