/*
 * Runs the news screens end to end in the host. Each test resets the phone and the local server,
 * serves RSS bodies at the feed addresses the app requests, and goes from the launcher to the home
 * screen. It then starts the tabs through a Robolectric controller. Helpers read back the progress
 * dialog, the list rows as the app's adapter draws them, and the screens that taps start. A test
 * that swaps IOHelper's shared executor relies on tearDown to shut the replacement down and
 * restore the original.
 */
package com.evtanor.rents.activities;

import static com.evtanor.rents.models.NewsFeedRulesTest.DEFAULT;
import static com.evtanor.rents.models.NewsFeedRulesTest.TYPE2;
import static com.evtanor.rents.models.NewsFeedRulesTest.TYPE3;
import static com.evtanor.rents.models.NewsFeedRulesTest.date;
import static com.evtanor.rents.models.NewsFeedRulesTest.day;
import static com.evtanor.rents.models.NewsFeedRulesTest.item;
import static com.evtanor.rents.models.NewsFeedRulesTest.rss;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanor.rents.Constants;
import com.evtanor.rents.R;
import com.evtanor.rents.host.HostRunner;
import com.evtanor.rents.host.LocalServer;
import com.evtanor.rents.host.Phone;
import com.evtanor.rents.models.IOHelper;
import com.evtanor.rents.models.News;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** News tab, news details and the web page, run from the launcher with feeds from the local server. */
@RunWith(HostRunner.class)
public class NewsScreensTest {
    /**
     * The feed addresses the app requests. Only the ones served answer, so the address left
     * unserved fails.
     */
    static final String RENTAL = "http://www.rental.example/rss1.xml",
            VOLVO = "http://www.construction-equipment.example/newsmedia/pressreleases/rss.ashx",
            RER = "http://rermag.com/rss.xml", ENR = "http://www.enr.com/rss/topic/75";
    static final String LOADER = "http://www.construction-equipment.example/loader";

    /**
     * Captured when the test instance is built, so tearDown can restore it after a test replaces
     * it.
     */
    private final ExecutorService executor = IOHelper.LIMITED_TASK_EXECUTOR;

    @Before
    public void setUp() throws Exception {
        Phone.prepare();
        LocalServer.reset();
    }

    @After
    public void tearDown() {
        if (IOHelper.LIMITED_TASK_EXECUTOR != executor)
            IOHelper.LIMITED_TASK_EXECUTOR.shutdownNow();
        IOHelper.LIMITED_TASK_EXECUTOR = executor;
    }

    /** Every feed but ENR, which fails: 5 recent items, one old, one link in two feeds. */
    static void serveFeeds() {
        // The first item is written out in full so it carries HTML in its description and a
        // creator. The second is 40 days old and never reaches the list.
        LocalServer.serve(RENTAL, rss(
                "<item><title>Rental fair</title><description>&lt;b&gt;Big&lt;/b&gt; fair</description>"
                        + "<link>http://www.company.example/news/fair</link><dc:creator>Jane Roe</dc:creator>"
                        + "<pubDate>" + date(DEFAULT, day(1, 10)) + "</pubDate></item>",
                item("Old rental", "http://www.company.example/news/old", date(DEFAULT, day(40, 10)))));
        LocalServer.serve(RER, rss(item("Market report", "http://rermag.com/report", date(DEFAULT, day(1, 8)))));
        LocalServer.serve(VOLVO, rss(item("Loader", LOADER, date(DEFAULT, day(3, 9)))));
        LocalServer.serve(Constants.FEED_DOOSANS[0], rss(item("Doosan power", "http://www.doosan.example/p", date(TYPE2, day(4, 0)))));
        LocalServer.serve(Constants.FEED_JLGS[0], rss(item("JLG lift", "http://www.jlg.example/lift", date(TYPE3, day(5, 9)))));
        // This item has the same link as the Loader item, and the list is expected to show only
        // the Loader row.
        LocalServer.serve(Constants.FEED_JLGS[1], rss(item("Loader copy", LOADER, date(TYPE3, day(6, 9)))));
    }

    /** From the launcher to the home screen; the privacy policy is accepted on the first start. */
    static Activity home() {
        // After the splash delay, the next screen is the policy on a fresh install, or the home
        // screen once the policy has been accepted.
        Activity first = Phone.launch();
        Activity screen = Phone.next();
        if (screen instanceof EULAActivity) {
            Phone.tap(Phone.find(screen.getWindow().getDecorView(), "Accept"));
            screen = Phone.next();
        }
        assertTrue(first instanceof SplashActivity && screen instanceof LogoActivity);
        return screen;
    }

