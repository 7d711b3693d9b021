package sessions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galridex.reader.R

/**
 * The "what you will learn" list of a live session, one ticked line per outcome. A "textColor"
 * (an ARGB Int) in styleMap colours the lines.
 */
class OutcomesAdapter(
    private val context: Context,
    private val styleMap: HashMap<String, Any>,
    private val outcomes: List<Any?>
) : RecyclerView.Adapter<OutcomesAdapter.OutcomeHolder>() {

    class OutcomeHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.outcome_text)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OutcomeHolder {
        return OutcomeHolder(LayoutInflater.from(context).inflate(R.layout.item_live_session_outcome, parent, false))
    }

    override fun onBindViewHolder(holder: OutcomeHolder, position: Int) {
        holder.text.text = SessionItemFields.read(outcomes[position], "title", "text", "description")
        (styleMap["textColor"] as? Int)?.let { holder.text.setTextColor(it) }
    }

    override fun getItemCount(): Int = outcomes.size
}
