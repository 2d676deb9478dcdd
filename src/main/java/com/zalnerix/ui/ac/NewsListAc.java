/*
 * Shows a paged, pull-to-refresh list of news items fetched as JSON, using a
 * RefreshRecyclerViewDelegate subclass defined inline. The delegate's init sets 10 items per page
 * and type 2, and wires row taps. loadAction supplies the request URL and loadedData turns each
 * response into NewsModel rows. ListAdapter binds those rows. Tapping a row starts NewsDetailAc
 * with the item's id, title and image. The delegate must be fully built before startLoad is called
 * at the end of initViews.
 */
package com.zalnerix.ui.ac;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnerix.R;
import com.zalnerix.base.BaseAc;
import com.zalnerix.base.listview.BaseRecyclerAdapter;
import com.zalnerix.base.listview.RefreshRecyclerViewDelegate;
import com.zalnerix.model.NewsModel;
import com.zalnerix.util.DataCollection;
import com.zalnerix.util.Strings;
import com.zalnerix.util.net.Action;
import com.zalnerix.util.ui.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListAc extends BaseAc
{
    /**
     * Assigned in initViews; the top-bar listener and the adapter callbacks read it only after
     * that assignment.
     */
    private RefreshRecyclerViewDelegate<NewsModel> refreshListViewDelegate;

    @Override
    public void onBackPressed()
    {
        DataCollection.log(17, "Close");
        super.onBackPressed();
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        setContentView(R.layout.page_refresh_recycler_list);
        setTopBar("地产资讯");
        // Tapping the title bar jumps the list back to the first row; the field is read at click
        // time, by which point it has been assigned below.
        setTopBarClick(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                refreshListViewDelegate.listView.scrollToPosition(0);
            }
        });

        DataCollection.log(17, "Open");
        MobclickAgent.onEvent(this, "NewsScreen", "新闻咨询页");

        refreshListViewDelegate = new RefreshRecyclerViewDelegate<NewsModel>(this, new ListAdapter(this))
        {
            @Override
            protected void init()
            {
                // The base init runs first, so adapter is available before the page size, type and
                // click listener are set on top of it.
                super.init();
                setPerPage(10);
                setType(2);

                adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(View view, int pos)
                    {
                        // Passes the item's id, title and image to the detail screen. The image
                        // may be null, in which case NewsDetailAc uses its placeholder for
                        // sharing.
                        NewsModel data = adapter.getItem(pos);
                        Intent intent = new Intent(NewsListAc.this, NewsDetailAc.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt(NewsDetailAc.INTENT_ID, data.id);
                        bundle.putString(NewsDetailAc.INTENT_SHARE_TITLE, data.title);
                        bundle.putString(NewsDetailAc.INTENT_SHARE_IMAGE, data.image);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }

            @Override
            protected Map<String, Object> loadAction(Action action, int page, boolean more)
            {
                // The URL is the same for every page; the delegate adds page and per_page to it.
                action.url = "http://info.news-portal.example/api/json/news/list.php?json_key=xxx&appview=realty_news";
                // Only the action's URL is set; no parameter map is returned.
                return null;
            }

            @Override
            protected List<NewsModel> loadedData(JSONObject result, int type, Map<String, Object> params) throws JSONException
            {
                JSONArray array = Strings.getArray(result, "items");
                // One NewsModel is added per element of the "items" array, in array order. A
                // response with three items yields a three-element list.
                List<NewsModel> list = new LinkedList<>();

                for (int i = 0; i < array.length(); i++)
                {
                    NewsModel dto = new NewsModel();
                    dto.parseJson(Strings.getJson(array, i));
                    list.add(dto);
                }

                return list;
            }
        };
        // Loading starts only here, after the anonymous delegate and its adapter listener are in
        // place.
        refreshListViewDelegate.startLoad();
    }

    /**
     * Binds NewsModel items to item_news rows: title text, relative time and a thumbnail.
     */
    private class ListAdapter extends BaseRecyclerAdapter<NewsModel, ListAdapter.VH>
    {
        public ListAdapter(Context context)
        {
            super(context);
        }

        @Override
        public VH onCreateViewHolder(int viewType, ViewGroup parent)
        {
            // Passing false for attachToRoot leaves attaching the row to the RecyclerView.
            View view = inflater.inflate(R.layout.item_news, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(int position, VH holder)
        {
            NewsModel data = getItem(position);
            holder.tvContent.setText(data.title);
            // The dateline is shown as a time interval relative to now, not as an absolute date.
            holder.tvTime.setText(Strings.textTimeIntervalNow(data.dateline));
            // Loads the item's image into the thumbnail, with the no-image drawable given as the
            // fallback resource.
            UIUtils.image(holder.ivThumb, data.image, R.drawable.assets_img_newsitemnoimg);
        }

        /**
         * Looks up the three row views once per holder so binding does not search the view tree
         * again.
         */
        private class VH extends ViewHolder
        {
            private TextView tvContent;
            private TextView tvTime;
            private ImageView ivThumb;

            public VH(View itemView)
            {
                super(itemView);
                tvContent = (TextView) itemView.findViewById(R.id.tvContent);
                tvTime = (TextView) itemView.findViewById(R.id.tvTime);
                ivThumb = (ImageView) itemView.findViewById(R.id.ivThumb);
            }
        }
    }
}
