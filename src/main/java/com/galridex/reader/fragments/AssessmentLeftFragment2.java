/*
 * Builds the question rows from ExamSession when the fragment is created. A row is marked answered
 * when the session holds a non-empty response array for its question id. The rows are shown as
 * plain text lines in a RecyclerView. The list and the adapter are both static, so other code can
 * find a row with findQuestionIndex, change it in place and call refreshList. Each onCreate
 * replaces the list, so changes made to the old list are lost.
 */
package com.galridex.reader.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.entities.ReviseQuestionsEntity;
import com.galridex.reader.utility.ExamSession;

import java.util.ArrayList;
import java.util.List;

import app.databinding.AssessmentLeftFragment2Binding;

/**
 * The assessment player's question drawer: every question of the running test with its status. The rows live
 * in the static {@link #questionList}, which the player and its pages update; {@link #refreshList()} redraws.
 */
public class AssessmentLeftFragment2 extends Fragment {
    /**
     * Raw type, so readers cast each element to ReviseQuestionsEntity; every row added in onCreate
     * is one.
     */
    public static List questionList = new ArrayList<ReviseQuestionsEntity>();
    /**
     * Set anew in each onCreateView, so refreshList does nothing until a view has been made.
     */
    private static RecyclerView.Adapter<?> adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExamSession session = ExamSession.getInstance();
        questionList = new ArrayList<ReviseQuestionsEntity>();
        for (int i = 0; i < session.getQuestionCount(); i++) {
            // The displayed number is the position plus one, so the third question shows as Q3.
            ReviseQuestionsEntity row = new ReviseQuestionsEntity(session.getQuestion(i).getQuestionId(), i + 1);
            try {
                // A response array of length 0 leaves the row's default status, and a
                // JSONException for one row is dropped, leaving that row unanswered. Example: ids
                // whose arrays are [a] and [] give "answered" for the first and the default status
                // for the second.
                if (session.getResponseJson() != null && session.getResponseJson().has(row.getQuestionId())
                        && session.getResponseArray(row.getQuestionId()).length() > 0) row.setQuestionStatus("answered");
            } catch (org.json.JSONException ignored) {
            }
            questionList.add(row);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AssessmentLeftFragment2Binding binding = AssessmentLeftFragment2Binding.inflate(inflater, container, false);
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // setPadding takes pixels, so rows look tighter on denser screens.
                row.setPadding(16, 16, 16, 16);
                row.setTextColor(Color.BLACK);
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // The text is Q, the number, two spaces, then the status, for example "Q3
                // answered".
                ReviseQuestionsEntity row = (ReviseQuestionsEntity) questionList.get(position);
                ((TextView) holder.itemView).setText("Q" + row.getNumber() + "  " + row.getQuestionStatus());
            }

            @Override
            public int getItemCount() {
                return questionList.size();
            }
        };
        binding.questionsRecycler.setAdapter(adapter);
        return binding.getRoot();
    }

    /** The row of a question id, or -1. */
    public static int findQuestionIndex(String questionId) {
        // A linear scan by id with equals. The first match wins, so a duplicate id only ever finds
        // its earlier row.
        for (int i = 0; i < questionList.size(); i++)
            if (((ReviseQuestionsEntity) questionList.get(i)).getQuestionId().equals(questionId)) return i;
        return -1;
    }

    public static void refreshList() {
        // notifyDataSetChanged redraws every row, because nothing reports finer-grained changes.
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
