/*
 * Opens a course PDF with PDFBox and lists its pages in a vertical RecyclerView, or shows a dialog
 * whose OK closes the screen. onCreate returns early after either error, before the list and the
 * completion report are set up, so both happen only for a loaded document. The loaded PDDocument
 * stays in document until onDestroy closes it.
 */
package com.galridex.reader.activity;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.home.activities.BaseActivity;
import com.galridex.reader.utility.ItemCompletionTask;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A course PDF: the file PATH (or a document-tree URI), opened with the password PASS, its pages one
 * under another under a toolbar titled TITLE, from page GO_TO_PAGE (1 = the first) when given. An
 * ERROR_MESSAGE (the item is not available now) is shown instead, and OK closes the screen.
 */
public class CoursePdfPlayerActivity extends BaseActivity {

    /**
     * Null when the screen shows an error; otherwise the document handed to the pages adapter.
     */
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
        // PDFBox's resources are initialised before PDDocument.load needs them.
        PDFBoxResourceLoader.init(getApplicationContext());
        // A path starting with content is read as a content URI through the resolver, anything
        // else as a file path; try-with-resources closes the stream once load returns.
        try (InputStream in = path.startsWith("content") ? getContentResolver().openInputStream(Uri.parse(path)) : new FileInputStream(path)) {
            document = PDDocument.load(in, getIntent().getStringExtra("PASS"));
        } catch (IOException e) {
            e.printStackTrace();
            showError(ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"));
            return;
        }
        RecyclerView pages = findViewById(R.id.pdf_pages);
        LinearLayoutManager layout = new LinearLayoutManager(this);
        pages.setLayoutManager(layout);
        pages.setAdapter(new PdfPagesAdapter(document));
        int goToPage = getIntent().getIntExtra("GO_TO_PAGE", 0);
        // GO_TO_PAGE is 1-based and absent means 0, so e.g. 5 puts page index 4 at the top, while
        // 0 or less stays on the first page.
        if (goToPage > 0) layout.scrollToPositionWithOffset(goToPage - 1, 0);
        // Reported only after the document has loaded and its pages are set up.
        ItemCompletionTask.completeOpenedItem(this);
    }

    private void showError(String message) {
        new AlertDialog.Builder(this).setMessage(message).setCancelable(true)
                .setPositiveButton(ApplicationLevel.getInstance().getLocalizedString(R.string.ok, "ok"), (dialog, which) -> finish()).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // document is null when onCreate stopped at an error, so only a loaded document is
            // closed.
            if (document != null) document.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
