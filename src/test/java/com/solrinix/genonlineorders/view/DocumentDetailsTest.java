/*
 * Drives DocumentDetailsActivity under Robolectric. In most tests a signed-in ACC001 opens its
 * saved document from the MainActivity list; one test passes in a header it built itself. The
 * tests then read the header, total, footer count, line list and empty view. openSavedDocument
 * takes the intent that MainActivity tried to start and builds a new activity from it, because the
 * click only records that start. Each test waits for the footer text before checking, since the
 * lines arrive after setup, and the cloud icon is driven by sending the network_status broadcast.
 */
package com.solrinix.genonlineorders.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.model.DOCHeader;
import com.solrinix.genonlineorders.AppTest;
import com.solrinix.genonlineorders.MainActivity;
import com.solrinix.genonlineorders.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DocumentDetailsTest extends AppTest {

    /** Signs ACC001 in and opens the first of its saved documents from the list on MainActivity. */
    private DocumentDetailsActivity openSavedDocument() {
        MainActivity main = signedIn("ACC001", "pass1");
        ListView documents = main.findViewById(R.id.lstDocuments);
        // The adapter must exist and hold its one document before the click, so that position 0 is
        // a loaded row.
        waitFor(() -> documents.getAdapter() != null && documents.getAdapter().getCount() == 1);
        shadowOf(documents).performItemClick(0);
        Intent next = shadowOf(main).getNextStartedActivity();
        DocumentDetailsActivity details = Robolectric.buildActivity(DocumentDetailsActivity.class, next).setup().get();
        // The footer is written once the lines are counted, so a footer starting with Records
        // marks the load as finished.
        waitFor(() -> ((TextView) details.findViewById(R.id.txtFooter)).getText().toString().startsWith("Records"));
        return details;
    }

    private static String text(DocumentDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void savedDocumentOpensWithItsLinesAndTotal() {
        DocumentDetailsActivity details = openSavedDocument();
        assertEquals("Order SO0001 Details", text(details, R.id.txtHeader));
        assertEquals("287.50", text(details, R.id.txtTotal));
        assertEquals("Records 2", text(details, R.id.txtFooter));
        RecyclerView lines = details.findViewById(R.id.lstEvents);
        // A RecyclerView has no child views until it is measured and laid out; without these two
        // calls findViewHolderForAdapterPosition(0) returns null.
        lines.measure(0, 0);
        lines.layout(0, 0, 1000, 2000);
        assertEquals(2, lines.getAdapter().getItemCount());
        View first = lines.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("A100", ((TextView) first.findViewById(R.id.txtCode)).getText().toString());
        // A100 carries 230.00 of the 287.50 document total, leaving 57.50 for the second of the
        // two lines.
        assertEquals("230.00", ((TextView) first.findViewById(R.id.txtLineTotal)).getText().toString());
        assertEquals(View.VISIBLE, lines.getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.EmptyForm).getVisibility());
    }

    @Test
    public void documentWithoutLinesShowsTheEmptyView() {
        signedIn("ACC001", "pass1");
        // SO9999 has no saved lines, so the load ends with Records 0 and the list is hidden in
        // favour of EmptyForm.
        DOCHeader header = new DOCHeader();
        header.TXTP = "DEBSOR";
        header.DOCNO = "SO9999";
        Intent intent = new Intent().putExtra("HEADER", header);
        DocumentDetailsActivity details = Robolectric.buildActivity(DocumentDetailsActivity.class, intent).setup().get();
        waitFor(() -> text(details, R.id.txtFooter).equals("Records 0"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.EmptyForm).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.lstEvents).getVisibility());
        assertEquals("No Record Found!!", text(details, R.id.txtEmpty));
    }

    @Test
    public void cloudIconFollowsTheBroadcast() {
        DocumentDetailsActivity details = openSavedDocument();
        ImageView logo = details.findViewById(R.id.imgLogo);
        // A broadcast without server_reachable shows cloud_cross; with server_reachable set to
        // true the cloud icon returns.
        details.sendBroadcast(new Intent("network_status"));
        waitFor(() -> MyDetailsTest.icon(logo) == R.drawable.cloud_cross);
        details.sendBroadcast(new Intent("network_status").putExtra("server_reachable", true));
        waitFor(() -> MyDetailsTest.icon(logo) == R.drawable.cloud);
    }
}
