package id.co.valdero.puskesmas.adapter;

import android.content.Context;

/**
 * The list divider that the screens use: RecyclerView's own DividerItemDecoration.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
