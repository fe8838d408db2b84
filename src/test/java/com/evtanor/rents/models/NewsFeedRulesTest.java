/*
 * Tests the news rules directly, without screens. RSSReader.parseNews turns an RSS string and a
 * news type into a Channel, keeping only items from the last 30 days whose pubDate is in the form
 * that type expects. Channel sorts items, removes items with duplicate links, and stores read
 * links in a file at IOHelper's news-read path. The static helpers build feeds and dates relative
 * to today in the machine's zone, so the expected results do not depend on the day the tests run.
 */
package com.evtanor.rents.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evtanor.rents.host.HostRunner;
import com.evtanor.rents.host.Phone;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules the news screens rest on: RSSReader.parseNews and Channel's sort, duplicates and read marks. */
@RunWith(HostRunner.class)
public class NewsFeedRulesTest {

    /**
     * TYPE2 is date only, TYPE3 is a 12-hour time with no zone, and DEFAULT is the RFC 822 style
     * with a zone. All are formatted with Locale.US.
     */
    public static final String TYPE2 = "yyyy-MM-dd", TYPE3 = "EEE, dd MMM yyyy hh:mm", DEFAULT = "EEE, d MMM yyyy HH:mm:ss z";

    /** Midnight daysAgo days before today plus hour hours, in this machine's zone. */
    public static Date day(int daysAgo, int hour) {
        // The fields are cleared to midnight before moving back, then hours are added, so day(29,
        // 10) is 10:00 on the day 29 days ago.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, -daysAgo);
        c.add(Calendar.HOUR_OF_DAY, hour);
        return c.getTime();
    }

    public static String date(String form, Date date) {
        return new SimpleDateFormat(form, Locale.US).format(date);
    }

    public static String item(String title, String link, String pubDate) {
        return "<item><title>" + title + "</title><link>" + link + "</link><pubDate>" + pubDate + "</pubDate></item>";
    }

    public static String rss(String... items) {
        // The channel link is on the company host, and the mobile-link test relies on that host.
        return "<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel><title>Feed</title><link>http://www.company.example/</link>"
                + String.join("", items) + "</channel></rss>";
    }

    static List<String> titles(Channel channel) {
        List<String> titles = new ArrayList<String>();
        for (News news : channel.getItems())
            titles.add(news.getTitle());
        return titles;
    }

    @Test
    public void eachDateFormKeepsTheLast30Days() {
        RSSReader reader = RSSReader.sharedInstance();
        // Dates 29 and 31 days back fall on either side of the 30-day cut.
        Date recent = day(29, 10), old = day(31, 10);

        // Type 2 reads only TYPE2 dates, so the DEFAULT-dated item is dropped along with the old
        // one. The kept date is midnight, day(29, 0), because the form has no time.
        Channel doosan = reader.parseNews(rss(item("new", "http://d/1", date(TYPE2, recent)),
                item("old", "http://d/2", date(TYPE2, old)),
                item("other form", "http://d/3", date(DEFAULT, recent))), 2);
        assertEquals(List.of("new"), titles(doosan));
        News news = doosan.getItems().get(0);
        assertEquals(day(29, 0), news.getDate());
        assertEquals(2, news.getNewsType());
        assertEquals(new SimpleDateFormat("MMMM dd,yyyy").format(recent), news.getPubDate());
        assertEquals(new SimpleDateFormat("EEEE, MMMM dd yyyy").format(recent), news.getStandardFormatDate());

        // Type 3 keeps the time, so the date equals recent exactly, and the displayed date adds
        // hh:mm a.
        Channel jlg = reader.parseNews(rss(item("new", "http://j/1", date(TYPE3, recent)),
                item("old", "http://j/2", date(TYPE3, old)),
                item("other form", "http://j/3", date(TYPE2, recent))), 3);
        assertEquals(List.of("new"), titles(jlg));
        assertEquals(recent, jlg.getItems().get(0).getDate());
        assertEquals(new SimpleDateFormat("MMMM dd,yyyy hh:mm a").format(recent), jlg.getItems().get(0).getPubDate());

        // Each of these types reads DEFAULT dates. The item with an explicit +0000 offset from a
        // day ago is kept, while the TYPE3-dated and undated items are dropped.
        for (int type : new int[] {0, 1, 4, 5}) {
            Channel other = reader.parseNews(rss(item("new", "http://o/1", date(DEFAULT, recent)),
                    item("zone", "http://o/2", date("EEE, d MMM yyyy HH:mm:ss", day(1, 0)) + " +0000"),
                    item("old", "http://o/3", date(DEFAULT, old)),
                    item("other form", "http://o/4", date(TYPE3, recent)),
                    "<item><title>no date</title><link>http://o/5</link></item>"), type);
            assertEquals(List.of("new", "zone"), titles(other));
            assertEquals(recent, other.getItems().get(0).getDate());
            assertEquals(type, other.getItems().get(1).getNewsType());
        }
    }

