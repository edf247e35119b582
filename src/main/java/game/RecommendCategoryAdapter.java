/*
 * Shows each home category as a titled section holding its own list of recommended games. convert
 * binds the name and attaches an inner RecommendGameAdapter taken from a cache keyed by adapter
 * position, so each position builds its inner adapter once. Taps inside any inner list are
 * forwarded through the single OnRecommendGameClickListener that HomeFragment sets.
 */
package game;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zh.pocket.base.adapter.BaseAdapter;
import com.zh.pocket.base.adapter.BaseViewHolder;
import com.zh.pocket.base.adapter.listener.OnItemClickListener;
import com.zh.pocket.game.R;
import com.zh.pocket.game.http.response.GameHomeInfoBean;
import com.zh.pocket.game.http.response.RecommendGame;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendCategoryAdapter extends BaseAdapter<GameHomeInfoBean.CategoriesBean, BaseViewHolder> {
    /**
     * Holds the inner adapters by adapter position. Entries are never removed, so a position keeps
     * the adapter built the first time it was bound.
     */
    public Map<Integer, RecommendGameAdapter> gameAdapters = new HashMap<>();

    /**
     * May stay null, in which case game clicks are dropped.
     */
    public OnRecommendGameClickListener listener;

    public void setListener(OnRecommendGameClickListener listener) {
        this.listener = listener;
    }

    public RecommendCategoryAdapter() {
        super(R.layout.le_game_item_recommend_category_game);

    }


    @Override
    public void convert(BaseViewHolder holder, GameHomeInfoBean.CategoriesBean categoriesBean) {
        holder.setText(R.id.tv_name, categoriesBean.getName());

        RecyclerView rvGame = (RecyclerView) holder.getView(R.id.rv_game);
        rvGame.setAdapter(getGameAdapter(holder.getAdapterPosition(), categoriesBean.getRecommend_game()));

    }

    // One inner adapter is cached per category position
    private RecommendGameAdapter getGameAdapter(int position, List<RecommendGame> list) {
        // The list argument is used only when the position is first seen. Later binds at that
        // position reuse the earlier adapter and ignore the new list.
        if (!gameAdapters.containsKey(position)) {
            RecommendGameAdapter adapter = new RecommendGameAdapter(list);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseAdapter<?, ?> adapter, View view, int idx) {
                    // Here adapter is the inner adapter passed to the callback, not the local
                    // variable. The size check skips any index past its data.
                    if (adapter.getData().size() > idx) {
                        RecommendGame recommendGame = (RecommendGame) adapter.getData().get(idx);

                        if(recommendGame!=null&&listener!=null){
                            listener.onGameClick(recommendGame);
                        }
                    }

                }
            });
            gameAdapters.put(position, adapter);
        }
        return gameAdapters.get(position);
    }

    public interface OnRecommendGameClickListener {

        void onGameClick(RecommendGame recommendGame);
    }
}
