/*
 * Binds each AssessmentEntity from an untyped list into an inflated row, and decides from the
 * start-time text alone whether the row's start field is live. The list is shared with the caller,
 * not copied, and setAssessments replaces it wholesale and redraws every row.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.galridex.reader.entities.AssessmentEntity;

import java.util.ArrayList;

/**
 * Upcoming assessments: title, subject, total time and the start date; when the start time has come the
 * date reads "Take Test" and a tap starts the assessment.
 */
public class UpcomingAssessmentsAdapter extends RecyclerView.Adapter<UpcomingAssessmentsAdapter.Holder> {

    public interface AssessmentClickListener {
        void startAssessment(AssessmentEntity assessmentEntity);
    }

    private final Activity activity;
    /**
     * Raw list: each element is cast to AssessmentEntity on bind, so anything else in it fails
     * there.
     */
    private ArrayList assessments;
    private final AssessmentClickListener listener;

    public UpcomingAssessmentsAdapter(Activity activity, ArrayList assessments, AssessmentClickListener listener) {
        this.activity = activity;
        this.assessments = assessments;
        this.listener = listener;
    }

    public void setAssessments(ArrayList assessments) {
        this.assessments = assessments;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.upcoming_assessment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AssessmentEntity entity = (AssessmentEntity) assessments.get(position);
        holder.title.setText(entity.getTitle());
        holder.subject.setText(entity.getSubject());
        holder.time.setText(entity.getTotalTime());
        holder.start.setText(entity.getStartTime());
        // The start field is open only when its text is exactly "Take Test"; any other text, such
        // as a date, leaves it disabled.
        boolean open = "Take Test".equals(entity.getStartTime());
        holder.start.setEnabled(open);
        // The listener is cleared when the test is closed because holders are reused: a row that
        // once showed an open test would otherwise keep its old click and start that other
        // assessment.
        holder.start.setOnClickListener(open ? v -> listener.startAssessment(entity) : null);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return assessments == null ? 0 : assessments.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title, subject, time, start;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.upcoming_title);
            subject = view.findViewById(R.id.upcoming_subject);
            time = view.findViewById(R.id.upcoming_total_time);
            start = view.findViewById(R.id.upcoming_start);
        }
    }
}
