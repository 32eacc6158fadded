/*
 * Lists the signed-in user's files. initView sets up the RecyclerView with a FileAdapter built
 * over mList, and initData requests the file list for the stored USER_ID. On status 1000, the rows
 * in data.dataList are appended to mList and the adapter is told to redraw. Any other status shows
 * the server's message as a toast. Requests carry this activity as their tag, so onDestroy can
 * cancel any that are still running.
 */
package com.torlavia.newpartybuild.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.torlavia.newpartybuild.R;
import com.torlavia.newpartybuild.adapter.FileAdapter;
import com.torlavia.newpartybuild.base.BaseActivity;
import com.torlavia.newpartybuild.bean.FileData;
import com.torlavia.newpartybuild.net.NetUrl;
import com.torlavia.newpartybuild.net.callback.StringDialogCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's files from the server, one row each.
 */
public class FileListActivity extends BaseActivity {

    /**
     * Handed to FileAdapter at construction and afterwards only appended to in place. Each change
     * is followed by notifyDataSetChanged.
     */
    private List<FileData> mList = new ArrayList<>();
    private FileAdapter mAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_file_list;
    }

    @Override
    protected void initView() {
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new FileAdapter(R.layout.item_file, mList, this);
        rv.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        OkGo.<String>get(NetUrl.FILE_LIST)
                .tag(this)
                .params("userId", SPUtils.getInstance().getString("USER_ID"))
                .execute(new StringDialogCallback(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject object = JSONObject.parseObject(response.body());
                        if (1000 == object.getIntValue("status")) {
                            // addAll appends, so a second successful response would add its rows
                            // after the first. initData runs once per onCreate.
                            mList.addAll(JSON.parseArray(object.getJSONObject("data").getString("dataList"), FileData.class));
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showShort(object.getString("message"));
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request still tagged with this activity, such as the file-list call above.
        OkGo.getInstance().cancelTag(this);
    }
}
