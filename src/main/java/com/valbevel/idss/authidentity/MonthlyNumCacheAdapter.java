/*
 * Lists cached monthly account numbers in a RecyclerView, with one item_monthly_num row for each
 * MonthlyNumCacheDto in the base adapter's list. Each row shows the number passed through
 * StringUtils.hyposensitize with 3 and 3, plus the client name. A tap on a row goes to the base
 * class's mItemClickListener with that row's position.
 */
package com.valbevel.idss.authidentity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbevel.idss.comm.businesssupport.realm.MonthlyNumCacheDto;
import com.valbevel.idss.comm.combusiness.base.BaseRecyclerViewAdapter;
import com.valbevel.idss.comm.combusiness.tools.StringUtils;

/**
 * 月结账号历史
 */
public class MonthlyNumCacheAdapter extends BaseRecyclerViewAdapter<MonthlyNumCacheDto> {

    
    MonthlyNumCacheAdapter(Context context) {
        super(context);
    }

    @Override
    public MonthltyNumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_monthly_num,parent,false);
        return new MonthltyNumViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder builds every holder this adapter binds.
        MonthltyNumViewHolder mholder = (MonthltyNumViewHolder) holder;
        MonthlyNumCacheDto dto = getList().get(position);
        mholder.tvMonthlyNum.setText(StringUtils.hyposensitize(dto.getMonthlyNo(),3,3));
        mholder.tvClientName.setText(dto.getClientName());
        // The listener captures the position from bind time, so it reports that position until the
        // row is bound again.
        mholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onItemClick(v,position);
            }
        });
    }


    @Override
    public int getItemCount() {
    	// A null list counts as zero rows instead of failing.
    	return getList()!=null?getList().size():0;
    }
    
    /**
     * Holds the two text views so that binding does not look them up again for each row.
     */
    static class MonthltyNumViewHolder extends RecyclerView.ViewHolder{
        public TextView tvMonthlyNum;
        public TextView tvClientName;
        

        MonthltyNumViewHolder(View itemView) {
            super(itemView);
            tvMonthlyNum = (TextView)itemView.findViewById(R.id.tv_monthly_num);
            tvClientName = (TextView)itemView.findViewById(R.id.tv_client_name);
        }
    }

}
