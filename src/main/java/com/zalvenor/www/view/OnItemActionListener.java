/*
 * Callback for selecting or deleting an item, identified by its position.
 */
package com.zalvenor.www.view;

public interface OnItemActionListener {
	public void onItemSelected(int position);
	public void onItemDeleted(int position);
}
