/*
 * Shows search results for a list of file paths, turning each path into a BaseInfo and letting
 * taps add results to SortHomeFragment's shared selection. The layout is inflated at construction,
 * but results appear only when initView receives the paths, and each call replaces the previous
 * results. The first tap on a result switches the whole sort screen into selection mode; every tap
 * then toggles that item's flag and its select icon.
 */
package com.example.xender.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.adapter.SearchAdapter;
import com.example.xender.bean.AppInfo;
import com.example.xender.bean.BaseInfo;
import com.example.xender.exchange.utils.ExShareFileUtil;
import com.example.xender.fragment.SortHomeFragment;
import com.example.xender.utils.Mlog;

import java.util.ArrayList;

public class SearchView extends LinearLayout {

    private View mainView;
    private LayoutInflater inflater;
    private ListView list;
    private RelativeLayout buding_null_search;
    private Context context;
    private ArrayList<BaseInfo> infos = new ArrayList<BaseInfo>();
    private SearchAdapter adapter;

    public SearchView(Context context) {
        super(context);
        this.context = (Activity) context;
        init();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = (Activity) context;
        init();
    }

    /**
     * Unlike the other two constructors, this one keeps the context without casting it, so any
     * Context works here.
     */
    public SearchView(Context context, ArrayList<String> allPath) {
        super(context);
        this.context = context;
        init();
    }


    private void init() {
        inflater = LayoutInflater.from(context);
        mainView = inflater.inflate(MyApplication.resourceExchange.getlayout("buding_search_all"), this);
        list = (ListView) mainView.findViewById(MyApplication.resourceExchange.getid("buding_search_all_lv"));
        buding_null_search = (RelativeLayout) mainView.findViewById(MyApplication.resourceExchange.getid("buding_null_search"));
    }

    /**
     * infos is cleared and refilled in place, then wrapped in a new adapter with a fresh click
     * listener; an empty pathList shows the no-results placeholder.
     */
    public void initView(ArrayList<String> pathList) {
        infos.clear();
        for (String path : pathList) {
            BaseInfo baseInfo = getInfo(path);
            infos.add(baseInfo);
        }
        if (infos == null || infos.size() == 0)
            buding_null_search.setVisibility(View.VISIBLE);
        else
            buding_null_search.setVisibility(View.GONE);

        adapter = new SearchAdapter(context, infos);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first tap outside selection mode turns it on for every tab and redraws their
                // adapters, then goes on to select this item.
                if (!SortHomeFragment.isChooes) {
                    SortHomeFragment.isChooes = true;
                    SortHomeFragment.sortHomeFragment.notifyAllAdapter();
                }
                ImageView select = (ImageView) view.findViewById(MyApplication.resourceExchange.getid("buding_search_all_item_select"));
                BaseInfo info = adapter.getItem(position);
                info.setSelect(!info.isSelect);
                SortHomeFragment.getInstance().setSelectState(info);
                // The icon is flipped directly on the tapped row rather than through
                // notifyDataSetChanged, matching the toggle just made.
                select.setSelected(!select.isSelected());
            }
        });
    }

    public void cancelAllResource() {
        SortHomeFragment.isChooes=false;
        if (infos != null && infos.size() != 0) {
            for (BaseInfo info : infos) {
                    info.setSelect(false);
            }
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * For app files, returns the AppInfo from PhoneData whose full name equals the path, or an
     * empty BaseInfo with no path if none matches. For any other type, a new BaseInfo gets the
     * path and, as its name, the text after the last slash; /sdcard/Music/a.mp3 gives a.mp3, and a
     * path without a slash keeps its whole text because lastIndexOf returns -1.
     */
    private BaseInfo getInfo(String path) {
        String type = ExShareFileUtil.getFileTypePath(path);
        Mlog.e("type", "type:" + type + ";path:" + path);
        BaseInfo baseInfo = new BaseInfo();
        if (type.equals(ExShareFileUtil.app)) {
            ArrayList<AppInfo> list = MyApplication.getInstance().phoneData.getAppList();
            for (AppInfo appInfo : list) {
                if (appInfo.getFullName().equals(path)) {
                    Mlog.e("app", "" + path);
                    baseInfo = appInfo;
                    break;
                }
            }
            return baseInfo;
        } else {
            baseInfo.setPath(path);
            baseInfo.setFullName(path.substring(path.lastIndexOf("/") + 1));
        }
        return baseInfo;
    }
}
