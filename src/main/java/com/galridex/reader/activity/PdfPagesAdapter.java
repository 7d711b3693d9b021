/*
 * Shows each page of an open PDFBox document as a full-width image in a RecyclerView, rendering a
 * page only when its row is bound. One PDFRenderer is made per adapter and reused for every page.
 */
package com.galridex.reader.activity;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.IOException;

/**
 * The pages of an open PDF (a course PDF, a PDF book) one under another, each drawn as it comes into view,
 * as wide as the screen.
 */
class PdfPagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final PDDocument document;
    private final PDFRenderer renderer;

    PdfPagesAdapter(PDDocument document) {
        this.document = document;
        this.renderer = new PDFRenderer(document);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView page = new ImageView(parent.getContext());
        // Full width with wrapped height, together with adjustViewBounds, lets the image's height
        // follow the rendered page's aspect ratio.
        page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        page.setAdjustViewBounds(true);
        return new RecyclerView.ViewHolder(page) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The scale maps the page's width in PDF points to the screen's width in pixels: a
        // 612-point-wide page on a 1080-pixel screen gives about 1.76.
        float scale = holder.itemView.getResources().getDisplayMetrics().widthPixels / document.getPage(position).getMediaBox().getWidth();
        // On a rendering failure the image is cleared, so a recycled row does not keep showing an
        // earlier page's bitmap.
        try {
            ((ImageView) holder.itemView).setImageBitmap(renderer.renderImage(position, scale));
        } catch (IOException e) {
            ((ImageView) holder.itemView).setImageDrawable(null);
            e.printStackTrace();
        }
        // Page numbers in the description count from 1, while position counts from 0.
        holder.itemView.setContentDescription(holder.itemView.getContext().getString(R.string.bookmarked_page, String.valueOf(position + 1)));
    }

    @Override
    public int getItemCount() {
        return document.getNumberOfPages();
    }
}
