/*
 * Lists payment transactions in a RecyclerView, one row each with the buyer's avatar, name and
 * phone, the items, the order id and channel, the date, the amount and a status badge. Status
 * labels are localized once in the constructor and reused on each bind. Binding the final row asks
 * the LoadMoreCallback to start loading, guarded by the static loadRequested flag and a minimum
 * list size. refresh redraws every row after the held list has changed.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import imaging.ImageTransitions;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.TransactionEntity;

import java.util.ArrayList;

import com.galridex.reader.R;

@SuppressWarnings({"unchecked","DefaultFileTemplate"})
public class TransactionListAdapter extends RecyclerView.Adapter{

    private  ArrayList transactions;
    private final LayoutInflater inflater;
    private  RequestManager requestManager;
    private  LoadMoreCallback loadMoreCallback;
    private final String successLabel;
    private final String failedLabel;
    private final String initiatedLabel;
    // Static, so it is shared by every adapter instance. Once requestLoadMore sets it, nothing in
    // this class clears it, so later last-row binds stay silent until it is set back to false from
    // outside.
    public static boolean loadRequested = false;

    public TransactionListAdapter(Context context, ArrayList transactions, LoadMoreCallback callback){
        this.inflater = LayoutInflater.from(context);
        // Glide request manager tied to the context's lifecycle, used to load avatars.
        this.requestManager = Glide.with(context);
        ApplicationLevel app = ApplicationLevel.getInstance();
        successLabel = app.getLocalizedString(R.string.success,"success");
        failedLabel = app.getLocalizedString(R.string.failed,"failed");
        initiatedLabel = app.getLocalizedString(R.string.initiated,"initiated");
        this.transactions = transactions;
        this.loadMoreCallback = callback;
    }

    private class TransactionViewHolder extends RecyclerView.ViewHolder {

        private final TextView transactionItems;
        private final TextView orderIdLabel;
        private final TextView dateView;
        private final TextView amountView;
        private final TextView profileName;
        /**
         * These three views share names with the adapter's label strings, which is why bind
         * reaches the strings through TransactionListAdapter.this.
         */
        private final TextView successLabel;
        private final TextView failedLabel;
        private final TextView initiatedLabel;
        private final ImageView profilePic;
        private TransactionViewHolder(View rowView) {
            super(rowView);
            transactionItems = rowView.findViewById(R.id.transaction_items);
            orderIdLabel = rowView.findViewById(R.id.order_id_label);
            dateView = rowView.findViewById(R.id.date_view);
            amountView = rowView.findViewById(R.id.amount_view);
            profileName = rowView.findViewById(R.id.profile_name);
            successLabel = rowView.findViewById(R.id.success_label);
            failedLabel = rowView.findViewById(R.id.failed_label);
            initiatedLabel = rowView.findViewById(R.id.initiated_label);
            profilePic = rowView.findViewById(R.id.profile_pic);
        }

        public void bind(TransactionEntity transactionEntity, int position, LoadMoreCallback loadMoreCallback) {
            // Binding the last row may trigger loading of the next page
            if(isLastPosition(position) && !loadRequested) requestLoadMore();
            // Avatars are cropped to a circle and fall back to the avatar drawable when loading
            // fails.
            if(requestManager != null) requestManager.load(transactionEntity.getProfilePicUrl()).apply(RequestOptions.circleCropTransform()).error(R.drawable.avatar).transition(ImageTransitions.defaultTransition()).into(profilePic);
            profileName.setText(transactionEntity.getUserName() + " | "+ transactionEntity.getUserPhone());
            transactionItems.setText(transactionEntity.getItems());
            orderIdLabel.setText("Order Id : "+ transactionEntity.getOrderId() + "("+transactionEntity.getChannel()+")");
            dateView.setText(transactionEntity.getDate());
            amountView.setText(transactionEntity.getAmount());
            // All three badges are hidden first so a recycled row does not keep the previous row's
            // badge.
            successLabel.setVisibility(View.GONE);
            failedLabel.setVisibility(View.GONE);
            initiatedLabel.setVisibility(View.GONE);
            // Any status other than TXN_SUCCESS or TXN_FAILURE is shown as initiated; a null
            // status throws here.
            if(transactionEntity.getStatus().equals("TXN_SUCCESS")){
                successLabel.setText(TransactionListAdapter.this.successLabel);
                successLabel.setVisibility(View.VISIBLE);
            }else if(transactionEntity.getStatus().equals("TXN_FAILURE")){
                failedLabel.setText(TransactionListAdapter.this.failedLabel);
                failedLabel.setVisibility(View.VISIBLE);
            }else{
                initiatedLabel.setText(TransactionListAdapter.this.initiatedLabel);
                initiatedLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    // Asks for more only when the list holds at least threshold + 12 items. For example, with a
    // threshold of 20, a 31-item list returns early and a 32-item list sets the flag and starts
    // loading.
    private void requestLoadMore() {
        if(transactions.size() < loadMoreCallback.getLoadThreshold() + 12)
            return;
        loadRequested = true;
        loadMoreCallback.setLoading(true);
    }

    private boolean isLastPosition(int position) {
            // True only for the final index; on an empty list it compares with -1, which no bound
            // position equals.
            return (transactions.size()-1) == position;
    }

    public void refresh(){
            notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((TransactionViewHolder)viewHolder).bind((TransactionEntity)transactions.get(i), i, loadMoreCallback);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.transaction_list_item, viewGroup, false);
        return new TransactionViewHolder(view);
    }

    public interface LoadMoreCallback{
        public int getLoadThreshold();
        public void setLoading(boolean isLoading);
    }
}
