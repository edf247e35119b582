/*
 * Shows the recharge home page. Categories are fetched into a four-column grid inside a header,
 * and recommended products fill a two-column staggered list below it with load-more. Tapping a
 * category opens GoodsListFragment, tapping a product opens GoodsDetailFragment, and the toolbar's
 * right button opens OrderListFragment, each in the container holding this fragment. initView
 * creates categoryAdapter and goodsAdapter, and the requests started in initData fill them. While
 * the fragment is resumed, its root view handles the back key.
 */
package mall;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zh.pocket.base.adapter.BaseAdapter;
import com.zh.pocket.base.adapter.listener.OnItemClickListener;
import com.zh.pocket.base.adapter.listener.OnLoadMoreListener;
import com.zh.pocket.base.base.BaseFragment;
import com.zh.pocket.base.common.config.LEConfig;
import com.zh.pocket.base.http.impl.ApiFactory;
import com.zh.pocket.base.http.restful.YaCallback;
import com.zh.pocket.base.http.restful.YaResponse;
import com.zh.pocket.base.view.CustomToolbar;
import com.zh.pocket.mall.R;
import com.zh.pocket.mall.http.request.RecommendGoodsBO;
import com.zh.pocket.mall.http.response.CategoryVO;
import com.zh.pocket.mall.http.response.GoodsVO;

/**
 * @desc 充值中心首页
 */
public class MallHomeFragment extends BaseFragment {

    /**
     * Created in initData; loadRecommendGoods reuses it for every page.
     */
    public MallApi mallApi;

    public GoodsAdapter goodsAdapter;

    public CategoryAdapter categoryAdapter;

    /**
     * Inflated once by getHeaderView. setupGoodsList adds it as the list header, and
     * setupCategoryList finds rv_category inside it, so both use the same instance.
     */
    public View headerView;

    /**
     * The page being requested; it starts at 1 for the first load from initData.
     */
    public int pageNum = 1;

    @Override
    public int getLayoutRes() {
        return R.layout.le_mall_fragment_main;
    }

    @Override
    public void initData() {
        mallApi = ApiFactory.create(MallApi.class);

        mallApi.getGoodsCategory(LEConfig.sAppId).enqueue(new YaCallback<CategoryVO>() {
            @Override
            public void onSuccess(YaResponse<CategoryVO> response) {
                if (response.isSuccess() && response.getData() != null) {
                    categoryAdapter.addData(response.getData().getList());
                }
            }

            // A category failure is ignored and the header grid stays empty.
            @Override
            public void onFailed(Throwable e) {
            }
        });

        loadRecommendGoods();
    }

    private void loadRecommendGoods() {
        RecommendGoodsBO requestBO = new RecommendGoodsBO();
        requestBO.setApp_id(LEConfig.sAppId);
        // The size of 10 must match the check in onSuccess; changing one without the other breaks
        // the end-of-list test.
        requestBO.setPage_size(10);
        requestBO.setPage_num(pageNum);
        mallApi.getRecommendGoods(requestBO)
                .enqueue(new YaCallback<GoodsVO>() {
                    @Override
                    public void onSuccess(YaResponse<GoodsVO> response) {
                        if (response.isSuccess() && response.getData() != null) {
                            goodsAdapter.addData(response.getData().getList());
                            //不足一页时结束加载更多
                            if (response.getData().getList().size() != 10) {
                                goodsAdapter.getLoadMoreModule().loadMoreEnd();
                            } else {
                                goodsAdapter.getLoadMoreModule().loadMoreComplete();
                            }
                        } else {
                            // An unsuccessful response or one with no data is treated as a
                            // failure, with null passed as the Throwable.
                            onFailed(null);
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // Steps back so that the next load-more asks for the failed page again.
                        pageNum = Math.max(1, pageNum - 1);
                        // For example, if page 3 fails, pageNum drops to 2, and the next load-more
                        // raises it to 3 again.
                        goodsAdapter.getLoadMoreModule().loadMoreFail();
                    }
                });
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
        // Opens the order list in the same container as this fragment.
        toolbar.setOnClickRightListener(new CustomToolbar.OnClickRightListener() {
            @Override
            public void onClick() {
                //打开订单中心
                showFragment(((View) mRootView.getParent()).getId(), new OrderListFragment());
            }
        });

        // Both setup calls go through getHeaderView, which inflates the header on its first call.
        setupGoodsList();
        setupCategoryList();
    }

    @Override
    public void onResume() {
        // Calling this on every resume makes the root view take focus again, so its key listener
        // keeps getting the back key.
        super.onResume();
        //处理返回键事件
        setupBackKeyListener();
    }

    /**
     * 商品列表
     */
    private void setupGoodsList() {
        RecyclerView goodsRecyclerView = findViewById(R.id.rv_goods);
        goodsRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        goodsAdapter = new GoodsAdapter();
        //添加分类Header
        goodsAdapter.addHeaderView(getHeaderView());
        //商品点击事件
        goodsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter<?, ?> adapter, View view, int position) {
                // The bounds and null checks keep the tap handler from reading a missing product.
                if (goodsAdapter.getData().size() > position
                        && goodsAdapter.getData().get(position) != null) {
                    GoodsVO.ListBean data = goodsAdapter.getData().get(position);
                    //打开商品详情页面
                    showFragment(((View) mRootView.getParent()).getId(), openGoodsDetail(data.getId(), data.getName()));
                }
            }
        });
        //商品列表加载监听
        goodsAdapter.getLoadMoreModule().setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page number is incremented before the request, so pageNum holds the page
                // being loaded; a failed load steps it back.
                pageNum++;
                loadRecommendGoods();
            }
        });

        goodsRecyclerView.setAdapter(goodsAdapter);
    }

    /**
     * 打开商品详情页
     */
    private GoodsDetailFragment openGoodsDetail(String goodsId, String goodsName) {
        return GoodsDetailFragment.newInstance(goodsId, goodsName);
    }

    private void setupCategoryList() {
        // rv_category lives in the header layout, so it is looked up there and not in the
        // fragment's own view.
        RecyclerView categoryRecyclerView = getHeaderView().findViewById(R.id.rv_category);
        categoryRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        categoryAdapter = new CategoryAdapter();
        //分类点击事件
        categoryAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter<?, ?> adapter, View view, int position) {
                if (adapter.getData().size() > position) {
                    // The cast relies on the adapter holding CategoryVO.ListBean items.
                    CategoryVO.ListBean listBean = (CategoryVO.ListBean) adapter.getItem(position);
                    //显示分类商品列表
                    showFragment(((View) mRootView.getParent()).getId(), openGoodsList(listBean.getId(), listBean.getName()));
                }
            }
        });

        categoryRecyclerView.setAdapter(categoryAdapter);
    }

    private View getHeaderView() {
        if (headerView == null) {
            headerView = LayoutInflater.from(getContext()).inflate(R.layout.le_mall_activity_main_head, null);
        }
        return headerView;
    }

    private GoodsListFragment openGoodsList(int categoryId, String categoryName) {
        return GoodsListFragment.newInstance(categoryId, categoryName);
    }

    /**
     * Makes the root view focusable, including in touch mode, and requests focus so that its key
     * listener gets events. A back key press finishes this fragment and consumes the event. Every
     * other key event returns false and is passed on.
     */
    private void setupBackKeyListener() {
        //需要有focus
        if (getView() == null) {
            return;
        }
        getView().setFocusable(true);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //处理返回键事件
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    finishFragment();
                    return true;
                }
                return false;
            }
        });
    }

}
