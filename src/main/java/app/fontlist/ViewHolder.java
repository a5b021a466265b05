/*
 * Holds one font-list row's title and status button, together with the adapter that owns the row.
 */
package app.fontlist;

import android.widget.Button;
import android.widget.TextView;

/**
 * The views of one row of the font list, kept in the row's tag.
 */
class ViewHolder {

	final FontListAdapter adapter;
	TextView title;
	Button statusButton;

	ViewHolder(FontListAdapter adapter) {
		this.adapter = adapter;
	}
}
