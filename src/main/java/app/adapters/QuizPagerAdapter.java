/*
 * Supplies one QuestionPageFragment per page to a ViewPager, mapping page p to ExamSession
 * question sectionStartIndex + p, a static index read from AssessmentPlayerActivity2 on each call.
 * Built pages are also recorded by question id in fragments, which setUploadState, checkAnswer and
 * reloadPage use to reach pages already made. The page count is set at construction and changed
 * through setTotalPages; getItemPosition returns POSITION_NONE, so every data-set change rebuilds
 * the pages, re-running getItem and refreshing the map.
 */
package app.adapters;

import android.content.Context;
import android.webkit.WebResourceResponse;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galridex.reader.activity.AssessmentPlayerActivity2;
import com.galridex.reader.fragments.QuestionPageFragment;
import com.galridex.reader.utility.ExamSession;

import java.util.HashMap;
import java.util.Map;

/**
 * The assessment player's question pages, one per question from AssessmentPlayerActivity2.sectionStartIndex on
 * (adaptive tests page through one section at a time). Pages are kept by question id in {@link #fragments}.
 */
public class QuizPagerAdapter extends FragmentStatePagerAdapter {

    /** What the question pages ask of the player. */
    public interface Listener {
        void addBookmark(String index);
        void removeBookmark(String index);
        WebResourceResponse interceptRequest(String url);
        void deleteUploadedFile(String questionId);
        void chooseFile(String questionId);
        String getContentPath();
        boolean canDownloadCourse();
        boolean isReviewModeEnabled();
        String getAssessmentId();
        String getLanguage();
        String getCourseId();
        boolean isSolutionVisible();
        void showDisabledQuestion(int questionNumber, String sectionName);
        void hideDisabledQuestion();
    }

    public final Map<String, Fragment> fragments = new HashMap<>();
    private final Listener listener;
    private int totalPages;
    private boolean uploading;

    public QuizPagerAdapter(FragmentManager fm, Context context, Listener listener, int pageCount) {
        // Only the visible page is resumed; neighbouring pages the pager keeps stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.listener = listener;
        this.totalPages = pageCount;
    }

    public Listener getListener() {
        return listener;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // With sectionStartIndex 10, position 2 builds the page for question index 12.
        int index = AssessmentPlayerActivity2.sectionStartIndex + position;
        QuestionPageFragment page = QuestionPageFragment.newInstance(index);
        // A page built again for the same question replaces the earlier entry.
        fragments.put(getQuestionIdAt(position), page);
        return page;
    }

    @Override
    public int getCount() {
        return totalPages;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    public void setTotalPages(int pages) {
        // ViewPager expects notifyDataSetChanged after the count changes and throws
        // IllegalStateException when it notices a change without one.
        totalPages = pages;
    }

    public String getQuestionIdAt(int position) {
        return ExamSession.getInstance().getQuestion(AssessmentPlayerActivity2.sectionStartIndex + position).getQuestionId();
    }

    /** While a file answer is being uploaded, the pages keep their file buttons disabled. */
    public void setUploadState(boolean uploading) {
        this.uploading = uploading;
        // Every stored page is a QuestionPageFragment, since getItem stores nothing else, so the
        // cast holds.
        for (Fragment f : fragments.values()) ((QuestionPageFragment) f).setUploading(uploading);
    }

    public boolean isUploading() {
        return uploading;
    }

    public void checkAnswer(int position) {
        QuestionPageFragment page = (QuestionPageFragment) fragments.get(getQuestionIdAt(position));
        // The entry is missing until getItem has built the page for that question, and then
        // nothing happens.
        if (page != null) page.showSolution();
    }

    public void reloadPage(int position) {
        QuestionPageFragment page = (QuestionPageFragment) fragments.get(getQuestionIdAt(position));
        if (page != null) page.bind();
    }
}
