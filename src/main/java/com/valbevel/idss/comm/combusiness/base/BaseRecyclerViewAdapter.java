package com.valbevel.idss.comm.combusiness.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * 说明：RecyclerView 适配器基类，持有数据列表和条目点击监听；子类负责创建和绑定 ViewHolder
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;

    protected OnItemClickListener mItemClickListener;

    private List<T> mList;

    public BaseRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    /**
     * 替换数据并刷新列表
     */
    public void setData(List<T> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * null until setData is called.
     */
    public List<T> getList() {
        return mList;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
