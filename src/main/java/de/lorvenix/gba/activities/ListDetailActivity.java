/*
 * An activity with no state beyond its intent extra; it renders once, in onCreate.
 */
package de.lorvenix.gba.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import de.lorvenix.R;
import de.lorvenix.portal.dto.ListEntry;

/**
 * Shows title and text of the list entry passed as "listEntry".
 */
public class ListDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_detail);
        ListEntry entry = (ListEntry) getIntent().getSerializableExtra("listEntry");
        // Without the extra, the layout keeps its default texts and the window keeps its label as
        // title.
        if (entry != null) {
            setTitle(entry.getTitle());
            ((TextView) findViewById(R.id.list_detail_title)).setText(entry.getTitle());
            ((TextView) findViewById(R.id.list_detail_text)).setText(entry.getText());
        }
    }
}
