/*
 * Lists ID-photo formats that arrive as a JSON string in the launching intent. When one is tapped,
 * it opens DescriptionActivity with that single format and closes this list. The adapter starts on
 * an empty list and is switched to the parsed list only when parsing yields items. The item click
 * handler reads the same list field by position.
 */
package com.brirono.idphoto.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirono.idphoto.R;
import com.brirono.idphoto.adapter.IDPhotoSortAdapter;
import com.brirono.idphoto.base.BaseActivity;
import com.brirono.idphoto.bean.FormatsBean;
import com.brirono.idphoto.utils.PublicUtils;

import java.util.ArrayList;
import java.util.List;

public class IDPhotoSortActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = IDPhotoSortActivity.class.getSimpleName();

    private Context mContext;

    private IDPhotoSortAdapter adapter;

    /**
     * Only list_selected is created here. list is assigned in initView, first to an empty list for
     * the adapter and then to the Gson result.
     */
    private List<FormatsBean> list, list_selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idphoto_sort);

        mContext = this;

        initView();
    }

    private void initView() {

        Intent intent = getIntent();
        String title_name = intent.getStringExtra("title_name");
        String idphoto_sort = intent.getStringExtra("idphoto_sort");

        RelativeLayout rl_back = findViewById(R.id.rl_back);
        TextView tv_titile_name = findViewById(R.id.tv_titile_name);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        rl_back.setOnClickListener(this);
        tv_titile_name.setText(title_name);

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter gets an empty list first, so the RecyclerView has something to bind when no
        // JSON was passed.
        list = new ArrayList<>();
        adapter = new IDPhotoSortAdapter(mContext, list);
        recyclerView.setAdapter(adapter);

        if (!PublicUtils.isEmpty(idphoto_sort)) {
            Gson gson = new Gson();
            // Gson builds a new list from the JSON array, which replaces the reference the adapter
            // was given, so setList below is needed for the adapter to see it.
            list = gson.fromJson(idphoto_sort, new TypeToken<List<FormatsBean>>() {
            }.getType());
            Log.i(TAG, "list------- " + list.size());

            if (list != null && list.size() > 0) {
                adapter.setList(list);
                adapter.notifyDataSetChanged();
            }
        }

        adapter.setOnitem(new IDPhotoSortAdapter.Onitem() {
            @Override
            public void itemclick(int position) {

                String name = list.get(position).getName();
                Log.i(TAG, "--------条目点击事件------------- " + name);

                // Cleared so the selection holds exactly one format. It is still sent as a JSON
                // array, so tapping position 2 sends a one-element array containing list[2].
                if (list_selected != null && list_selected.size() > 0) {
                    list_selected.clear();
                }

                list_selected.add(list.get(position));

                Gson gson = new Gson();
                String str_selected = gson.toJson(list_selected);

                Intent intent1 = new Intent(mContext, DescriptionActivity.class);
                intent1.putExtra("str_selected", str_selected);
                startActivity(intent1);
                // Finishing here means backing out of DescriptionActivity skips this list.
                finish();
            }
        });
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.rl_back:
                finish();
                break;

            default:
                break;
        }

    }

}
