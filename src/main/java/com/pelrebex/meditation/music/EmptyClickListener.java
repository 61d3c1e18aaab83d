/*
 * Click listener whose onClick ignores the click and does nothing.
 */
package com.pelrebex.meditation.music;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {

	@Override
	public void onClick(View view) {
	}
}
