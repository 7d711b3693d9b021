/*
 * Shows recent assessment results in a RecyclerView grid, one row each with the title, the score
 * out of the total, and a percentage coloured red below 60 and green otherwise. Rows store their
 * position as a view tag, and the click handlers use that tag to look the entity up again in the
 * current list. The report button opens AssessmentAnalyticsActivity with the assessment's id,
 * title and type. The take-test button, hidden for live assessments, goes through loadReport to
 * start a NextBookmarkTask on the thread pool. setEntities swaps the list and redraws every row.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.activity.AssessmentAnalyticsActivity;
import com.galridex.reader.entities.AssessmentRecentEntity;
import com.galridex.reader.utility.NextBookmarkTask;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;

import com.galridex.reader.R;

@SuppressWarnings({"DefaultFileTemplate", "unchecked", "FieldCanBeLocal", "NullableProblems"})
public class AssessmentRecentAdapter extends RecyclerView.Adapter {

    private Context context;
    // Raw list whose elements must be AssessmentRecentEntity, since binding and both click
    // handlers cast them.
    private ArrayList entities;
    // Holds the last task started by loadReport; each call replaces it.
    private NextBookmarkTask analyticsTask;

    public AssessmentRecentAdapter(Context context, ArrayList entities) {
        this.context = context;
        this.entities = entities;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.assessment_recent_gridview_item, parent, false);
        return new AssessmentRecentAdapter.AssessmentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AssessmentRecentAdapter.AssessmentViewHolder) holder).bind((AssessmentRecentEntity) entities.get(position),position);
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class AssessmentViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView scoreView;
        TextView percentView;
        TextView takeTestButton;
        TextView showReportButton;
        View separatorView;

        public  AssessmentViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.asmt_title);
            scoreView = (TextView) view.findViewById(R.id.asmt_score);
            percentView = (TextView) view.findViewById(R.id.asmt_percent);
            separatorView = view.findViewById(R.id.asmt_seperator);
            takeTestButton = (TextView) view.findViewById(R.id.asmt_take_test_button);
            showReportButton = (TextView) view.findViewById(R.id.asmt_show_report_button);
        }

        public void bind(AssessmentRecentEntity entity, int position) {
            titleView.setText(entity.getAssessmentTitle());
            String totalMarks;
            Double percent;
            // Without a stored total, each question counts for 3 marks
            if(entity.getAssessmentTotalMarks() == null) {
                // For example, 10 questions give a displayed total of "30", and the same 30 is the
                // divisor for the percentage.
                totalMarks = String.valueOf(entity.getTotalQuestions()*3);
                percent = (entity.getMarksObtained())/(entity.getTotalQuestions()*3)*100.0;
            } else {
                totalMarks = String.valueOf(entity.getAssessmentTotalMarks());
                percent = (entity.getMarksObtained())/(entity.getAssessmentTotalMarks())*100.0;
            }
            String obtained;
            String percentage;
            // "#.00" always prints two decimals, so 72.5 shows as 72.50.
            Format format = new DecimalFormat("#.00");
            if(percent < 60) {
                obtained = "<font color='#EB5054'>"+format.format(entity.getMarksObtained())+"</font>";
                // A zero or negative percentage is printed as a plain 0% instead of being
                // formatted.
                percentage = percent <= 0 ? "<font color='#EB5054'>0%</font>" : "<font color='#EB5054'>"+format.format(percent)+"%</font>";
            } else {
                obtained = "<font color='#4CAF79'>"+format.format(entity.getMarksObtained())+"</font>";
                percentage = "<font color='#4CAF79'>"+format.format(percent)+"%</font>";
            }
            // Html.fromHtml turns the font tags into coloured spans; only the obtained marks are
            // coloured, not the total.
            scoreView.setText(Html.fromHtml("Your Score : "+obtained+"/"+totalMarks));
            percentView.setText(Html.fromHtml("Percentage : "+percentage));
            // The separator and button are set in both branches because the holder is reused for
            // rows of either type. getAssessmentType must not be null here or in the report click
            // handler.
            if(entity.getAssessmentType().equalsIgnoreCase("live")) {
                separatorView.setVisibility(View.GONE);
                takeTestButton.setVisibility(View.GONE);
            } else {
                separatorView.setVisibility(View.VISIBLE);
                takeTestButton.setVisibility(View.VISIBLE);
            }
            // The position is stored as a tag so the listeners below know which row was clicked
            // when they run later.
            showReportButton.setTag(position);
            takeTestButton.setTag(position);
            showReportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the entity by the tagged position from the list held at click time.
                    Integer pos = (Integer)view.getTag();
                    AssessmentRecentEntity entity = (AssessmentRecentEntity) entities.get(pos);
                    Intent i = new Intent(context, AssessmentAnalyticsActivity.class);
                    i.putExtra("ASSESSMENT_id", entity.getAssessmentId());
                    i.putExtra("ASSESSMENT_TITLE", entity.getAssessmentTitle().trim());
                    i.putExtra("ASSESSMENT_TYPE", entity.getAssessmentType().trim());
                    // Opened from the list, the report is never marked instant and has an empty
                    // post-submit message.
                    i.putExtra("INSTANT_REPORT", false);
                    i.putExtra("POST_SUBMIT_MESSAGE", "");
                    context.startActivity(i);
                }
            });
            takeTestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer pos = (Integer) view.getTag();
                    AssessmentRecentEntity entity = (AssessmentRecentEntity) entities.get(pos);
                    loadReport(entity, false, "");
                }
            });
        }
    }

    // Starts the task with the entity's title and id plus the instant-report flag and string; from
    // the list these are always false and empty.
    public void loadReport(AssessmentRecentEntity entity, boolean instantReport, String string) {
        analyticsTask = new NextBookmarkTask(context, entity.assessmentTitle,entity.assessmentId,instantReport,string);
        analyticsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Replaces the whole list and redraws every row; no item-level change events are sent.
    public void setEntities(ArrayList entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }
}
