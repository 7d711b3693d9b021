/*
 * Lists PollAnswerOption items with a ListAdapter and reports taps to the PollOptionClickListener
 * given at construction. Each bind writes the option text, styles it by its selected flag and
 * installs a fresh click listener.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import adapters.PollOptionClickListener
import app.databinding.RecyclerItemPollOptionBinding
import com.galridex.reader.R
import com.galridex.reader.models.PollAnswerOption
import com.galridex.reader.utility.setOptionStyle

/** The options of a live-class poll; a selected option is shown picked, a tap goes to the listener. */
class PollOptionAdapter(private val listener: PollOptionClickListener) :
    ListAdapter<PollAnswerOption, PollOptionAdapter.Holder>(object : DiffUtil.ItemCallback<PollAnswerOption>() {
        /**
         * Same option text means same row, so a change in only the selected flag is rebound in
         * place.
         */
        override fun areItemsTheSame(a: PollAnswerOption, b: PollAnswerOption) = a.option == b.option
        override fun areContentsTheSame(a: PollAnswerOption, b: PollAnswerOption) = a == b
    }) {

    class Holder(val binding: RecyclerItemPollOptionBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(RecyclerItemPollOptionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.binding.tvOption.text = item.option
        /**
         * selected may be null; comparing with true treats null as unselected.
         */
        holder.binding.tvOption.setOptionStyle(item.selected == true)
        /**
         * The position is read when the tap happens, so it follows moves since the bind; it is
         * NO_POSITION (-1) if the row was removed meanwhile.
         */
        holder.binding.tvOption.setOnClickListener { listener.onOptionClick(item, holder.bindingAdapterPosition) }
    }
}
