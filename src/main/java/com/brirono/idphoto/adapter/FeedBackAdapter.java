/*
 * Renders a feedback chat: every item inflates one row layout holding both a left and a right
 * bubble, and the item's type code decides which bubble shows. Type "1" fills the left bubble.
 * Type "0" fills the right bubble and, if a head address was given through setHead, loads it as a
 * round picture. The list and head address are read at bind time, so setHead must be called before
 * rows bind for it to affect them.
 */
package com.brirono.idphoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brirono.idphoto.R;
import com.brirono.idphoto.bean.FeedBackBean;
import com.brirono.idphoto.utils.PublicUtils;

import java.util.List;

public class FeedBackAdapter extends RecyclerView.Adapter<FeedBackAdapter.ViewHolder> {

    private Context context;
    private List<FeedBackBean.ResultBean> list;
    private String uhead;

    public FeedBackAdapter(Context context, List<FeedBackBean.ResultBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Only swaps the reference. Nothing here notifies the RecyclerView, so rows change only after
     * the caller does so.
     */
    public void setList(List<FeedBackBean.ResultBean> list) {
        this.list = list;
    }

    public void setHead(String uhead) {
        this.uhead = uhead;
    }

    @Override
    public FeedBackAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_feedback, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FeedBackAdapter.ViewHolder holder, final int position) {
        // Type "1" is the service side. Its row shows the left bubble and hides the right one,
        // since a recycled row may have had either one visible.
        if (list.get(position).getType().equals("1")) {//客服到用户
            holder.leftLayout.setVisibility(View.VISIBLE);
            holder.rightLayout.setVisibility(View.GONE);
            holder.leftMsg.setText(list.get(position).getContent());
        } else if (list.get(position).getType().equals("0")) {//用户到客服
            holder.rightLayout.setVisibility(View.VISIBLE);
            holder.leftLayout.setVisibility(View.GONE);
            holder.rightMsg.setText(list.get(position).getContent());
            holder.rightMsg.setTextColor(context.getResources().getColor(R.color.tab_333333));
            // With no head address set, no image request is made for this row.
            if (!PublicUtils.isEmpty(uhead)) {
                // The placeholder and error image are both the default head picture. circleCrop
                // rounds the image, and skipMemoryCache keeps it out of Glide's memory cache, so
                // each bind fetches it again.
                RequestOptions options = new RequestOptions()
                        .error(R.mipmap.mine_head)
                        .placeholder(R.mipmap.mine_head)
                        .override(holder.customerHead.getWidth(), holder.customerHead.getHeight())
                        .circleCrop()
                        .skipMemoryCache(true);
                Glide.with(context).load(uhead).apply(options).into(holder.customerHead);
            }
        }


    }

    @Override
    public int getItemCount() {
        // The row count is the held list's size, so the list must not be null once the adapter is
        // attached.
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout leftLayout;
        private TextView leftMsg;
        private TextView rightMsg;
        private RelativeLayout rightLayout;
        private ImageView customerHead;

        public ViewHolder(final View view) {
            super(view);
            leftLayout = view.findViewById(R.id.left_layout);
            leftMsg = view.findViewById(R.id.left_msg);
            rightLayout = view.findViewById(R.id.right_layout);
            rightMsg = view.findViewById(R.id.right_msg);
            customerHead = view.findViewById(R.id.iv_customer_head);
        }
    }



}
