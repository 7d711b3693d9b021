/*
 * Renders assessment categories as grid cards that show the subject name and the goal, chapter and
 * test counts along with a completion percent. Each card is tinted from a fixed eight-colour
 * palette chosen by position. Tapping a card reports its category to a CategoryClickListener,
 * while either of two flip buttons runs a flip animation between the card's face and back views.
 * setCategories swaps in a whole new list and redraws every card.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.entities.AssessmentCategoryEntity;

import java.util.ArrayList;

import anim.FlipAnimation;
import com.galridex.reader.R;

public class CategoryGridAdapter extends RecyclerView.Adapter {

    private ArrayList categories;
    private Context context;
    private final CategoryClickListener listener;

    /**
     * Eight colours cycled by adapter position, so cards eight positions apart share a colour.
     */
    int[] colorPalette = new int[] {
            Color.parseColor("#547980"),
            Color.parseColor("#45ADA8"),
            Color.parseColor("#9DE0AD"),
            Color.parseColor("#DA825F"),
            Color.parseColor("#A8AB7B"),
            Color.parseColor("#8CBF99"),
            Color.parseColor("#2F7D82"),
            Color.parseColor("#45822F")
    };

    public CategoryGridAdapter(Context context, ArrayList<AssessmentCategoryEntity> categories, CategoryClickListener listener) {
        this.categories = categories;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Replaces the list reference and rebinds all visible cards instead of reporting individual
     * item changes.
     */
    public void setCategories(ArrayList categories){
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Position doubles as the id, so ids stay stable only while the list order does.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_assessment_category_gridview_item,parent,
                false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CategoryViewHolder)holder).bind((AssessmentCategoryEntity) categories.get(position),position,listener);
    }

    /**
     * Looks up the root, face and back by id inside the given card on each call, so the animation
     * is applied to the card whose button was pressed.
     */
    private void animateFlip(View containerView) {
        View root = containerView.findViewById(R.id.assessment_gridview_card_root);
        View cardFace = containerView.findViewById(R.id.assessment_gridview_card_face);
        View cardBack = containerView.findViewById(R.id.assessment_gridview_card_back);

        FlipAnimation flipAnimation = new FlipAnimation(cardFace, cardBack);

        // When the face is hidden, flip back the other way
        if (cardFace.getVisibility() == View.GONE) {
            flipAnimation.reverse();
        }

        // Half a second, set before the animation starts on the card root rather than on the face
        // or back views.
        flipAnimation.setDuration(500);
        root.startAnimation(flipAnimation);
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {


        TextView subjectTitle, goalsCount,chapterCount,completedCount,assessmentCount,goalsCompletedText,totalTimeText,accuracyText,avgTimeText;
        ImageButton flipIcon;
        ImageButton flipImage;
        View cardFace, cardBack;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);

            subjectTitle = itemView.findViewById(R.id.assessment_subject_title);
            flipIcon = itemView.findViewById(R.id.assessment_flipview_icon);
            flipImage = itemView.findViewById(R.id.assessment_flip_imageview);
            chapterCount = itemView.findViewById(R.id.chapter_count);
            assessmentCount = itemView.findViewById(R.id.assessment_count);
            completedCount = itemView.findViewById(R.id.assessment_completed_count);
            goalsCount = itemView.findViewById(R.id.goals_count);
            cardFace = itemView.findViewById(R.id.assessment_gridview_card_face);
            cardBack = itemView.findViewById(R.id.assessment_gridview_card_back);

            goalsCompletedText = itemView.findViewById(R.id.asmt_goals_completed_textview);
            totalTimeText = itemView.findViewById(R.id.asmt_total_time_textview);
            accuracyText = itemView.findViewById(R.id.asmt_accuracy_textview);
            avgTimeText = itemView.findViewById(R.id.asmt_avg_time_per_question_textview);
        }

        /**
         * The listener arrives as a parameter instead of being read from the adapter field;
         * onBindViewHolder passes that same field.
         */
        public void bind(final AssessmentCategoryEntity category,int pos,CategoryClickListener listener){


            subjectTitle.setText(category.getSubjectName());

            // Labels are fixed English text appended to the raw counts; the completion value is
            // followed by " %".
            goalsCount.setText(category.getGoalsCount() + " Goal(s)");
            chapterCount.setText(category.getChapterCount() + " Chapter(s)");
            completedCount.setText(category.getCompletedCount() + " %");
            assessmentCount.setText(category.getAssessmentCount() + " Test(s)");

            // The face and back get the same colour. Example: position 10 gives 10 % 8 = 2, which
            // is the third palette entry.
            cardFace.setBackgroundColor(colorPalette[pos % colorPalette.length]);
            cardBack.setBackgroundColor(colorPalette[pos % colorPalette.length]);
            // New anonymous listeners on each bind capture this row's category, so a recycled
            // holder reports the category it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCategoryClick(category);
                }
            });
            // Both flip buttons do the same thing, passing this holder's itemView so animateFlip
            // finds the matching card.
            flipIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateFlip(itemView);
                }
            });
            flipImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateFlip(itemView);
                }
            });
        }
    }

    public interface CategoryClickListener{
        public abstract void onCategoryClick(AssessmentCategoryEntity category);
    }
}
