/*
 * Filters the full list of photo formats by name. onCreate decodes the list from the "listall"
 * JSON extra and shows it through an IDPhotoSortAdapter, and a TextWatcher runs filter again after
 * each edit. Tapping an item wraps that one format in a JSON list, opens DescriptionActivity with
 * it and closes the search.
 */
package com.brirono.idphoto.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索规格：按名称筛选全部证件照规格
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;

    private IDPhotoSortAdapter adapter;

    /**
     * list_all holds every format and is not changed after onCreate. list is the current filtered
     * view: each filter call replaces it with a new ArrayList and passes it to the adapter through
     * setList, so item taps read positions from the same list the adapter shows.
     */
    private List<FormatsBean> list_all = new ArrayList<>(), list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        mContext = this;

        Intent intent = getIntent();
        String listall = intent.getStringExtra("listall");
        // With a missing or empty extra, list_all stays the empty list and the screen shows
        // nothing.
        if (!PublicUtils.isEmpty(listall)) {
            list_all = new Gson().fromJson(listall, new TypeToken<List<FormatsBean>>() {
            }.getType());
        }

        findViewById(R.id.rl_back).setOnClickListener(this);
        TextView tv_titile_name = findViewById(R.id.tv_titile_name);
        tv_titile_name.setText(intent.getStringExtra("title_name"));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new IDPhotoSortAdapter(mContext, list);
        recyclerView.setAdapter(adapter);
        // An empty key matches every entry with a name, because contains("") is true, so the
        // screen opens with the full list minus entries whose name is null.
        filter("");

        EditText et_search = findViewById(R.id.et_search);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming lets a key typed with surrounding spaces filter like the bare key;
                // clearing the box shows the full list again.
                filter(s.toString().trim());
            }
        });

        adapter.setOnitem(new IDPhotoSortAdapter.Onitem() {
            @Override
            public void itemclick(int position) {
                // DescriptionActivity takes its format as a JSON list under "str_selected", so the
                // single choice is wrapped in a one-element list.
                List<FormatsBean> list_selected = new ArrayList<>();
                list_selected.add(list.get(position));

                Intent intent1 = new Intent(mContext, DescriptionActivity.class);
                intent1.putExtra("str_selected", new Gson().toJson(list_selected));
                startActivity(intent1);
                // The search closes, so going back from the description returns to the screen that
                // opened the search.
                finish();
            }
        });
    }

    // 名称包含关键字的规格
    private void filter(String key) {
        // Case-sensitive substring match: the key "inch" keeps both "1 inch" and "2 inch" but not
        // "1 Inch".
        list = new ArrayList<>();
        for (FormatsBean bean : list_all) {
            if (bean.getName() != null && bean.getName().contains(key)) {
                list.add(bean);
            }
        }
        adapter.setList(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_back) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
