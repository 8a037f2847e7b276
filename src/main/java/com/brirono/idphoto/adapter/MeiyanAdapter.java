/*
 * Shows each beauty option as a name with a local image whose resource id comes from the item.
 * Taps go to a single listener as the row position. Items are read from the held list when each
 * row is bound, so the list and the listener can both change between binds.
 */
package com.brirono.idphoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirono.idphoto.R;
import com.brirono.idphoto.bean.MeiyanBean;
import com.brirono.idphoto.utils.PublicUtils;

import java.util.List;

/**
 * 美颜适配器
 *
 * Beauty-filter options shown as a local image resource with a name.
 */
public class MeiyanAdapter extends RecyclerView.Adapter<MeiyanAdapter.ViewHolder> {

    private static final String TAG = MeiyanAdapter.class.getSimpleName();
    private Context context;
    private List<MeiyanBean> list;
    public MeiyanAdapter(Context context, List<MeiyanBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Only swaps the reference. The caller must notify the adapter for the rows to update.
     */
    public void setList(List<MeiyanBean> list) {
        this.list = list;
    }

    @Override
    public MeiyanAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.meiyan_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MeiyanAdapter.ViewHolder holder, final int position) {

        String name = list.get(position).getName();
        int pic = list.get(position).getPic();
        // An empty name leaves the text view as it was. The picture, by contrast, is always set
        // from the item's int resource id.
        if (!PublicUtils.isEmpty(name)) {//名称
            holder.tv_name.setText(name);
        }
        holder.iv_pic.setImageResource(pic);
        /**
         * 点击item
         */
        holder.rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onitem!=null) {
                    onitem.itemclick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * 自定义ViewHolder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rl_item;
        private TextView tv_name;
        private ImageView iv_pic;

        public ViewHolder(View view) {
            super(view);

            rl_item = view.findViewById(R.id.rl_item);
            tv_name = view.findViewById(R.id.tv_name);
            iv_pic = view.findViewById(R.id.iv_pic);
        }
    }

    /**
     * 接口回调
     */
    public interface Onitem {
        void itemclick (int position);
    }
    /**
     * Public and may be null. It is checked when each tap happens.
     */
    public Onitem onitem;
    public void setOnitem (Onitem onitem) {
        this.onitem=onitem;
    }

}
