/*
 * Lists one AnswerAttemptStat per poll option through a ListAdapter, which diffs each submitted
 * list against the previous one. Each row is a data-bound layout that receives the shared view
 * model, its position and its stat.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.PollStatBindingBase
import app.livesession.LiveClassViewModel
import com.galridex.reader.R
import com.galridex.reader.models.AnswerAttemptStat

/** The answer percentages of a finished poll, one row per option (bound by PollStatBinding). */
class PollAnswerStatsAdapter(private val viewModel: LiveClassViewModel) :
    ListAdapter<AnswerAttemptStat, PollAnswerStatsAdapter.Holder>(object : DiffUtil.ItemCallback<AnswerAttemptStat>() {
        /**
         * Rows are matched by option text, so a stat whose numbers change keeps its row and is
         * only rebound.
         */
        override fun areItemsTheSame(a: AnswerAttemptStat, b: AnswerAttemptStat) = a.option == b.option
        override fun areContentsTheSame(a: AnswerAttemptStat, b: AnswerAttemptStat) = a == b
    }) {

    class Holder(val binding: PollStatBindingBase) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.recycler_item_poll_answer, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.binding.setViewModel(viewModel)
        holder.binding.setPosition(position)
        holder.binding.setStat(getItem(position))
        /**
         * Applies the three variables now rather than on the next frame, so the row is measured
         * with its new values.
         */
        holder.binding.executePendingBindings()
    }
}
