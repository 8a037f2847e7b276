/*
 * Binds order rows showing the name, order id, photo, total price and a paid or unpaid status, all
 * read from the held list at bind time. The status code also decides whether the pay and cancel
 * buttons show. Each row wires three listeners, one for the whole row, one for the pay button and
 * one for the cancel button. Each passes the row position to its own optional callback. Callers
 * set those callbacks through their setters and may do so after rows are shown, since each
 * callback is checked when tapped.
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
import com.brirono.idphoto.bean.PreservationOrderBean;
import com.brirono.idphoto.utils.PublicUtils;

import java.util.List;

/**
 *  订单
 *
 * Order list row; each row has three separate callbacks: open, pay and cancel.
 */

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {

    private static final String TAG = OrderAdapter.class.getSimpleName();
    private Context context;
    private List<PreservationOrderBean> list;

    public OrderAdapter(Context context, List<PreservationOrderBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Only swaps the reference. The caller must notify the adapter before the order rows change.
     */
    public void setList(List<PreservationOrderBean> list) {
        this.list = list;
    }

    @Override
    public OrderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.order_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderAdapter.ViewHolder holder, final int position) {

        String names = list.get(position).getNames();
        String orderid = list.get(position).getOrderid();
        String pic_name = list.get(position).getPic_name();
        String zongjia = list.get(position).getZongjia();
        String state = list.get(position).getState();
        if (!PublicUtils.isEmpty(names)) {//名称
            holder.tv_name.setText(names);
        }
        holder.tv_dingdan.setText("订单编号："+orderid);//订单编号
        // Glide loads pic_name directly as the image source for the order photo.
        Glide.with(context)
                .load(pic_name)
                .into(holder.iv_photo);//照片
        // Example: a zongjia of "19.9" shows as "¥19.9". The string is shown without any number
        // formatting.
        holder.tv_zongjia.setText("¥"+zongjia);//总价
        if (!PublicUtils.isEmpty(state)) {
            // State "0" means unpaid: the label reads 待支付 and both the pay and cancel buttons
            // appear. Any other non-empty code is treated as paid, which hides both buttons.
            if (state.equals("0")) {
                holder.tv_zhifu.setText("待支付");
                holder.tv_pay.setVisibility(View.VISIBLE);
                holder.tv_cancel.setVisibility(View.VISIBLE);
            }else {
                holder.tv_zhifu.setText("已支付");
                holder.tv_pay.setVisibility(View.GONE);
                holder.tv_cancel.setVisibility(View.GONE);
            }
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
        /**
         * 支付接口回调
         */
        holder.tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onitempay!=null) {
                    onitempay.itemclickpay(position);
                }
            }
        });
        /**
         * 取消订单接口回调
         */
        holder.tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onitemcancel!=null) {
                    onitemcancel.itemclickcancel(position);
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
        private TextView tv_zhifu;
        private ImageView iv_photo;
        private TextView tv_dingdan;
        private TextView tv_zongjia;
        private TextView tv_pay,tv_cancel;

        public ViewHolder(View view) {
            super(view);

            rl_item = view.findViewById(R.id.rl_item);
            iv_photo = view.findViewById(R.id.iv_photo);
            tv_zhifu = view.findViewById(R.id.tv_zhifu);
            tv_name = view.findViewById(R.id.tv_name);
            tv_dingdan = view.findViewById(R.id.tv_dingdan);
            tv_zongjia = view.findViewById(R.id.tv_zongjia);
            tv_pay = view.findViewById(R.id.tv_pay);
            tv_cancel = view.findViewById(R.id.tv_cancel);
        }
    }

    /**
     * 接口回调
     */
    public interface Onitem {
        void itemclick (int position);
    }
    /**
     * Public callback fields. Each click handler checks only its own field for null, so any of the
     * three callbacks may be left unset.
     */
    public Onitem onitem;
    public void setOnitem (Onitem onitem) {
        this.onitem=onitem;
    }
    /**
     * 支付接口回调
     */
    public interface Onitempay {
        void itemclickpay (int position);
    }
    public Onitempay onitempay;
    public void setOnitempay (Onitempay onitempay) {
        this.onitempay=onitempay;
    }
    /**
     * 取消订单接口回调
     */
    public interface Onitemcancel {
        void itemclickcancel (int position);
    }
    public Onitemcancel onitemcancel;
    public void setOnitemcancel (Onitemcancel onitemcancel) {
        this.onitemcancel=onitemcancel;
    }

}
