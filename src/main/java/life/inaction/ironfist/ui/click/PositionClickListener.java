/*
 * Adapts a fixed list position to View.OnClickListener. Each click forwards the position captured
 * at construction, together with the clicked view, to the PositionCallback.
 */
package life.inaction.ironfist.ui.click;

import android.view.View;

public final class PositionClickListener implements View.OnClickListener {
    final PositionCallback listener;
    final int position;

    public PositionClickListener(PositionCallback listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        listener.onItemClick(position, v);
    }

    public interface PositionCallback {
        void onItemClick(int position, View v);
    }
}