    @Test
    public void malformedFeedsGiveNoItems() {
        // Every malformed input below yields null rather than an empty channel, so callers must
        // check for null.
        RSSReader reader = RSSReader.sharedInstance();
        String ok = item("ok", "http://x/1", date(DEFAULT, day(1, 9)));
        // What a failed download hands the parser.
        assertNull(reader.parseNews("", 0));
        // Cut short, unclosed and not XML at all.
        assertNull(reader.parseNews(rss(ok).substring(0, 120), 0));
        assertNull(reader.parseNews(rss(ok, "<item><title>open</item>"), 0));
        assertNull(reader.parseNews("<html><body>Not found</body>", 0));
        // A page with no channel element.
        assertNull(reader.parseNews("<html><body><p>Moved</p></body></html>", 0));
    }

    @Test
    public void itemLinksMoveToTheMobileSite() {
        // Links on the channel's own www host are moved to its m host. The channel link and links
        // on other hosts stay as given.
        Channel channel = RSSReader.sharedInstance().parseNews(rss(
                item("company", "http://www.company.example/news/7", date(DEFAULT, day(1, 9))),
                item("elsewhere", "http://www.enr.com/a", date(DEFAULT, day(1, 9)))), 0);
        assertEquals("http://www.company.example/", channel.getLink());
        assertEquals("http://m.company.example/news/7", channel.getItems().get(0).getLink());
        assertEquals("http://www.enr.com/a", channel.getItems().get(1).getLink());
    }

    @Test
    public void sortingPutsNewestFirstAndKeepsOneItemPerLink() {
        // Type 2 feeds give every item of a day the same time, so many dates are equal.
        Channel channel = new Channel();
        // The test builds 60 items over 50 links, so i and i+50 share a link for i below 10.
        // (i*7)%5 gives only five distinct days, so most dates tie.
        for (int i = 0; i < 60; i++) {
            News news = new News();
            news.setTitle("n" + i);
            news.setLink("http://x/" + (i % 50));
            news.setDate(day((i * 7) % 5, 0));
            channel.getItems().add(news);
        }
        // Sorting runs before duplicate removal. Afterwards 50 items remain, and no item is newer
        // than the one before it.
        channel.sortNews();
        channel.clearDuplicates();
        assertEquals(50, channel.getItems().size());
        for (int i = 1; i < channel.getItems().size(); i++)
            assertFalse(channel.getItems().get(i).getDate().after(channel.getItems().get(i - 1).getDate()));
    }

    @Test
    public void readMarksSurviveABrokenFile() throws Exception {
        Phone.prepare();
        IOHelper.sharedInstance().setContext(Phone.app());
        IOHelper.sharedInstance().fileSystemInit();
        // Overwrites the read-marks file with bytes that do not form a saved set.
        FileOutputStream out = new FileOutputStream(IOHelper.sharedInstance().getNewsReadPath());
        out.write("not a saved set".getBytes());
        out.close();
        News read = new News();
        read.setLink("http://x/read");

        Channel broken = new Channel();
        // Loading the unreadable file starts with no marks. setNewsRead then saves the mark so
        // that a new Channel loads it.
        broken.loadReads();
        assertFalse(broken.isNewsRead(read));
        broken.setNewsRead(read);
        Channel later = new Channel();
        later.loadReads();
        assertTrue(later.isNewsRead(read));
    }
}
