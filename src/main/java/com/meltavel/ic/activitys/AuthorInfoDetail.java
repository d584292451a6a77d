/*
 * Shows one authorized person passed in as a JSON string in the "result" intent extra. Name,
 * relationship and phone fill three text views, and the "authorizationList" array feeds a list
 * with one text row per element. loadDetail must run before initListView, because the adapter
 * reads authList.
 */
package com.meltavel.ic.activitys;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltavel.ic.R;
import com.meltavel.ic.app.BaseActivity;

public class AuthorInfoDetail extends BaseActivity {
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.tvname)
    private TextView tvname;
    @ViewInject(R.id.tvguanxi)
    private TextView tvguanxi;
    @ViewInject(R.id.tvphone)
    private TextView tvphone;

    private String userName;
    private String phoneNumber;
    private String relationship;
    private TextView titleTextView;
    private Context context;
    private JSONArray authList;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorinfodetail);

        ViewUtils.inject(this);
        rl_back.setOnClickListener(this);
        // Sets context and authList, which the adapter's getView and getCount use.
        loadDetail();
        initListView();
    }

    private void loadDetail() {
        context = this;
        // Expects a JSON object with keys userName, phoneNumber, relationship and
        // authorizationList.
        String result = getIntent().getStringExtra("result");
        LogUtils.i("result:--" + result);
        JSONObject jsonObject = JSON.parseObject(result);
        userName = jsonObject.getString("userName");
        tvname.setText(userName);
        phoneNumber = jsonObject.getString("phoneNumber");
        tvphone.setText(phoneNumber);
        relationship = jsonObject.getString("relationship");
        tvguanxi.setText(relationship);
        LogUtils.i(relationship + "guanxi");

        // The list's row count is this array's size.
        authList = jsonObject.getJSONArray("authorizationList");
        titleTextView = (TextView) findViewById(R.id.rl_title).findViewById(R.id.title);
        titleTextView.setText("授权人信息");
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.lv_sqrxq);
        listView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder = null;
                // A recycled row keeps its holder in its tag, so findViewById runs only when a row
                // is first inflated.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_auth_list_detail, parent, false);
                    holder.nameTextView = (TextView) convertView.findViewById(R.id.sq_list_name_detail);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                for (int i = 0; i < authList.size(); i++) {
                    // Each row shows the array element at its own position as a string; for
                    // example, ["A","B"] gives two rows, "A" then "B".
                    String authorization = authList.getString(position);
                    holder.nameTextView.setText(authorization);
                }
                return convertView;
            }

            @Override
            public long getItemId(int arg0) {
                // No ids or item objects are exposed; rows are drawn straight from authList in
                // getView.
                return 0;
            }

            @Override
            public Object getItem(int arg0) {
                return null;
            }

            @Override
            public int getCount() {
                return authList.size();
            }
        });
    }

    //点击事件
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

    /**
     * Holds the one TextView of an item_auth_list_detail row so it can be reused.
     */
    public class ViewHolder {
        public TextView nameTextView;
    }
}
