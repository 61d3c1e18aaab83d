/*
 * Passes a tap to the onPanelClick callback of the listener held by the given SoundPanelOpener.
 * The listener is read at tap time.
 */
package meditation;

import android.view.View;

public final class SoundPanelCloseClickListener implements View.OnClickListener {
    public final SoundPanelOpener panelOpener;

    @Override
    public final void onClick(View view) {
        panelOpener.listener.onPanelClick();
    }

    public SoundPanelCloseClickListener(SoundPanelOpener soundPanelOpener, int i) {
        this.panelOpener = soundPanelOpener;
    }
}
