/*
 * Shows QuizSection rows through a ListAdapter and reports a row tap as onSectionSelected and an
 * info tap as onSectionInfo on the ItemCallback. Each bind sets the name in bold for the active
 * section and normal otherwise. The diff callback matches rows by identity and never reports equal
 * contents, so each resubmitted section is rebound.
 */
package app.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.utility.QuizSection;

import app.databinding.QuizSectionBinding;
import app.livesession.QuizViewModel;

/** The assessment player's sections: a tap selects a section, the info button opens its summary; the active one is bold. */
public class QuizSectionAdapter extends ListAdapter<QuizSection, QuizSectionAdapter.Holder> {
    private final ItemCallback callback;

    public QuizSectionAdapter(ItemCallback callback, QuizViewModel viewModel) {
        super(new DiffUtil.ItemCallback<QuizSection>() {
            // Identity matching means a new QuizSection object for the same section counts as a
            // different row.
            @Override
            public boolean areItemsTheSame(@NonNull QuizSection a, @NonNull QuizSection b) { return a == b; }

            // Returning false rebinds every kept row on each submitList, so an active flag changed
            // on the same objects still updates the bold text.
            @Override
            public boolean areContentsTheSame(@NonNull QuizSection a, @NonNull QuizSection b) { return false; }
        });
        this.callback = callback;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final QuizSectionBinding binding;

        Holder(QuizSectionBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(QuizSectionBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        QuizSection section = getItem(position);
        holder.binding.sectionNameText.setText(section.getName());
        holder.binding.sectionNameText.setTypeface(null, section.isActive() ? Typeface.BOLD : Typeface.NORMAL);
        // Positions are read at tap time; this adapter always passes false as the last argument.
        holder.binding.getRoot().setOnClickListener(v -> callback.onSectionSelected(section, holder.getBindingAdapterPosition(), false));
        holder.binding.infoButton.setOnClickListener(v -> callback.onSectionInfo(section, holder.getBindingAdapterPosition()));
    }
}
