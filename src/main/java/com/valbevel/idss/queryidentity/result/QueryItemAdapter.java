/*
 * Binds a list of QueryItem key/value pairs to a RecyclerView, inflating one item_query_data row
 * per entry and drawing a row in bold when its item asks for bold text.
 */
package com.valbevel.idss.queryidentity.result;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbevel.idss.queryidentity.R;

import java.util.List;

public class QueryItemAdapter extends RecyclerView.Adapter<QueryItemAdapter.ViewHolder> {

    /**
     * The list passed in is stored by reference and getItemCount reads its size directly. Any
     * later change to the list must be followed by the matching RecyclerView notify call.
     */
    private List<QueryItem> mQueryItems;

    public QueryItemAdapter(List<QueryItem> queryItems) {
        mQueryItems = queryItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_query_data, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        QueryItem queryItem = mQueryItems.get(position);
        holder.tvKey.setText(queryItem.getKey());
        holder.tvValue.setText(queryItem.getValue());
        // Both branches set a typeface because row views are recycled: a row last bound as bold
        // must be set back to normal. Typeface.create with NORMAL keeps the current family but
        // drops the bold style.
        if (queryItem.isBoldText()) {
            holder.tvKey.setTypeface(holder.tvKey.getTypeface(), Typeface.BOLD);
            holder.tvValue.setTypeface(holder.tvValue.getTypeface(), Typeface.BOLD);
        } else {
            holder.tvKey.setTypeface(Typeface.create(holder.tvKey.getTypeface(), Typeface.NORMAL));
            holder.tvValue.setTypeface(Typeface.create(holder.tvValue.getTypeface(), Typeface.NORMAL));
        }
    }

    @Override
    public int getItemCount() {
        return mQueryItems.size();
    }

    /**
     * Looks up the key and value text views once, when the row is created, so binding does not
     * search the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvKey;
        TextView tvValue;

        public ViewHolder(View itemView) {
            super(itemView);
            tvKey = (TextView) itemView.findViewById(R.id.tv_key);
            tvValue = (TextView) itemView.findViewById(R.id.tv_value);
        }

    }

}
