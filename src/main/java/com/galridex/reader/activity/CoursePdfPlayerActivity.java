package com.galridex.reader.activity;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A course PDF: the file PATH (or a document-tree URI), opened with the password PASS, its pages one
 * under another under a toolbar titled TITLE, from page GO_TO_PAGE (1 = the first) when given. An
 * ERROR_MESSAGE (the item is not available now) is shown instead, and OK closes the screen.
 */
public class CoursePdfPlayerActivity extends AppCompatActivity {

    private PDDocument document;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_pdf_player);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("TITLE"));
        toolbar.setNavigationOnClickListener(v -> finish());
        if (getIntent().hasExtra("ERROR_MESSAGE")) {
            showError(getIntent().getStringExtra("ERROR_MESSAGE"));
            return;
        }
        String path = getIntent().getStringExtra("PATH");
        PDFBoxResourceLoader.init(getApplicationContext());
        try (InputStream in = path.startsWith("content") ? getContentResolver().openInputStream(Uri.parse(path)) : new FileInputStream(path)) {
            document = PDDocument.load(in, getIntent().getStringExtra("PASS"));
        } catch (IOException e) {
            e.printStackTrace();
            showError(ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"));
            return;
        }
        PDFRenderer renderer = new PDFRenderer(document);
        RecyclerView pages = findViewById(R.id.pdf_pages);
        LinearLayoutManager layout = new LinearLayoutManager(this);
        pages.setLayoutManager(layout);
        pages.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView page = new ImageView(parent.getContext());
                page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                page.setAdjustViewBounds(true);
                return new RecyclerView.ViewHolder(page) {};
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Each page is drawn as it comes into view, as wide as the screen.
                float scale = getResources().getDisplayMetrics().widthPixels / document.getPage(position).getMediaBox().getWidth();
                try {
                    ((ImageView) holder.itemView).setImageBitmap(renderer.renderImage(position, scale));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                holder.itemView.setContentDescription(getString(R.string.bookmarked_page, String.valueOf(position + 1)));
            }

            @Override
            public int getItemCount() {
                return document.getNumberOfPages();
            }
        });
        int goToPage = getIntent().getIntExtra("GO_TO_PAGE", 0);
        if (goToPage > 0) layout.scrollToPositionWithOffset(goToPage - 1, 0);
    }

    private void showError(String message) {
        new AlertDialog.Builder(this).setMessage(message).setCancelable(true)
                .setPositiveButton(ApplicationLevel.getInstance().getLocalizedString(R.string.ok, "ok"), (dialog, which) -> finish()).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (document != null) document.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
