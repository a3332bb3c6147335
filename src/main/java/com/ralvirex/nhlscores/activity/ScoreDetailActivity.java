/*
 * Shows a box score for one match: the launching intent supplies a "link" URL and a "highlight"
 * flag, a background task fetches that page with jsoup, and on the UI thread the rows of the
 * box-score table are rebuilt as a plain HTML table and loaded into the WebView. Pull-to-refresh
 * reruns the same task only when the flag is the string "true"; otherwise it just stops the
 * spinner. When the activity is destroyed, the app's whole cache directory is deleted recursively.
 */
package com.ralvirex.nhlscores.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Window;
import android.webkit.WebView;

import com.ralvirex.nhlscores.R;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ScoreDetailActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    HashMap<String, String> listData = new LinkedHashMap<>();
    private String url, highlight;
    private WebView wvBoxScore;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_score_detail);
        setupUI();

        // getExtras() is dereferenced at once, so the activity must be started with extras;
        // onRefresh calls equals on highlight, so the "highlight" extra must be present there too.
        Bundle b = this.getIntent().getExtras();
        highlight = b.getString("highlight");
        url = b.getString("link");

        swipeRefreshLayout.setOnRefreshListener(this);
        // Posting to the layout defers setRefreshing(true) until the view is attached, so the
        // spinner shows during the first load; the posted runnable starts its own task besides the
        // one started just below.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                new scrapData().execute();
            }
        });
        new scrapData().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // trimCache already catches its own exceptions; this second catch keeps anything
            // thrown while clearing files from escaping onDestroy.
            trimCache(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onRefresh() {
        // Only the exact string "true" enables refreshing; any other value makes a pull just
        // cancel the spinner.
        if (highlight.equals("true")) {
            new scrapData().execute();
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Depth-first: children are deleted before their parent because File.delete fails on a
     * non-empty directory. The first child that fails stops the walk and returns false, leaving
     * later siblings in place. A plain file skips the loop and is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
        }
        return dir != null && dir.delete();
    }

    private void setupUI() {
        wvBoxScore = findViewById(R.id.box_score);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
    }

    /**
     * Fetching runs in doInBackground off the UI thread; the HTML is built and handed to the
     * WebView in onPostExecute, which runs on the UI thread where views may be touched.
     */
    private class scrapData extends AsyncTask<Void, Void, Integer> {
        // Each task's own document: a failed fetch leaves it null, so an older box score is not
        // shown as refreshed, and no other task can clear it before it is shown.
        private Document xmlData;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... params) {

            listData = new LinkedHashMap<>();

            try {
                Calendar cal = Calendar.getInstance();
                // The current time in milliseconds is appended as a query parameter so each
                // request has a distinct URL and no cache can return an older page; the "&"
                // assumes url already carries a query string. In jsoup timeout(0) means no time
                // limit, and ignoreContentType lets non-HTML responses be parsed.
                xmlData = Jsoup.connect(url + "&time=" + cal.getTimeInMillis())
                        .timeout(0)
                        .ignoreContentType(true)
                        .userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.146 Safari/537.36")
                        .get();
            } catch (Exception ignored) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Any exception while building the table leaves this message in place, including a
            // null document when the fetch failed.
            String content = "Something went wrong. Please try again.";
            try {
                // first is set once for the whole loop, so only the very first cell of the first
                // row gets rowspan='3' and every later cell is plain. Only td cells and their text
                // are copied, so th cells and inner markup are dropped; if no rows match, an empty
                // table replaces the error message.
                Elements rows = xmlData.select("table.box_score-board-table tr");
                boolean first = true;
                String html = "<table border=\"1\" bordercolor=\"#D5D3D6\" style=\"border-collapse:separate;" +
                        "border-radius:2px;border-spacing:0;border-style:solid;text-align:center;\" width='100%'>";
                for (Element row : rows) {
                    html += "<tr>";
                    for (Element column : row.getElementsByTag("td")) {
                        if (first) {
                            first = false;
                            html += "<td rowspan='3' style='font-size:12px'>" + column.text() + "</td>";
                        } else {
                            html += "<td style='font-size:12px'>" + column.text() + "</td>";
                        }
                    }
                    html += "</tr>";
                }
                html += "</table>";
                content = html;
            } catch (Exception ignored) {
            }
            // The spinner is stopped whether the table was built or the error message is shown.
            wvBoxScore.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
