// Stand-in for CommonsWare's cwac-merge MergeAdapter (not served here): a working adapter that
// shows its pieces, adapters and single views, one after another in one list.
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

    private final List<ListAdapter> pieces = new ArrayList<ListAdapter>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    /** Adds one row showing the view; it is not clickable. */
    public void addView(View view) {
        pieces.add(new ViewPiece(view));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter piece : pieces) {
            count += piece.getCount();
        }
        return count;
    }

    /** The piece holding the merged position, and the position inside it. */
    private ListAdapter pieceAt(int[] position) {
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position[0] < size) {
                return piece;
            }
            position[0] -= size;
        }
        // A position past the last row throws here for getItem, getItemId, getView and isEnabled
        // alike, while cwac-merge's MergeAdapter instead returns null, -1, null and false for such
        // a position.
        throw new IndexOutOfBoundsException("No row at this position");
    }

    @Override
    public Object getItem(int position) {
        int[] local = {position};
        return pieceAt(local).getItem(local[0]);
    }

    @Override
    public long getItemId(int position) {
        int[] local = {position};
        return pieceAt(local).getItemId(local[0]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] local = {position};
        return pieceAt(local).getView(local[0], convertView, parent);
    }

    @Override
    public boolean isEnabled(int position) {
        int[] local = {position};
        return pieceAt(local).isEnabled(local[0]);
    }

    @Override
    public boolean areAllItemsEnabled() {
        for (ListAdapter piece : pieces) {
            if (!piece.areAllItemsEnabled()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (ListAdapter piece : pieces) {
            count += piece.getViewTypeCount();
        }
        return Math.max(count, 1);
    }

    /** Each piece's view types follow those of the pieces before it. */
    @Override
    public int getItemViewType(int position) {
        int offset = 0;
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                int type = piece.getItemViewType(position);
                return type < 0 ? type : offset + type;
            }
            position -= size;
            offset += piece.getViewTypeCount();
        }
        // A position past the last row throws here, while cwac-merge's MergeAdapter returns -1 for
        // it.
        throw new IndexOutOfBoundsException("No row at this position");
    }

    /** A single view as a one-row piece; it is never recycled into another row. */
    private static class ViewPiece extends BaseAdapter {
        private final View view;

        ViewPiece(View view) {
            this.view = view;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            return Adapter.IGNORE_ITEM_VIEW_TYPE;
        }
    }
}
