/*
 * Loads the device's order records one page at a time into a list with load-more paging. initData
 * fetches the first page and the load-more listener fetches each next one, both through
 * loadRecords, which always asks for pageNum. Because pageNum moves only when a page arrives, a
 * failed load is retried with the same number.
 */
package mall;

import androidx.recyclerview.widget.RecyclerView;

import com.zh.pocket.base.adapter.listener.OnLoadMoreListener;
import com.zh.pocket.base.base.BaseFragment;
import com.zh.pocket.base.common.config.LEConfig;
import com.zh.pocket.base.http.impl.ApiFactory;
import com.zh.pocket.base.http.restful.YaCallback;
import com.zh.pocket.base.http.restful.YaResponse;
import com.zh.pocket.base.utils.SharedPreferencesHelper;
import com.zh.pocket.base.view.CustomToolbar;
import com.zh.pocket.mall.R;
import com.zh.pocket.mall.http.request.OrderRecordsBO;
import com.zh.pocket.mall.http.response.OrderRecordsVO;

/**
 * @desc 订单中心: the device's orders, newest first, one page of DEFAULT_PAGE_SIZE at a time
 */
public class OrderListFragment extends BaseFragment {

    public OrderRecordsAdapter adapter;

    /**
     * The page the next request asks for; it advances only when a page arrives.
     */
    public int pageNum = 1;

    @Override
    public int getLayoutRes() {
        return R.layout.le_mall_fragment_order_list;
    }

    @Override
    public void initView() {
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnClickLeftListener(new CustomToolbar.OnClickLeftListener() {
            @Override
            public void onClick() {
                finishFragment();
            }
        });
        // The layout manager comes from the layout XML.
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        adapter = new OrderRecordsAdapter();
        // Load-more requests reuse loadRecords, so they share pageNum with the first load.
        adapter.getLoadMoreModule().setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadRecords();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        loadRecords();
    }

    private void loadRecords() {
        OrderRecordsBO requestBO = new OrderRecordsBO();
        requestBO.setApp_id(LEConfig.sAppId);
        // Orders are asked for by the app id and by the id from getAndroidId, DEFAULT_PAGE_SIZE at
        // a time.
        requestBO.setIdentification_id(SharedPreferencesHelper.getAndroidId());
        requestBO.setPage_size(MallRepository.DEFAULT_PAGE_SIZE);
        requestBO.setPage_num(pageNum);
        ApiFactory.create(MallApi.class).getOrderRecords(requestBO).enqueue(new YaCallback<OrderRecordsVO>() {
            @Override
            public void onSuccess(YaResponse<OrderRecordsVO> response) {
                if (response.isSuccess() && response.getData() != null) {
                    // After page 1 arrives, the next request asks for page 2.
                    pageNum++;
                    adapter.addData(response.getData().getList());
                    //不足一页时结束加载更多
                    if (response.getData().getList().size() != MallRepository.DEFAULT_PAGE_SIZE) {
                        adapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        adapter.getLoadMoreModule().loadMoreComplete();
                    }
                } else {
                    // A failed answer or missing data goes the same way as a network failure: the
                    // load is marked failed and pageNum is left as it was.
                    onFailed(null);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                adapter.getLoadMoreModule().loadMoreFail();
            }
        });
    }
}
