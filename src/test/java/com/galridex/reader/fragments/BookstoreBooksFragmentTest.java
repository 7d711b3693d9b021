/*
 * Opens the assessments grid for package cp-pkg-1 as a logged-in user and checks that it shows two
 * items from the backend, the first with its title and a subtitle joining publisher and question
 * count.
 */
package com.galridex.reader.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.galridex.reader.activity.StorePackageDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** A package's assessments grid lists the package's assessments from the server. */
@RunWith(RobolectricTestRunner.class)
public class BookstoreBooksFragmentTest {
    private BackendServer backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void listsThePackagesAssessments() throws Exception {
        backend = BackendServer.startFresh();
        LibraryTestSupport.login();
        // The package is chosen through a static field of the detail activity, set before the
        // fragment is added.
        StorePackageDetailActivity.selectedPackageId = "cp-pkg-1";
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BookstoreBooksFragment fragment = new BookstoreBooksFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView grid = fragment.requireView().findViewById(R.id.bs_books_gridview);
        // The progress bar going to GONE marks the end of loading, so the grid is laid out only
        // after it.
        LibraryTestSupport.waitFor(() -> fragment.progressBar.getVisibility() == View.GONE);
        // Exact 1080 by 1920 specs give the grid a fixed size, so its first cells are bound as
        // child views.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        assertEquals(2, grid.getAdapter().getItemCount());
        TextView subtitle = grid.getChildAt(0).findViewById(R.id.package_item_subtitle);
        assertEquals("Python Basics Quiz", ((TextView) grid.getChildAt(0).findViewById(R.id.package_item_title)).getText().toString());
        // Publisher and question count are joined with a middle dot.
        assertEquals("Galridex Press · 20 questions", subtitle.getText().toString());
    }
}
