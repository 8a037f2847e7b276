/*
 * Builds the hot-format cards from the held list. Each card shows a drawable chosen by the item's
 * resource id, the format name and a size line. A tap on the card reports its position to a single
 * listener. Values are written without empty checks, unlike the other format list.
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
import com.brirono.idphoto.bean.FormatsBean;

import java.util.List;

/**
 * 热门证件照适配器
 *
 * Hot format cards built from a local drawable resource, the format name and its size.
 */
public class IDPhotosHotAdapter extends RecyclerView.Adapter<IDPhotosHotAdapter.ViewHolder> {

    private static final String TAG = IDPhotosHotAdapter.class.getSimpleName();
    private Context context;
    private List<FormatsBean> list;
    public IDPhotosHotAdapter(Context context, List<FormatsBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Only swaps the reference. The caller must notify the adapter before the cards change.
     */
    public void setList(List<FormatsBean> list) {
        this.list = list;
    }

    @Override
    public IDPhotosHotAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.idphotos_hot_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IDPhotosHotAdapter.ViewHolder holder, final int position) {

        // getHeadpic returns a drawable resource id, so the picture is local and needs no image
        // loader.
        holder.iv_pic.setImageResource(list.get(position).getHeadpic());
        holder.tv_name.setText(list.get(position).getName());
        // Example: width 33 and height 48 give "33×48mm", with no spaces around the sign.
        holder.tv_chicun.setText(list.get(position).getWidth()+"×"+list.get(position).getHeight()+"mm");

        /**
         * 点击item
         */
        holder.rl_hot.setOnClickListener(new View.OnClickListener() {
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

        private RelativeLayout rl_hot;
        private ImageView iv_pic;
        private TextView tv_name;
        private TextView tv_chicun;

        public ViewHolder(View view) {
            super(view);

            rl_hot = view.findViewById(R.id.rl_hot);
            iv_pic = view.findViewById(R.id.iv_pic);
            tv_name = view.findViewById(R.id.tv_name);
            tv_chicun = view.findViewById(R.id.tv_chicun);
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
