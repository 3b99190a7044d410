/*
 * Runs as a foreground service that shows a draggable floating button window; tapping the button
 * hides it and shows a floating panel that fills the window, with a game spinner, a search box and
 * a command list fed through mCommandAdapter. With an empty search box, commands are requested in
 * pages of PAGE_SIZE, starting at page 1 in getGameFirstPageCommand and advancing in onDataLoad.
 * With text in the box, a keyword request runs through mSearchHandler 800 ms after the last edit.
 * The fields game and page are the state these paths share: game stays null until a game is
 * chosen, and searching and refreshing do nothing while it is null. onDestroy drops foreground
 * status and detaches both windows.
 */
package cn.albenia.assistant.plugins.gmCommand;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.albenia.assistant.plugins.gmCommand.data.CHttpResponse;
import cn.albenia.assistant.plugins.gmCommand.data.Game;
import cn.albenia.assistant.plugins.gmCommand.ui.adapter.CommandAdapterHandler;
import cn.albenia.assistant.plugins.gmCommand.ui.adapter.GameAdapterHnadler;
import cn.albenia.assistant.plugins.gmCommand.ui.cView.cSwipeRefreshLayout;
import cn.albenia.assistant.plugins.gmCommand.ui.unity.MyWindowMessage;

public class GameCommandServer extends Service implements View.OnClickListener, GameAdapterHnadler.onGameSelected,
        SwipeRefreshLayout.OnRefreshListener, cSwipeRefreshLayout.OnLoadListener {
    /**
     * The int value of a string resource id, used only as the notification id for startForeground.
     */
    private int ID = R.string.s_id;
    /**
     * Game whose commands are listed. Set by getGameFirstPageCommand or by the keyword branch of
     * onGameSelected; the search handler and onRefresh do nothing while it is null.
     */
    private Game game;
    /**
     * One-based number of the last page requested without a keyword. getGameFirstPageCommand
     * resets it to 1, onDataLoad raises it, and onDataLoad's failure callback lowers it again.
     */
    private int page;
    private final int MSG_SEARCH = 1;
    /**
     * Created in createFloatView and tied to the looper of the thread that runs it; it carries the
     * delayed MSG_SEARCH messages.
     */
    private Handler mSearchHandler;
    private MyWindowMessage msg;

    public GameCommandServer() {
    }

    private RelativeLayout floatButton;
    private LinearLayout floatView;
    private static final int PAGE_SIZE = 100;

    private GameAdapterHnadler mGameAdapter;
    private CommandAdapterHandler mCommandAdapter;

    @Override
    public IBinder onBind(Intent intent) {
        // The service only works when started; binding to it throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start. Calling startForeground again with the same ID replaces the
        // existing notification.
        foreground();
        // A fresh MyWindowMessage is made on every start, before createFloatButton or
        // createFloatView use it to add windows.
        msg = new MyWindowMessage(getBaseContext());
        if (floatButton == null) { //再次启动时悬浮按钮已在窗口上
            createFloatButton();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void foreground() {
        // Tapping the notification opens MainActivity. The PendingIntent uses request code 0 and
        // no flags.
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(getString(R.string.gm_s_contenttest))
                .setContentTitle(getString(R.string.app_name))
                .setContentIntent(pendingIntent)
                .build();
        startForeground(ID, notification);
    }

    private void createFloatButton() {
        if (floatButton == null) {
            LayoutInflater inflater = LayoutInflater.from(getApplication());
            floatButton = (RelativeLayout) inflater.inflate(
                    R.layout.gm_float_button, null);
        }
        // The button is added non-focusable, anchored top-start, at wrap-content size. The
        // returned layoutParams go to the touch listener, which edits their x and y to move the
        // window.
        WindowManager.LayoutParams layoutParams = msg.addView(floatButton,
                PixelFormat.RGBA_8888,
                LayoutParams.FLAG_NOT_FOCUSABLE, Gravity.TOP | Gravity.START,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f, 0.5f);
        View img = floatButton.findViewById(R.id.gm_float_img);
        // The touch listener returns true for every event, so a click reaches onClick only through
        // performClick in its ACTION_UP branch.
        img.setOnTouchListener(new OnTouchListenerImp(layoutParams, msg
                .getWindowManager()));
        img.setOnClickListener(this);
    }

    private void removeFloatButton() {
        if (floatButton != null) {
            // The click listener is cleared before the view leaves the window, so the view no
            // longer calls back into the service.
            floatButton.findViewById(R.id.gm_float_img).setOnClickListener(null);
            msg.removeView(floatButton);
        }
    }

    private void hideFloatButton() {
        if (floatButton != null) {
            floatButton.setVisibility(View.GONE);
        }
    }

    private void showFloatButton() {
        if (floatButton != null) {
            floatButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The panel is inflated and its adapters are built only when floatView is null. The view is
     * still added to the window on each call, and the listeners and a new mSearchHandler are
     * attached again each time.
     */
    private void createFloatView() {
        boolean newV = false;
        if (floatView == null) {
            LayoutInflater inflater = LayoutInflater.from(getApplication());
            floatView = (LinearLayout) inflater.inflate(
                    R.layout.gm_float_view, null);
            newV = true;
        }
        // Unlike the button, the panel is added without FLAG_NOT_FOCUSABLE, so the search EditText
        // can take keyboard input. The window behind it is dimmed.
        msg.addView(floatView,
                PixelFormat.RGBA_8888,
                LayoutParams.FLAG_DIM_BEHIND, Gravity.TOP | Gravity.START,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
        // A reused floatView keeps its existing adapters and the data they hold.
        if (newV) {
            AppCompatSpinner spinner = (AppCompatSpinner) floatView.findViewById(R.id.gm_pro_spinner);
            RecyclerView commandList = (RecyclerView) floatView.findViewById(R.id.gm_command_list);
            mGameAdapter = new GameAdapterHnadler(spinner);
            mGameAdapter.setmOnGameSelected(this);
            // This service is already registered as the selection listener, so a game picked after
            // initGames arrives in onGameSelected.
            mGameAdapter.initGames(getBaseContext());
            mCommandAdapter = new CommandAdapterHandler(commandList, true, R.layout.gm_command_item_float);
        }
        floatView.setOnClickListener(this);
        floatView.findViewById(R.id.gm_float_view_root1).setOnClickListener(
                this);
        floatView.findViewById(R.id.gm_float_close).setOnClickListener(this);
        floatView.findViewById(R.id.gm_search).setOnClickListener(this);
        EditText  editText = (EditText) floatView.findViewById(R.id.gm_search_edit);
        cSwipeRefreshLayout swipefefreshLayout = (cSwipeRefreshLayout) floatView.findViewById(R.id.gm_swipe);
        swipefefreshLayout.setOnRefreshListener(this);
        swipefefreshLayout.setOnLoadListener(this);
        // The search text is read when the message is handled, not when it was typed, so the
        // search uses the text as it stands once the delay has passed. Empty text reloads page 1
        // of the game; any other text asks the adapter for keyword matches.
        mSearchHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_SEARCH && game != null) { //游戏列表没取到时无从搜索
                    String key = ((EditText) floatView.findViewById(R.id.gm_search_edit)).getText().toString().trim();
                    if (TextUtils.isEmpty(key)) {
                        getGameFirstPageCommand(game, new CHttpResponse() {
                            @Override
                            public void OnSuccess() {
                                mCommandAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void OnFalse() {
                                Toast.makeText(getApplicationContext(), "获取命令失败", Toast.LENGTH_SHORT).show();

                            }
                        });
                    } else {
                        mCommandAdapter.Request(getApplicationContext(), game, key, new CHttpResponse() {
                            @Override
                            public void OnSuccess() {
                                mCommandAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void OnFalse() {
                                Toast.makeText(getApplicationContext(), "关键字搜索失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }
            }
        };
        // 输入停止 800ms 后再触发搜索
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit cancels any pending search and schedules a new one, so only the last
                // edit in a burst fires. For example, edits at 0, 300 and 700 ms give a single
                // search at 1500 ms.
                if (mSearchHandler.hasMessages(MSG_SEARCH)) {
                    mSearchHandler.removeMessages(MSG_SEARCH);
                }
                mSearchHandler.sendEmptyMessageDelayed(MSG_SEARCH, 800);
            }
        });

    }

    private void removeFloatView() {
        if (floatView != null) {
            mSearchHandler = null;
            cSwipeRefreshLayout swipefefreshLayout = (cSwipeRefreshLayout) floatView.findViewById(R.id.gm_swipe);
            swipefefreshLayout.setOnRefreshListener(null);
            swipefefreshLayout.setOnLoadListener(null);
            floatView.setOnClickListener(null);
            floatView.findViewById(R.id.gm_float_view_root1).setOnClickListener(null);
            floatView.findViewById(R.id.gm_float_close).setOnClickListener(null);
            floatView.findViewById(R.id.gm_search).setOnClickListener(null);

            swipefefreshLayout.setOnRefreshListener(null);
            swipefefreshLayout.setOnLoadListener(null);

            msg.removeView(floatView);
        }

    }

    private void hideFloatView() {
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
    }

    /**
     * The panel is built lazily on the first tap of the floating button and later only made
     * visible again.
     */
    private void showFloatView() {
        if (floatView != null) {
            floatView.setVisibility(View.VISIBLE);
        } else {
            createFloatView();
        }
    }

    @Override
    public void onDestroy() {
        //取消前台显示
        stopForeground(true);
        //移除悬浮窗口
        removeFloatButton();
        // Both windows are detached after foreground status is dropped and before super.onDestroy
        // runs.
        removeFloatView();
        super.onDestroy();
    }

    /**
     * Moves the button's window by the finger's offset from the touch-down point and turns short
     * touches into clicks.
     */
    class OnTouchListenerImp implements OnTouchListener {
        private float mX;
        private float mY;
        /**
         * Time of the last ACTION_DOWN or ACTION_UP, compared against ACTION_UP to detect a click.
         */
        private Long mLastClickTime = System.currentTimeMillis();
        private int[] mLocation = new int[2];
        private WindowManager.LayoutParams layoutParams;
        private WindowManager mag;

        public OnTouchListenerImp(WindowManager.LayoutParams layoutParams,
                                  WindowManager mag) {
            this.layoutParams = layoutParams;
            this.mag = mag;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mX = event.getRawX();
                    mY = event.getRawY();
                    // Each move is placed relative to where the window sat at touch-down. For
                    // example, a window at (100, 400), a finger down at (150, 420) and a move to
                    // (180, 470) give x = 130 and y = 450.
                    v.getRootView().getLocationOnScreen(mLocation);
                    mLastClickTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move event reported at the exact down point leaves the layout alone.
                    if (mX == event.getRawX() && mY == event.getRawY()) {
                        break;
                    }
                    layoutParams.x = mLocation[0] + (int) (event.getRawX() - mX);
                    layoutParams.y = mLocation[1] + (int) (event.getRawY() - mY);
                    mag.updateViewLayout(v.getRootView(), layoutParams);
                    break;
                case MotionEvent.ACTION_UP:
                    // 按下到抬起不足 200ms 视为点击
                    if (System.currentTimeMillis() - mLastClickTime < 200) {
                        // Distance is not checked, so a drag that ends within 200 ms of touch-down
                        // also counts as a click.
                        v.performClick();
                    }
                    mLastClickTime = System.currentTimeMillis();
                    break;
            }
            return true;
        }
    }

    @Override
    public void onClick(View view) {
        // The gm_float_view_root1 and gm_search branches have no action, and a tap on the floating
        // image swaps the button for the panel. The gm_float_view_root and close branches swap
        // back.
        int id = view.getId();
        if (id == R.id.gm_float_view_root) {
            showFloatButton();
            hideFloatView();
        } else if (id == R.id.gm_float_view_root1) {
        } else if (id == R.id.gm_float_close) {
            showFloatButton();
            hideFloatView();
        } else if (id == R.id.gm_search) {
        } else if (id == R.id.gm_float_img) {
            showFloatView();
            hideFloatButton();
        }

    }

    /**
     * With an empty search box, page 1 of the chosen game is loaded, which also stores the game,
     * and the list is refreshed on success and on failure. Otherwise the game is stored and
     * MSG_SEARCH is sent with no delay, so the current keyword runs against the new game at once.
     */
    @Override
    public void onGameSelected(Game game) {
        EditText editText = (EditText) floatView.findViewById(R.id.gm_search_edit);
        if (TextUtils.isEmpty(editText.getText())) {
            getGameFirstPageCommand(game, new CHttpResponse() {
                @Override
                public void OnSuccess() {
                    mCommandAdapter.notifyDataSetChanged();

                }

                @Override
                public void OnFalse() {
                    mCommandAdapter.notifyDataSetChanged();

                }
            });
        } else {
            this.game = game;
            mSearchHandler.sendEmptyMessage(MSG_SEARCH);
        }
    }

    /**
     * Reruns whichever request matches the current search box. Each callback turns the refresh
     * indicator off, and with no game the indicator is stopped at once.
     */
    @Override
    public void onRefresh() {
        String key = ((EditText) floatView.findViewById(R.id.gm_search_edit)).getText().toString().trim();
        final cSwipeRefreshLayout swipefefreshLayout = (cSwipeRefreshLayout) floatView.findViewById(R.id.gm_swipe);
        if (game == null) { //游戏列表没取到
            swipefefreshLayout.setRefreshing(false);
            return;
        }
        if (TextUtils.isEmpty(key)) {
            getGameFirstPageCommand(game, new CHttpResponse() {
                @Override
                public void OnSuccess() {
                    mCommandAdapter.notifyDataSetChanged();
                    swipefefreshLayout.setRefreshing(false);
                }

                @Override
                public void OnFalse() {
                    mCommandAdapter.notifyDataSetChanged();
                    swipefefreshLayout.setRefreshing(false);
                }
            });
        } else {
            mCommandAdapter.Request(getApplicationContext(), game, key, new CHttpResponse() {
                @Override
                public void OnSuccess() {
                    mCommandAdapter.notifyDataSetChanged();
                    swipefefreshLayout.setRefreshing(false);
                }

                @Override
                public void OnFalse() {
                    swipefefreshLayout.setRefreshing(false);
                    Toast.makeText(getApplicationContext(), "获取命令失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onDataLoad() {
        final EditText editText = (EditText) floatView.findViewById(R.id.gm_search_edit);
        final cSwipeRefreshLayout swipefefreshLayout = (cSwipeRefreshLayout) floatView.findViewById(R.id.gm_swipe);
        String key = editText.getText().toString().trim();
        // Keyword results are not paged here, so a load with a keyword finishes at once.
        if (!TextUtils.isEmpty(key)) {
            swipefefreshLayout.LoadFinish();
            return;
        }
        // The page number is raised before the total check. For example, with a total of 250 and
        // page 1 shown, loads request page 2 (250 > 100) and page 3 (250 > 200); the next load
        // moves page to 4 and, since 250 <= 300, finishes without a request.
        page = page + 1;
        if (game.getTotal() <= (page - 1) * PAGE_SIZE) {
            swipefefreshLayout.LoadFinish();
            return;
        }
        mCommandAdapter.Request(getBaseContext(), game, page, PAGE_SIZE, new CHttpResponse() {
            @Override
            public void OnSuccess() {
                mCommandAdapter.notifyDataSetChanged();
                cSwipeRefreshLayout swipefefreshLayout = (cSwipeRefreshLayout) floatView.findViewById(R.id.gm_swipe);
                swipefefreshLayout.LoadFinish();
            }

            @Override
            public void OnFalse() {
                page = page - 1; //这一页没取到，下次再取
                cSwipeRefreshLayout swipefefreshLayout = (cSwipeRefreshLayout) floatView.findViewById(R.id.gm_swipe);
                swipefefreshLayout.LoadFinish();
            }
        });
    }

    /**
     * Stores game and resets page to 1 before requesting, so the next onDataLoad asks for page 2.
     * The caller's calBack decides how the UI reacts.
     */
    private void getGameFirstPageCommand(@NonNull Game game, CHttpResponse calBack) {
        this.game = game;
        this.page = 1;
        mCommandAdapter.Request(getBaseContext(), game, page, PAGE_SIZE, calBack);
    }
}
