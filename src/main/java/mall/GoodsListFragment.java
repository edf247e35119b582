/*
 * Lists the products of one category in a two-column staggered grid and loads further pages from
 * MallRepository as the user scrolls. Tapping a product opens GoodsDetailFragment in the same
 * container. newInstance stores the category id and name, and handleBundle reads them back.
 * pageNum holds the next page to request and goes up only after a page arrives.
 */
package mall;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zh.pocket.base.adapter.BaseAdapter;
import com.zh.pocket.base.adapter.listener.OnItemClickListener;
import com.zh.pocket.base.adapter.listener.OnLoadMoreListener;
import com.zh.pocket.base.base.BaseFragment;
import com.zh.pocket.base.http.Callback;
import com.zh.pocket.base.view.CustomToolbar;
import com.zh.pocket.mall.R;
import com.zh.pocket.mall.http.response.GoodsVO;

public class GoodsListFragment extends BaseFragment {

    /**
     * 0 means no category: bundle.getInt returns 0 for a missing key, and loadGoods then does
     * nothing.
     */
    public int categoryId;

    public static final String CATEGORY_ID = "category_id";

    public String categoryName = "";

    public static final String CATEGORY_NAME = "category_name";

    public MallRepository goodsRepository;

    public GoodsAdapter goodsAdapter;

    /**
     * The next page to request. It rises only on success, so a failed page is asked for again on
     * the next load-more.
     */
    public int pageNum = 1;


    public static GoodsListFragment newInstance(int categoryId, String categoryName) {
        GoodsListFragment fragment = new GoodsListFragment();
        Bundle args = new Bundle();
        //分类标识
        args.putInt(CATEGORY_ID, categoryId);
        //分类名称
        args.putString(CATEGORY_NAME, categoryName);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupGoodsList() {
        RecyclerView goodsRecyclerView = findViewById(R.id.rv_goods);
        goodsAdapter = new GoodsAdapter();
        goodsRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        //商品点击事件
        goodsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter<?, ?> adapter, View view, int position) {
                //显示商品详情页
                if (goodsAdapter.getData().size() > position) {
                    GoodsVO.ListBean data = goodsAdapter.getItem(position);
                    showFragment(((View) mRootView.getParent()).getId(), openGoodsDetail(data.getId(), data.getName()));
                }
            }
        });
        // Each load-more asks for page pageNum, which the previous success has already moved
        // forward.
        goodsAdapter.getLoadMoreModule().setLoadMoreListener(new OnLoadMoreListener() { @Override public void onLoadMore() { loadGoods(); } });

        goodsRecyclerView.setAdapter(goodsAdapter);
    }

    private GoodsDetailFragment openGoodsDetail(String goodsId, String goodsName) {
        return GoodsDetailFragment.newInstance(goodsId, goodsName);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.le_mall_fragment_goods_list;
    }

    @Override
    public void handleBundle(Bundle bundle) {
        categoryId = bundle.getInt(CATEGORY_ID);
        // Defaults to an empty string, so setTitleText never gets null from a missing key.
        categoryName = bundle.getString(CATEGORY_NAME, "");
    }

    @Override
    public void initData() {
        loadGoods();
    }

    @Override
    public void initView() {
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleText(categoryName);
        toolbar.setOnClickLeftListener(new CustomToolbar.OnClickLeftListener() {
            @Override
            public void onClick() {
                finishFragment();
            }
        });
        //商品列表
        setupGoodsList();
    }

    private void loadGoods() {
        if (categoryId == 0) {
            return;
        }
        if (goodsRepository == null) {
            goodsRepository = new MallRepository();
        }
        goodsRepository.loadGoodsListPage(categoryId, pageNum, new Callback<GoodsVO>() {
            @Override
            public void onSuccess(GoodsVO data) {
                // A null body changes nothing: the page number stays the same and the load-more
                // state is not updated.
                if (data != null) {
                    pageNum++;
                    goodsAdapter.addData(data.getList());
                    // A short page ends load-more. A page of exactly DEFAULT_PAGE_SIZE items keeps
                    // it open, and if that was the last page, the next request returns an empty
                    // list, which ends it.
                    if (data.getList().size() != MallRepository.DEFAULT_PAGE_SIZE) {
                        goodsAdapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        goodsAdapter.getLoadMoreModule().loadMoreComplete();
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // Marks the load as failed without changing pageNum, so a retry asks for the same
                // page.
                goodsAdapter.getLoadMoreModule().loadMoreFail();
            }
        });
    }
}
