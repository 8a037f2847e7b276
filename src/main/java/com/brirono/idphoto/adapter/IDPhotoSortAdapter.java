/*
 * Fills one card per photo format with a title, a "width × height mm" size line, a file-size line
 * and a colour line, then reports taps by position. The file-size and colour lines each have a
 * companion view that is shown or hidden together with the text, so a missing value removes both.
 * Data comes from the held list at bind time, and the single listener is looked up only when a
 * card is tapped.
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
import com.brirono.idphoto.bean.FormatsBean;
import com.brirono.idphoto.utils.PublicUtils;

import java.util.List;

/**
 * 证件照分类列表适配器
 *
 * Lists photo formats with their name, size in mm, file size range in KB and allowed
 * background colours.
 */
public class IDPhotoSortAdapter extends RecyclerView.Adapter<IDPhotoSortAdapter.ViewHolder> {

    private static final String TAG = IDPhotoSortAdapter.class.getSimpleName();
    private Context context;
    private List<FormatsBean> list;
    public IDPhotoSortAdapter(Context context, List<FormatsBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Only swaps the reference. The caller must notify the adapter afterwards for the list to
     * redraw.
     */
    public void setList(List<FormatsBean> list) {
        this.list = list;
    }

    @Override
    public IDPhotoSortAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.idphoto_sort_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IDPhotoSortAdapter.ViewHolder holder, final int position) {

        String name = list.get(position).getName();//名称
        String width = list.get(position).getWidth();//宽
        String height = list.get(position).getHeight();//高
        String min_size = list.get(position).getMin_size();//最小文件大小(KB)
        String max_size = list.get(position).getMax_size();//最大文件大小(KB)
        List<String> color = list.get(position).getColor();//颜色
        // The title and dimensions are set only when present. Missing values leave those text
        // views as they were.
        if (!PublicUtils.isEmpty(name)) {//标题
            holder.tv_name.setText(name);
        }
        if (!PublicUtils.isEmpty(width)&&!PublicUtils.isEmpty(height)) {//尺寸
            // Example: width 25 and height 35 give "25 × 35 mm". Both parts must be non-empty.
            holder.tv_chicun.setText(width+" × "+height+" mm");
        }
        if (!PublicUtils.isEmpty(min_size)&&!PublicUtils.isEmpty(max_size)) {
            holder.tv_daxiao.setVisibility(View.VISIBLE);
            holder.view_daxiao.setVisibility(View.VISIBLE);
            // Example: min 10, max 20 gives "10 ~ 20 KB".
            holder.tv_daxiao.setText(min_size + " ~ " +max_size+ " KB");
        }else if (PublicUtils.isEmpty(min_size)&&!PublicUtils.isEmpty(max_size)) {
            holder.tv_daxiao.setVisibility(View.VISIBLE);
            holder.view_daxiao.setVisibility(View.VISIBLE);
            holder.tv_daxiao.setText(max_size + " KB以下");
        }else if (!PublicUtils.isEmpty(min_size)&&PublicUtils.isEmpty(max_size)) {
            holder.tv_daxiao.setVisibility(View.VISIBLE);
            holder.view_daxiao.setVisibility(View.VISIBLE);
            holder.tv_daxiao.setText(min_size + " KB以上");
        }else {
            holder.tv_daxiao.setVisibility(View.GONE);
            holder.view_daxiao.setVisibility(View.GONE);
        }
        if (color!=null&&color.size()>0) {//颜色
            holder.tv_yanse.setVisibility(View.VISIBLE);
            holder.view_yanse.setVisibility(View.VISIBLE);
            // For the usual list types, the string form is bracketed and comma separated. So
            // ["white", "blue"] becomes "[white, blue]", and the substring drops the first and
            // last characters, leaving "white, blue".
            String c_String = color.toString();
            String c = c_String.substring(1, c_String.length() - 1);//截取集合[ ]
            holder.tv_yanse.setText(c);
        }else {
            // A null or empty colour list hides the colour text together with its companion view.
            holder.tv_yanse.setVisibility(View.GONE);
            holder.view_yanse.setVisibility(View.GONE);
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
        private TextView tv_chicun;
        private TextView tv_daxiao;
        private TextView tv_yanse;
        private View view_daxiao,view_yanse;

        public ViewHolder(View view) {
            super(view);

            rl_item = view.findViewById(R.id.rl_item);
            tv_name = view.findViewById(R.id.tv_name);
            tv_chicun = view.findViewById(R.id.tv_chicun);
            tv_daxiao = view.findViewById(R.id.tv_daxiao);
            tv_yanse = view.findViewById(R.id.tv_yanse);
            view_daxiao = view.findViewById(R.id.view_daxiao);
            view_yanse = view.findViewById(R.id.view_yanse);
        }
    }

    /**
     * 接口回调
     */
    public interface Onitem {
        void itemclick (int position);
    }
    /**
     * Public and may be null. Tap handling is skipped while it is unset.
     */
    public Onitem onitem;
    public void setOnitem (Onitem onitem) {
        this.onitem=onitem;
    }

}
