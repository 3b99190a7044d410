/*
 * Fills a spinner with the game list and reports the chosen game to a listener. initGames loads
 * games through GameHandler or reuses its cached list, and either path ends in initSpinner, which
 * installs a GameAdapter and selects the first game. Each item selection passes the Game to
 * onGameSelected when a listener is set. The listener should therefore be set before initGames so
 * it is in place when the first game is selected.
 */
package cn.albenia.assistant.plugins.gmCommand.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.albenia.assistant.plugins.gmCommand.R;
import cn.albenia.assistant.plugins.gmCommand.Unity;
import cn.albenia.assistant.plugins.gmCommand.data.Game;
import cn.albenia.assistant.plugins.gmCommand.data.GameHandler;

import java.util.List;

public class GameAdapterHnadler implements GameHandler.OnGameResult {
    private GameHandler handler;
    private AppCompatSpinner proSpinner;
    private onGameSelected mOnGameSelected;


    /**
     * Spinner选中项改变时，通知选中的游戏
     */
    private AdapterView.OnItemSelectedListener SpinnerItemSelectCallBack
            = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Reads the game by position from the spinner's current adapter, which is the one
            // initSpinner installed.
            GameAdapter adapter = (GameAdapter) proSpinner.getAdapter();
            final Game game = (Game) adapter.getItem(i);
            if (mOnGameSelected != null) {
                mOnGameSelected.onGameSelected(game);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    public GameAdapterHnadler(AppCompatSpinner proSpinner) {
        this.proSpinner = proSpinner;
        if (this.proSpinner != null)
            this.proSpinner.setOnItemSelectedListener(SpinnerItemSelectCallBack);
    }


    public void setmOnGameSelected(onGameSelected mOnGameSelected) {
        this.mOnGameSelected = mOnGameSelected;
    }

    public void initGames(@NonNull Context context) {
        // The GameHandler is created once and kept, so its game list serves later calls without a
        // new request; an empty list counts as not loaded.
        if (handler == null) {
            handler = new GameHandler();
        }
        if (handler.getmGames() == null || handler.getmGames().size() == 0) {
            handler.getGames(context, this);
        } else {
            onGetGamesSuccess(handler.getmGames());
        }
    }


    @Override
    public void onGetGamesFail() {
        // On failure only a toast is shown; the spinner keeps whatever adapter it had.
        Toast.makeText(proSpinner.getContext(), "获取游戏列表失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGetGamesSuccess(List<Game> games) {
        initSpinner(games);
    }

    private void initSpinner(List<Game> games) {
        GameAdapter adapter = new GameAdapter(proSpinner.getContext(),
                R.layout.support_simple_spinner_dropdown_item, games);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The drop-down opens 56 dp lower, converted to pixels for the spinner.
        proSpinner.setDropDownVerticalOffset(Unity.dip2px(proSpinner.getContext(), 56));
        proSpinner.setAdapter(adapter);
        // An empty list leaves nothing selected, so no game is reported.
        if (games.size() >= 1) {
            proSpinner.setSelection(0);
        }
    }


    public interface onGameSelected {

        void onGameSelected(Game game);
    }


}
