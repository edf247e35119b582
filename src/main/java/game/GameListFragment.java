/*
 * Shows the games of one category as a paged list. newInstance stores the category id and name in
 * the arguments, handleBundle reads them back, initView builds the title, back handlers and
 * adapter, and initData fetches the first page. Every page request goes through loadGames, which
 * advances the shared pageNum only on success and tells the adapter's load-more module whether
 * more pages may follow. Tapping a game opens GamePageFragment in the same container.
 */
package game;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zh.pocket.base.adapter.BaseAdapter;
import com.zh.pocket.base.adapter.listener.OnItemClickListener;
import com.zh.pocket.base.adapter.listener.OnLoadMoreListener;
import com.zh.pocket.base.base.BaseFragment;
import com.zh.pocket.base.http.Callback;
import com.zh.pocket.game.R;
import com.zh.pocket.game.http.response.GameListBean;

public class GameListFragment extends BaseFragment {
    public final static String KEY_CATEGORY_ID = "category_id";
    public final static String KEY_CATEGORY_NAME = "category_name";

    public int categoryId;
    public String categoryName;

    public GameListAdapter adapter;
    public int pageNum = 1;

    public GameRepository repository;


    public static GameListFragment newInstance(int categoryId, String categoryName) {
        GameListFragment fragment = new GameListFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_CATEGORY_ID, categoryId);
        args.putString(KEY_CATEGORY_NAME, categoryName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.le_game_fragment_game_list;
    }

    @Override
    public void handleBundle(Bundle arguments) {
        // A missing id falls back to 0, and that value is still sent as the category.
        categoryId = arguments.getInt(KEY_CATEGORY_ID, 0);
        categoryName = arguments.getString(KEY_CATEGORY_NAME);
    }

    @Override
    public void initData() {
        loadGames();
    }


    @Override
    public void initView() {

        // The ll view and the back icon both close this fragment.
        findViewById(R.id.ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFragment();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFragment();
            }
        });

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(categoryName);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);


        adapter = new GameListAdapter();
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter<?, ?> adapter, View view, int position) {
                // Reads the item from this fragment's adapter field. The game opens only when both
                // its id and its link are non-empty; otherwise the tap is ignored.
                GameListBean.ListBean item = GameListFragment.this.adapter.getItem(position);
                if(!TextUtils.isEmpty(item.getId())&&!TextUtils.isEmpty(item.getLink())) {
                    GamePageFragment gamePageFragment = GamePageFragment.newInstance(item.getId(), item.getLink());
                    // The parent of the root view is the container this fragment sits in, so the
                    // game page is shown in that same container.
                    showFragment(((View) mRootView.getParent()).getId(), gamePageFragment);
                }
            }
        });

        // Reaching the end of the list calls loadGames again with the already advanced pageNum.
        adapter.getLoadMoreModule().setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadGames();
            }
        });
        recyclerView.setAdapter(adapter);


    }

    private void loadGames() {
        // Created on first use, so initData and every later load share one repository.
        if (repository == null) {
            repository = new GameRepository();
        }

        repository.getGameListWithDefaultSize(categoryId, pageNum, new Callback<GameListBean>() {
            @Override
            public void onSuccess(GameListBean bean) {
                // Advanced only on success, so after a failure the next load-more asks for the
                // same page again.
                pageNum++;
                adapter.addData(bean.getList());
                // A short page means there is nothing more to load
                if (bean.getList() != null && bean.getList().size() != GameRepository.DEFAULT_PAGE_SIZE) {
                    adapter.getLoadMoreModule().loadMoreEnd();
                } else {
                    // Reached with exactly 12 items, meaning more may follow, and also when
                    // getList() is null. For example, 12 items on page 1 mark the page complete
                    // and set pageNum to 2; 7 items on page 2 end loading.
                    adapter.getLoadMoreModule().loadMoreComplete();
                }

            }

            @Override
            public void onFail(int code, String msg) {
                adapter.getLoadMoreModule().loadMoreFail();
            }
        });
    }


}