    /** Taps a home button and starts the tabs it opens, keeping their controller. */
    static ActivityController<TabActivity> tabs(String button) {
        Activity home = home();
        Phone.tap(Phone.find(home.getWindow().getDecorView(), button));
        // The tabs are built from the started intent with a controller, rather than followed with
        // Phone.next, so a test can pause and resume the tab host.
        Intent intent = shadowOf(Phone.app()).getNextStartedActivity();
        ActivityController<TabActivity> tabs = Robolectric.buildActivity(TabActivity.class, intent).setup();
        Phone.idle();
        return tabs;
    }

    static ProgressDialog progress() {
        // Searches from the newest dialog back, so after a refresh it finds the new progress
        // dialog rather than the first one.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof ProgressDialog)
                return (ProgressDialog) shown.get(i);
        throw new AssertionError("No progress dialog");
    }

    static ProgressDialog loaded(ProgressDialog dialog) throws Exception {
        Phone.until(() -> !dialog.isShowing());
        return dialog;
    }

    static ListView list(TabActivity tabs) {
        return (ListView) tabs.getLocalActivityManager().getActivity("News").findViewById(R.id.ListViewAmazing);
    }

    /** Each row as "header | TITLE | icon | read", the row drawn by the app's adapter. */
    static List<String> rows(TabActivity tabs) {
        ListView list = list(tabs);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView header = row.findViewById(R.id.TextViewHeader), title = row.findViewById(R.id.TextViewTitle);
            // The icon is named after the resource its drawable was made from. A row counts as
            // read when its title has the read colour. A header is recorded only where its layout
            // is visible, which is once per day.
            int icon = shadowOf(((ImageView) row.findViewById(R.id.ImageViewNewsType)).getDrawable()).getCreatedFromResId();
            rows.add((row.findViewById(R.id.LinearLayoutHeader).getVisibility() == View.VISIBLE ? header.getText() : "")
                    + " | " + title.getText() + " | " + Phone.app().getResources().getResourceEntryName(icon)
                    + (title.getCurrentTextColor() == Phone.app().getColor(R.color.color_text_new_title_read) ? " | read" : ""));
        }
        return rows;
    }

    static String header(int daysAgo) {
        return new SimpleDateFormat("EEEE, MMMM dd yyyy").format(day(daysAgo, 0));
    }

    static void tapRow(TabActivity tabs, int position) {
        ListView list = list(tabs);
        // Goes through the list's item listener as a tap would, then idles so the screen it starts
        // is created.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Phone.idle();
    }

    @Test
    public void newsTabListsTheRecentItemsOfEveryFeed() throws Exception {
        serveFeeds();
        TabActivity tabs = tabs("Industry News").get();
        ProgressDialog dialog = loaded(progress());

        // Seven feeds are requested, and the failing one still counts as done, so the title
        // reaches 100%.
        assertEquals("Downloading... 100%", shadowOf(dialog).getTitle());
        assertTrue(LocalServer.requests().containsAll(List.of(RENTAL, VOLVO, RER, ENR,
                Constants.FEED_JLGS[0], Constants.FEED_JLGS[1], Constants.FEED_DOOSANS[0])));
        assertTrue(Phone.texts(tabs).contains("Industry News"));
        // Rows are newest first. The 40-day-old item and the duplicate link are absent. Two items
        // from the same day share one header, so the second row has none.
        assertEquals(List.of(header(1) + " | RENTAL FAIR | icon_blueline",
                " | MARKET REPORT | icon_rer",
                header(3) + " | LOADER | icon_volvo",
                header(4) + " | DOOSAN POWER | icon_doosan",
                header(5) + " | JLG LIFT | icon_jlg"), rows(tabs));
    }

    @Test
    public void anItemOpensItsDetailsWhoseTitleAndMoreOpenTheLink() throws Exception {
        serveFeeds();
        TabActivity tabs = tabs("Industry News").get();
        loaded(progress());
        tapRow(tabs, 0);
        // The details screen shows the description with its HTML tags removed, the creator after
        // "By ", and the publish date in its own pattern.
        Activity details = Phone.next();
        View screen = details.getWindow().getDecorView();

        List<String> texts = Phone.texts(details);
        assertTrue(texts.toString(), texts.containsAll(List.of("Rental fair", "Big fair", "By Jane Roe",
                new SimpleDateFormat("MMMM dd,yyyy hh:mm a").format(day(1, 10)), "More")));
        assertEquals(R.drawable.icon_blueline, shadowOf(((ImageView) details.findViewById(R.id.ImageViewNewsType))
                .getDrawable()).getCreatedFromResId());
        Phone.tap(Phone.find(screen, "Rental fair"));
        // Both the title and More start the web screen with the item's link in a mobile form
        // rewritten from the feed's link.
        assertEquals("http://m.company.example/news/fair", Phone.next().getIntent().getStringExtra("URL"));
        Phone.tap(Phone.find(screen, "More"));
        assertEquals("http://m.company.example/news/fair", Phone.next().getIntent().getStringExtra("URL"));

        tapRow(tabs, 1);
        texts = Phone.texts(Phone.next());
        assertTrue(texts.contains("Market report"));
        assertFalse(texts.toString(), texts.toString().contains("By "));
    }

    @Test
    public void webPageShowsItsUrlAndTheWebBarBackClosesIt() {
        // The details screen is started directly, without the splash, so IOHelper gets its context
        // here as the splash would have given it.
        IOHelper.sharedInstance().setContext(Phone.app());
        News news = new News();
        news.setTitle("Rental fair");
        news.setLink("http://m.company.example/news/fair");
        Activity details = Phone.start(new Intent(Phone.app(), NewsDetailsActivity.class).putExtra("News", news));
        Phone.tap(Phone.find(details.getWindow().getDecorView(), "More"));
        Activity web = Phone.next();

        List<String> texts = Phone.texts(web);
        assertTrue(texts.toString(), texts.contains("[web page http://m.company.example/news/fair]"));
        assertFalse(texts.contains("More"));
        // The web bar's back button is wired to onCloseActivity, which finishes the screen.
        Phone.tap(web.findViewById(R.id.ButtonBack));
        assertTrue(web.isFinishing());
    }

    @Test
    public void anOpenedItemStaysGreyAfterARestart() throws Exception {
        serveFeeds();
        ActivityController<TabActivity> tabs = tabs("Industry News");
        loaded(progress());
        tapRow(tabs.get(), 2);
        Phone.next();
        // Pausing and resuming the tab host makes the list redraw with the opened row in the read
        // colour.
        tabs.pause().resume(); // back from the details
        assertEquals(header(3) + " | LOADER | icon_volvo | read", rows(tabs.get()).get(2));

        // The read mark outlives this restart, and the unopened row next to it stays unread.
        Phone.prepare(); // the app's process starts again
        TabActivity again = tabs("Industry News").get();
        loaded(progress());
        List<String> rows = rows(again);
        assertEquals(header(3) + " | LOADER | icon_volvo | read", rows.get(2));
        assertEquals(" | MARKET REPORT | icon_rer", rows.get(1));
    }

    @Test
    public void cancelKeepsWhatArrivedAndRefreshLoadsAgain() throws Exception {
        serveFeeds();
        // The seventh download (the Doosan feed, asked last) waits until the test ends.
        AtomicInteger count = new AtomicInteger();
        // Seven threads with an unbounded queue run the other six downloads at once. The counter
        // drops only the seventh execute, so that feed never finishes.
        IOHelper.LIMITED_TASK_EXECUTOR = new ThreadPoolExecutor(7, 7, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {
            @Override
            public void execute(Runnable task) {
                if (count.incrementAndGet() != 7)
                    super.execute(task);
            }
        };
        TabActivity tabs = tabs("Industry News").get();
        ProgressDialog dialog = progress();
        // With six of seven downloads done, 6 × 100 / 7 = 85.7, shown as 85%, so this waits for
        // exactly that state.
        Phone.until(() -> "Downloading... 85%".equals(String.valueOf(shadowOf(dialog).getTitle())));
        // The positive button cancels: the dialog closes and the list keeps the rows parsed so
        // far.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("RENTAL FAIR", "MARKET REPORT", "LOADER", "JLG LIFT"), titles(rows(tabs)));

        // The right image button refreshes. The counter is now past seven, so every download runs
        // and the missing feed's row appears.
        Phone.tap(tabs.findViewById(R.id.ImageButtonRight));
        loaded(progress());
        assertEquals(List.of("RENTAL FAIR", "MARKET REPORT", "LOADER", "DOOSAN POWER", "JLG LIFT"), titles(rows(tabs)));
        assertEquals(2, LocalServer.requests().stream().filter(RENTAL::equals).count());
    }

    static List<String> titles(List<String> rows) {
        List<String> titles = new ArrayList<String>();
        for (String row : rows)
            titles.add(row.split(" \\| ")[1]);
        return titles;
    }
}
