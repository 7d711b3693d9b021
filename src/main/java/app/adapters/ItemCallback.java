/*
 * Callback for quiz-section rows: an info request and a selection change with its checked state.
 */
package app.adapters;

import com.galridex.reader.utility.QuizSection;

public interface ItemCallback {

    public abstract void onSectionInfo(QuizSection section, int position);
    public abstract void onSectionSelected(final QuizSection item, final int position, boolean checked);
}
