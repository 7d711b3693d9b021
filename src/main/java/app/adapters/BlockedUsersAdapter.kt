/*
 * Shows each blocked user's name, looked up from the id at that position of the BlockedUsersList.
 * The adapter passes itself to the confirmation dialog as its listener, so a confirmed unblock
 * comes back to onUserBlockUnblocked and removes that row from the shared list.
 */
package app.adapters

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemBlockedUserBinding
import com.galridex.reader.R
import com.galridex.reader.fragments.ReportBlockDialogFragment
import com.galridex.reader.models.BlockedUsersList

/** The blocked accounts; a row's unblock button asks to confirm the unblock. */
class BlockedUsersAdapter(private val activity: Activity, private val users: BlockedUsersList?) :
    RecyclerView.Adapter<BlockedUsersAdapter.Holder>(), ReportBlockDialogFragment.OnUserBlockUnblockListener {

    class Holder(val binding: ItemBlockedUserBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.item_blocked_user, parent, false))

    override fun getItemCount(): Int = users?.size ?: 0

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The non-null assertion holds because getItemCount returns 0 for a null list, so binding
        // only happens when there is a list.
        val userId = users!![position]
        val name = users.getName(userId)
        holder.binding.userName.text = name
        // The host activity must be a FragmentActivity, since the cast is needed to reach its
        // fragment manager for the dialog.
        holder.binding.unblockButton.setOnClickListener {
            ReportBlockDialogFragment.newInstance(this).apply {
                arguments = Bundle().apply {
                    putBoolean("IS_UNBLOCK_USER", true)
                    putString("NAME", name)
                    putString("userID", userId)
                }
            }.show((activity as FragmentActivity).supportFragmentManager, "unblock_user")
        }
    }

    override fun onUserBlockUnblocked(userId: String, isBlock: Boolean) {
        // The index is -1 when the list is null or the id is no longer in it, for example after a
        // second callback for the same user; then nothing changes.
        val index = users?.indexOf(userId) ?: -1
        if (!isBlock && index >= 0) {
            users!!.removeAt(index)
            // Removing the single row lets the list animate just that row rather than redraw
            // everything.
            notifyItemRemoved(index)
        }
    }
}
