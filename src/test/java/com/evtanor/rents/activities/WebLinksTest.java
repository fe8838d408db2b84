/*
 * Checks the Web Links list reached from the More tab, starting from the news tabs. It taps each
 * row of the table in turn and pairs the row's title with the page the web screen loaded. The nine
 * pairs are then compared in order.
 */
package com.evtanor.rents.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.evtanor.rents.R;
import com.evtanor.rents.host.HostRunner;
import com.evtanor.rents.host.LocalServer;
import com.evtanor.rents.host.Phone;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** More tab, Web Links: the nine rows, each opening its site in the web screen. */
@RunWith(HostRunner.class)
public class WebLinksTest {

    @Test
    public void eachOfTheNineRowsOpensItsSite() throws Exception {
        Phone.prepare();
        LocalServer.reset();
        TabActivity tabs = NewsScreensTest.tabs("Industry News").get();
        // More is searched for only inside the tab widget, so another view reading More elsewhere
        // isn't tapped.
        Phone.tap(Phone.find(tabs.findViewById(android.R.id.tabs), "More"));
        Phone.tap(Phone.find(tabs.getWindow().getDecorView(), "Web Links"));
        Activity links = Phone.next();
        ViewGroup table = links.findViewById(R.id.TableViewList);

        List<String> opened = new ArrayList<String>();
        for (int i = 0; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            // Texts come in screen order, and the first two belong to the title bar, so row i's
            // title is at i + 2. This assumes each row contributes one text.
            String title = Phone.texts(links).get(i + 2); // after the title bar's Back and "Links"
            Phone.tap(row);
            Activity web = Phone.next();
            // Keeps only the web screen's text that starts with "[web", which names the page it
            // loaded.
            opened.add(title + " " + Phone.texts(web).stream().filter(t -> t.startsWith("[web")).findFirst().get());
        }
        assertEquals(List.of(
                "Sample Hire [web page http://www.samplehire.example]",
                "Doosan Portable Power [web page http://www.doosanportablepower.com/en/index]",
                "Genie [web page http://genielift.com]",
                "JLG [web page http://www.jlg.com/en-US/Home.html]",
                "Magnum Power [web page http://www.m-p-llc.com]",
                "Multiquip [web page http://www.multiquip.com]",
                "Skyjack [web page http://www.skyjack.com]",
                "Example Equipment [web page http://www.equipment.example/]",
                "Wacker Neuson [web page https://products.wackerneuson.com]"), opened);
    }
}
