/*
 * Builds the game home screen: a vertical list with one section of recommended games per category,
 * topped by a header holding a category grid and a horizontal row of played games. initView
 * creates the adapters, and initData fetches home info once and fills them. Because that callback
 * touches the adapter fields, initView's setup must be done before the response arrives. Taps on a
 * category, a section's all link, a played game or a recommended game each open another fragment
 * in the container that holds this one. onResume rebinds the back key, so back closes the
 * fragment.
 */
package game;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zh.pocket.base.adapter.BaseAdapter;
import com.zh.pocket.base.adapter.listener.OnItemChildClickListener;
import com.zh.pocket.base.adapter.listener.OnItemClickListener;
import com.zh.pocket.base.base.BaseFragment;
import com.zh.pocket.base.http.Callback;
import com.zh.pocket.base.view.CustomToolbar;
import com.zh.pocket.game.R;
import com.zh.pocket.game.http.response.GameHomeInfoBean;
import com.zh.pocket.game.http.response.RecommendGame;

public class HomeFragment extends BaseFragment {

    public GameCategoryAdapter categoryAdapter;
    public PlayedGameAdapter playedAdapter;
    public RecommendCategoryAdapter recommendAdapter;
    public GridLayoutManager gridLayoutManager;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    private void bindBackKey() {

        // The root view must be focusable and hold focus, or its key listener never receives the
        // back key.
        getView().setFocusable(true);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-down of back is consumed. Its key-up and every other key return
                // false and pass on.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        finishFragment();
                        return true;
                    }
                }
                return false;
            }
        });
    }


    @Override
    public int getLayoutRes() {
        return R.layout.le_game_fragment_mian;
    }

    @Override
    public void initData() {
        new GameRepository().getHomeInfo(new Callback<GameHomeInfoBean>() {
            @Override
            public void onSuccess(GameHomeInfoBean bean) {
                // The same category list feeds both the recommend sections and the category grid.
                // The all link relies on this when it maps a section index to a category.
                recommendAdapter.addData(bean.getCategories());
                categoryAdapter.addData(bean.getCategories());
                // The grid starts with 4 columns; with 1 to 3 categories it narrows to that count.
                // For example, 2 categories give 2 columns, while a null, empty or 4-plus list
                // keeps 4.
                if (bean.getCategories() != null && !bean.getCategories().isEmpty() && bean.getCategories().size() < 4) {
                    gridLayoutManager.setSpanCount(bean.getCategories().size());
                }
                playedAdapter.addData(bean.getPlay_game());
            }

            // On failure the lists stay empty, and nothing is shown to the user.
            @Override
            public void onFail(int code, String msg) {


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


        initRecommendList();
    }


    private void initRecommendList() {
        recommendAdapter = new RecommendCategoryAdapter();
        recommendAdapter.setListener(new RecommendCategoryAdapter.OnRecommendGameClickListener() {

            @Override
            public void onGameClick(RecommendGame recommendGame) {
                if(!TextUtils.isEmpty(recommendGame.getId())&&!TextUtils.isEmpty(recommendGame.getLink())) {
                    GamePageFragment gamePageFragment = GamePageFragment.newInstance(recommendGame.getId(), recommendGame.getLink());
                    showFragment(((View) mRootView.getParent()).getId(), gamePageFragment);
                }
            }
        });

        // Creating the header also creates categoryAdapter, playedAdapter and gridLayoutManager,
        // which initData's callback fills.
        View headerView = createHeaderView();
        recommendAdapter.addHeaderView(headerView);
        //设置子view点击事件自动分发到adapter
        recommendAdapter.addChildClickViewIds(R.id.tv_all);
        //设置adapter的item的子view点击事件
        recommendAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseAdapter adapter, View view, int i) {
                if (view.getId() == R.id.tv_all) {
                    // Index i is looked up in categoryAdapter's data. The size check skips any tap
                    // whose index has no matching category.
                    if (categoryAdapter.getData().size() > i) {
                        int categoryId = categoryAdapter.getData().get(i).getId();
                        String categoryName = categoryAdapter.getData().get(i).getName();
                        Fragment gameListFragment = GameListFragment.newInstance(categoryId, categoryName);
                        showFragment(((View) mRootView.getParent()).getId(), gameListFragment);
                    }

                }
            }
        });


        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.setAdapter(recommendAdapter);
    }

    private View createHeaderView() {
        // Inflated without a parent, because the adapter attaches it as a header.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.le_game_activity_mian_header, null);

        initCategoryList(headerView);
        initPlayedList(headerView);

        return headerView;
    }

    private void initCategoryList(View view) {
        categoryAdapter = new GameCategoryAdapter();
        RecyclerView recyclerViewCat = view.findViewById(R.id.rv_category);
        // Starts with 4 columns; initData may reduce this to match the number of categories.
        gridLayoutManager = new GridLayoutManager(mActivity, 4);
        recyclerViewCat.setLayoutManager(gridLayoutManager);
        categoryAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter<?, ?> adapter, View view, int position) {
                if (categoryAdapter.getData().size() > position) {
                    int categoryId = categoryAdapter.getData().get(position).getId();
                    String categoryName = categoryAdapter.getData().get(position).getName();
                    // Uses the same navigation as the all link: a GameListFragment for the tapped
                    // category, placed in this fragment's container.
                    Fragment gameListFragment = createGameListFragment(categoryId, categoryName);
                    showFragment(((View) mRootView.getParent()).getId(), gameListFragment);
                }
            }
        });
        recyclerViewCat.setAdapter(categoryAdapter);
    }

    private void initPlayedList(View view) {

        RecyclerView recyclerViewPlayed = view.findViewById(R.id.rv_played_game);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Played games scroll sideways inside the header.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerViewPlayed.setLayoutManager(layoutManager);
        playedAdapter = new PlayedGameAdapter();
        playedAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter<?, ?> adapter, View view, int position) {
                // The cast holds because this listener is set only on playedAdapter, whose items
                // are PlayGameBean.
                GameHomeInfoBean.PlayGameBean item = (GameHomeInfoBean.PlayGameBean) adapter.getItem(position);
                if(!TextUtils.isEmpty(item.getId())&&!TextUtils.isEmpty(item.getLink())) {
                    GamePageFragment gamePageFragment = GamePageFragment.newInstance(item.getId(), item.getLink());
                    showFragment(((View) mRootView.getParent()).getId(), gamePageFragment);
                }
            }
        });
        recyclerViewPlayed.setAdapter(playedAdapter);
    }

    private GameListFragment createGameListFragment(int categoryId, String categoryName) {
        return GameListFragment.newInstance(categoryId, categoryName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebound on every resume, so focus is requested again each time the fragment comes back
        // to the foreground.
        bindBackKey();
    }
}
