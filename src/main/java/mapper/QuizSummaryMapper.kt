package mapper

import com.galridex.reader.models.QuizSummaryDataModel

/** One row of the submit summary: the section name, then its question, answered, unanswered, marked, answered-and-marked and not-visited counts. */
fun mapQuizSummary(model: QuizSummaryDataModel): Any = listOf(
    model.sectionName, model.numberOfQuestions, model.answeredQuestions, model.unAnsweredQuestions,
    model.markedForReview, model.answeredAndMarkedForReview, model.notVisited
).map { it.toString() }
