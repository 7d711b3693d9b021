/*
 * Draws the quiz submit summary in Compose: a bold heading, a scrolling list of sections, the
 * submit question and two buttons. Each entry of list is cast to a List whose cells line up with
 * the column labels, so each cell prints beside the label at its index. Both callbacks go straight
 * to the buttons, and the screen keeps no state.
 */
package leaderboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galridex.reader.R

/**
 * The submit summary of a running assessment: one row per section (the cells mapQuizSummary gives),
 * a question asking to submit, "Yes" to submit and "Done" to go back to the test.
 */
@Composable
fun QuizSummaryScreen(heading: String, modifier: Modifier, list: List<Any>, touchedDone: () -> Unit, touchedOnYes: () -> Unit) {
    // Label order must match each row's cell order; a row with more than seven cells would index
    // past this list.
    val columns = listOf(R.string.section, R.string.questions, R.string.answered, R.string.not_answered,
        R.string.marked_for_review, R.string.answered_and_marked, R.string.not_visited)
    Column(modifier.padding(16.dp)) {
        Text(heading, fontWeight = FontWeight.Bold)
        // weight(1f) gives the list only the height left over, keeping the question and buttons
        // visible below it.
        LazyColumn(Modifier.weight(1f)) {
            items(list) { row ->
                Column(Modifier.padding(vertical = 8.dp)) {
                    (row as List<*>).forEachIndexed { i, cell ->
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                            // Cell i gets label i, so the third cell of a row prints next to the
                            // answered label.
                            Text(stringResource(columns[i]))
                            Text(cell.toString())
                        }
                    }
                }
            }
        }
        Text(stringResource(R.string.submit_quiz_question))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = touchedDone) { Text(stringResource(R.string.done)) }
            Button(onClick = touchedOnYes) { Text(stringResource(R.string.yes)) }
        }
    }
}
