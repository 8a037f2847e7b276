/*
 * Binds each outfit entry's description and image address into a grid cell, and passes taps back
 * to one listener as the adapter position. The list is held by reference and read at bind time.
 * The listener field is checked when a cell is tapped, so it may be set after the rows are shown.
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

import com.bumptech.glide.Glide;
import com.brirono.idphoto.R;
import com.brirono.idphoto.bean.HuanzhuangBean;
import com.brirono.idphoto.utils.PublicUtils;

import java.util.List;

/**
 * 换装适配器
 *
 * Grid of outfit options, each with a description and a remote image; taps are reported by
 * position.
 */
public class HuanzhuangAdapter extends RecyclerView.Adapter<HuanzhuangAdapter.ViewHolder> {

    private static final String TAG = HuanzhuangAdapter.class.getSimpleName();
    private Context context;
    private List<HuanzhuangBean> list;
    public HuanzhuangAdapter(Context context, List<HuanzhuangBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Only swaps the reference. The caller must notify the adapter before the grid shows the new
     * items.
     */
    public void setList(List<HuanzhuangBean> list) {
        this.list = list;
    }

    @Override
    public HuanzhuangAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.huanzhuang_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HuanzhuangAdapter.ViewHolder holder, final int position) {

        String describe = list.get(position).getDescribe();
        String url = list.get(position).getUrl();
        // Empty text or URL clears the recycled view, so no content from another row stays.
        if (!PublicUtils.isEmpty(describe)) {//描述
            holder.tv_describe.setText(describe);
        } else {
            holder.tv_describe.setText("");
        }
        if (!PublicUtils.isEmpty(url)) {//图片
            // Glide loads the address into this cell's image view. On the else branch, clear
            // cancels any pending load into this recycled view and resets it.
            Glide.with(context)
                    .load(url)
                    .into(holder.iv_pic);
        } else {
            Glide.with(context).clear(holder.iv_pic);
        }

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
        private TextView tv_describe;
        private ImageView iv_pic;

        public ViewHolder(View view) {
            super(view);

            rl_item = view.findViewById(R.id.rl_item);
            tv_describe = view.findViewById(R.id.tv_describe);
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
     * Public and may be null. It is the only receiver of item taps.
     */
    public Onitem onitem;
    public void setOnitem (Onitem onitem) {
        this.onitem=onitem;
    }

}
