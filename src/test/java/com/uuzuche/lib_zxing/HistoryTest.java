package com.uuzuche.lib_zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.uuzuche.lib_zxing.activity.HistoryActivity;
import com.uuzuche.lib_zxing.conf.RecodeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        restart();
    }

    //the app starts again: the history is read from its file
    private void restart() {
        ReflectionHelpers.setStaticField(RecodeManager.class, "scanResult", null);
    }

    private HistoryActivity open() {
        return Robolectric.buildActivity(HistoryActivity.class).setup().get();
    }

    private List<String> rows(HistoryActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.result_list_view);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    @Test
    public void recordsShowGroupedByDayNewestFirstAlsoAfterAReload() throws Exception {
        HistoryActivity empty = open();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_history_tip_text_view).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.result_list_view).getVisibility());

        restart();
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        File file = new File(app.getFilesDir(), "history/history.json");
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write("{\"result\":[{\"data\":\"2020-01-02\",\"recordes\":[\"old2\",\"old1\"]},"
                + "{\"data\":\"" + yesterday + "\",\"recordes\":[\"y\"]}]}");
        writer.close();
        RecodeManager.getScanResult(app).addRecode("first");
        RecodeManager.getScanResult(app).addRecode("second");
        List<String> expected = Arrays.asList("今天", "second", "first", "昨天", "y", "2020-01-02", "old2", "old1");
        assertEquals(expected, rows(open()));
        restart();
        assertEquals(expected, rows(open()));
    }

    @Test
    public void tappedRecordOpensCopiesAndDeletes() {
        String url = "http://example.com/a?b=1";
        RecodeManager.getScanResult(app).addRecode("plain text");
        RecodeManager.getScanResult(app).addRecode(url);
        HistoryActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.result_list_view);
        View openUrl = activity.findViewById(R.id.open_url_button);

        list.getAdapter().getView(2, null, list).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.opt_linear_layout).getVisibility());
        assertEquals(View.GONE, openUrl.getVisibility());

        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(View.VISIBLE, openUrl.getVisibility());
        openUrl.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());

        activity.findViewById(R.id.copy_button).performClick();
        assertEquals(url, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("复制成功：" + url, ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.delete_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.albenia.assistant.R.id.dialog_positive).performClick();
        assertEquals(Arrays.asList("今天", "plain text"), rows(activity));
        restart();
        assertEquals(Arrays.asList("今天", "plain text"), rows(open()));
    }

    @Test
    public void openingAScanNoAppCanShowSaysSo() {
        RecodeManager.getScanResult(app).addRecode("ftp://files.example/report.txt");
        HistoryActivity activity = open();
        shadowOf(app).checkActivities(true);
        ListView list = (ListView) activity.findViewById(R.id.result_list_view);
        list.getAdapter().getView(1, null, list).performClick();
        activity.findViewById(R.id.open_url_button).performClick();
        assertEquals("没有能打开它的应用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deletingTheLastRecordEmptiesTheList() {
        RecodeManager.getScanResult(app).addRecode("only");
        HistoryActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.result_list_view);
        list.getAdapter().getView(1, null, list).performClick();
        activity.findViewById(R.id.delete_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.albenia.assistant.R.id.dialog_positive).performClick();
        assertEquals(0, list.getCount());
        assertTrue(list.getAdapter().isEmpty());
    }
}
