/*
 * Lists order ids only, one text row per order taken from the held list, and reports a tap on a
 * row to a single listener as its position. It uses the same order bean as the full order list,
 * but reads only the id from it.
 */
package com.brirono.idphoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirono.idphoto.R;
import com.brirono.idphoto.bean.PreservationOrderBean;
import com.brirono.idphoto.utils.PublicUtils;

import java.util.List;

/**
 *  订单编号
 *
 * Lists only the order ids of orders, reusing the same order bean as the order list.
 */

public class OrderNumberAdapter extends RecyclerView.Adapter<OrderNumberAdapter.ViewHolder> {

    private static final String TAG = OrderNumberAdapter.class.getSimpleName();
    private Context context;
    private List<PreservationOrderBean> list;

    public OrderNumberAdapter(Context context, List<PreservationOrderBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Only swaps the reference. The caller must notify the adapter for the ids to redraw.
     */
    public void setList(List<PreservationOrderBean> list) {
        this.list = list;
    }

    @Override
    public OrderNumberAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.order_number_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderNumberAdapter.ViewHolder holder, final int position) {

        String orderid = list.get(position).getOrderid();
        // An empty id leaves the row's text unchanged, and no placeholder text is written.
        if (!PublicUtils.isEmpty(orderid)) {//订单编号
            holder.tv_name.setText(orderid);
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
        private TextView tv_name;

        public ViewHolder(View view) {
            super(view);

            rl_item = view.findViewById(R.id.rl_item);
            tv_name = view.findViewById(R.id.tv_name);
        }
    }

    /**
     * 接口回调
     */
    public interface Onitem {
        void itemclick (int position);
    }
    /**
     * Public and may be null. It is read when each tap happens, so it can be replaced at any time.
     */
    public Onitem onitem;
    public void setOnitem (Onitem onitem) {
        this.onitem=onitem;
    }

}
