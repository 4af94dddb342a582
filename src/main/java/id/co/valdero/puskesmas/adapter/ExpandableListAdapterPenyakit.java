/*
 * The adapter works on one flat list in which each header is followed by its child rows. A header
 * tap moves those children out of the list into the header's invisibleChildren, or splices the
 * saved ones back in right after the header. getItemViewType picks the layout from each item's
 * type, and only headers get a click listener. The list is the caller's own object, changed in
 * place, so the caller sees rows come and go.
 */
package id.co.valdero.puskesmas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.co.valdero.puskesmas.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The disease list: a header (type 0) shows a disease's name, a child (type 1) its description.
 * Tapping a header shows its hidden children below it; tapping it again hides them.
 */
public class ExpandableListAdapterPenyakit extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are the values of Item.type. getItemViewType passes them straight through, and
     * onCreateViewHolder treats any value other than HEADER as a child.
     */
    public static final int HEADER = 0;
    public static final int CHILD = 1;

    /**
     * The list is kept as passed in and edited in place by the header clicks.
     */
    private final List<Item> data;
    private final Context context;

    public ExpandableListAdapterPenyakit(List<Item> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // The inflated root is the whole row. onBindViewHolder casts itemView to TextView, so both
        // layouts need a TextView as their root.
        View view = LayoutInflater.from(context).inflate(type == HEADER ? R.layout.item_header : R.layout.item_child, parent, false);
        // An empty anonymous holder is enough because binding reads the view straight from
        // itemView.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Item item = data.get(position);
        TextView tvNama = (TextView) holder.itemView;
        if (item.type == CHILD) {
            tvNama.setText(item.keterangan);
            return;
        }
        tvNama.setText(item.nama);
        // A new listener is set on each bind. It captures the item rather than the position,
        // because positions shift as children are removed and inserted.
        tvNama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up again at click time because other headers may have
                // moved rows since binding. Item doesn't override equals, so indexOf matches this
                // very object.
                int pos = data.indexOf(item);
                if (item.invisibleChildren == null) {
                    // Shown: its children are the child rows that follow it, up to the next header.
                    item.invisibleChildren = new ArrayList<>();
                    // Example: with H1, C1, C2, H2 and a tap on H1 (pos 0), C1 and then C2 are
                    // each removed from index 1. The loop stops at H2, and rows 1 to 2 are
                    // reported as removed.
                    while (pos + 1 < data.size() && data.get(pos + 1).type == CHILD) {
                        item.invisibleChildren.add(data.remove(pos + 1));
                    }
                    notifyItemRangeRemoved(pos + 1, item.invisibleChildren.size());
                } else {
                    // The saved children go back right after the header, and the field is reset to
                    // null only after the notify, which still needs their count. With the field
                    // null, the next tap moves them out again.
                    data.addAll(pos + 1, item.invisibleChildren);
                    notifyItemRangeInserted(pos + 1, item.invisibleChildren.size());
                    item.invisibleChildren = null;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class Item {
        public int type;
        public String nama;
        public String keterangan;
        public List<Item> invisibleChildren;

        public Item(int type, String id, String nama, String gambar, String keterangan) {
            this.type = type;
            this.nama = nama;
            this.keterangan = keterangan;
        }
    }
}
