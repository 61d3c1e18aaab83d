/*
 * AnimationCallback whose onDone does nothing when an animation finishes.
 */
package com.pelrebex.meditation.music;

import b3.AnimationCallback;

public final class EmptyAnimationCallback implements AnimationCallback {

	@Override
	public void onDone() {
	}
}
