/*
 * Checks the rules under the specs screens directly, without the UI. Feed and map XML are written
 * into vendor "7"'s spec folder and parsed by RSSReader, then filtered by DataManager. Other tests
 * cover SpecModel's document lists, how the async downloaders report a cancel, and IOHelper's
 * download and prepare calls against the local server. The fixture builders and URL constants come
 * from SpecsFlowTest.
 */
package com.evtanor.rents.specs;

import static com.evtanor.rents.specs.SpecsFlowTest.*;
import static org.junit.Assert.*;

import com.evtanor.rents.host.*;
import com.evtanor.rents.models.*;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;

/** The rules the specs jobs rest on: feed and map parsing, matching, de-duplication, documents, downloads. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpecsRulesTest {
    /**
     * The shared IOHelper singleton, set up again in each setUp.
     */
    private IOHelper io;

    @Before
    public void setUp() throws Exception {
        Phone.prepare();
        io = IOHelper.sharedInstance();
        io.setContext(Phone.app());
        io.fileSystemInit();
        // write needs vendor 7's folder to exist, since Files.write does not create parent
        // directories.
        new File(io.getSpecPath("7", "")).mkdirs();
    }

    private void write(String file, String text) throws Exception {
        Files.write(new File(io.getSpecPath("7", file)).toPath(), text.getBytes("UTF-8"));
    }

    /**
     * Reads a public field by reflection and turns it into text, so a null value shows up as
     * "null".
     */
    private static List<String> field(List<?> items, String name) throws Exception {
        List<String> values = new ArrayList<String>();
        for (Object item : items)
            values.add(String.valueOf(item.getClass().getField(name).get(item)));
        return values;
    }

    @Test
    public void feedKeepsShownModelsInNumericOrder() throws Exception {
        // Missing has no order at all. Untagged has no display_in_app and is dropped, as are "Yes"
        // with a capital letter and "no".
        write("feed.xml", "<nodes><node><Nid>7</Nid><Model>Missing</Model><display_in_app>yes</display_in_app></node>"
                + model("1", "Ten", "A", "10", "yes", "", "",
                        "Specifications_Title_1", "Weight", "Specifications_Value_1", "9 t",
                        "Specifications_Title_12", "Height", "Specifications_Value_12", "3 m")
                + model("2", "Two", "A", "2", "yes", "", "")
                + model("3", "None", "A", "", "yes", "", "")
                + model("4", "Capital", "A", "1", "Yes", "", "")
                + model("5", "Hidden", "A", "1", "no", "", "")
                + "<node><Nid>6</Nid><Model>Untagged</Model><order>1</order></node></nodes>");
        Vector<SpecModel> models = RSSReader.sharedInstance().parseSpec("7");
        // Only "yes" shows; models with an empty or no order come first, in feed order, then 2 before 10.
        assertEquals(Arrays.asList("Missing", "None", "Two", "Ten"), field(models, "mModel"));
        SpecModel ten = models.get(3);
        assertEquals("Weight", ten.mSpecificationsTitles[0]);
        assertEquals("9 t", ten.mSpecificationsValues[0]);
        // Title_N and Value_N go to index N - 1, so the twelfth pair lands at index 11.
        assertEquals("Height", ten.mSpecificationsTitles[11]);
        assertEquals("3 m", ten.mSpecificationsValues[11]);

        write("feed.xml", "<nodes><node><Model>Cut");
        // Truncated XML and a vendor with no feed file both give null rather than an empty list.
        assertNull(RSSReader.sharedInstance().parseSpec("7"));
        assertNull(RSSReader.sharedInstance().parseSpec("8"));
    }

    @Test
    public void mapTakesTheVendorsFirstRowOfEachCategory() throws Exception {
        // Vendor 70's Lifts row is skipped though the name matches, the second Lifts row is
        // ignored, and a capitalised Category tag still names the Trucks category.
        write("map.xml", "<nodes>"
                + category("70", "Lifts", "other.jpg", "", "", "")
                + category("7", "Lifts", "first.jpg", "", "", "")
                + category("7", "Lifts", "second.jpg", "", "", "")
                + "<node><manufacturer_id>7</manufacturer_id><Category>Trucks</Category><Image_640x576>t.jpg</Image_640x576></node>"
                + "</nodes>");
        Vector<SpecCategory> map = RSSReader.sharedInstance().parseMap("7");
        assertEquals(Arrays.asList("Lifts", "Trucks"), field(map, "mCategory"));
        assertEquals(Arrays.asList("first.jpg", "t.jpg"), field(map, "mImage640x576"));

        write("map.xml", "<nodes><node><manufacturer_id>7");
        // A truncated map gives null as well.
        assertNull(RSSReader.sharedInstance().parseMap("7"));
    }

    @Test
    public void categoriesAndModelsOfTheVendor() throws Exception {
        // Alpha has three models, two of them S70. Unmapped has no map row, and the map's Other
        // has no model.
        write("feed.xml", "<nodes>"
                + model("1", "S70", "Zeta", "1", "yes", "", "")
                + model("2", "S70", "Alpha", "2", "yes", "", "")
                + model("3", "T450", "Alpha", "3", "yes", "", "")
                + model("4", "S70", "Alpha", "4", "yes", "", "")
                + model("5", "X1", "Mid", "5", "yes", "", "")
                + model("6", "Y1", "Unmapped", "6", "yes", "", "") + "</nodes>");
        write("map.xml", "<nodes>"
                + category("7", "Zeta", "", "", "z332", "zt")
                + category("7", "Alpha", "a576", "a400", "a332", "at")
                + category("7", "Mid", "", "m400", "m332", "mt")
                + category("7", "Other", "o576", "", "", "ot") + "</nodes>");
        Vector<SpecModel> models = RSSReader.sharedInstance().parseSpec("7");
        // Unmapped and Other are left out and the rest are sorted by name. The image is the
        // 640x576 one, else 640x400, else 640x332: Alpha a576, Mid m400, Zeta z332.
        Vector<CategoryInfo> categories = DataManager.sharedInstance().getMobileCategories("7", models);
        // One per mapped category of the models, by name; the largest image there is, and the 80x80 thumbnail.
        List<String> seen = new ArrayList<String>();
        for (CategoryInfo category : categories)
            seen.add(category.getName() + " " + category.getImage() + " " + category.getImageThumbnail());
        assertEquals(Arrays.asList("Alpha a576 at", "Mid m400 mt", "Zeta z332 zt"), seen);
        // A null model list gives null.
        assertNull(DataManager.sharedInstance().getMobileCategories("7", null));

        // A category's models, the first of each name only.
        assertEquals(Arrays.asList("2", "3"), field(DataManager.sharedInstance().getModels("Alpha", models), "mNID"));
        assertNull(DataManager.sharedInstance().getModels("Alpha", null));
    }

    @Test
    public void documentsListedInOneOrderWithTheirNames() throws Exception {
        write("feed.xml", "<nodes>"
                + model("12", "All", "A", "1", "yes", "", "", "Specifications", "s.pdf", "Brochure", "b.pdf",
                        "Owners_Manual", "o.pdf", "Parts_Manual", "p.pdf")
                + model("13", "Some", "A", "2", "yes", "", "", "Brochure", "b.pdf", "Parts_Manual", "p.pdf") + "</nodes>");
        Vector<SpecModel> models = RSSReader.sharedInstance().parseSpec("7");
        SpecModel all = models.get(0), some = models.get(1);
        // Documents come in a fixed order regardless of tag order. A local name is the Nid
        // followed by a per-kind suffix.
        assertEquals(Arrays.asList("Specifications", "Brochure", "Owners Manual", "Parts Manual"), all.getPdfTitles());
        assertEquals(Arrays.asList("12spec", "12_brochure", "12_ownermanual", "12_partsmanual"), all.getPdfLocalNames());
        // Empty documents are skipped, and titles, links and local names stay aligned by index.
        assertEquals(Arrays.asList("Brochure", "Parts Manual"), some.getPdfTitles());
        assertEquals(Arrays.asList("b.pdf", "p.pdf"), some.getPdfLinks());
        assertEquals(Arrays.asList("13_brochure", "13_partsmanual"), some.getPdfLocalNames());
    }

    @Test
    public void cancelledDownloadsReportTheirFailureOnce() throws Exception {
        List<Boolean> reports = new ArrayList<Boolean>();
        OnAsyncTaskListener listener = new OnAsyncTaskListener() {
            public void onStarted(Object task) {
            }

            public void onSuccess(Object task) {
                reports.add(false);
            }

            public void onFailure(Boolean cancelled, Object task) {
                reports.add(cancelled);
            }

            public void onProgress(Double progress, Object task) {
            }
        };
        // An image download reports its cancel, so the vendor download waiting on it can count it.
        SpecOneImageDownloader image = new SpecOneImageDownloader(F + "b1.jpg", io.getImagePath("7", "b1"), true);
        image.mResponder = listener;
        image.executeOnExecutor(IOHelper.LIMITED_TASK_EXECUTOR);
        // Cancelling straight after queueing must give exactly one onFailure with cancelled true.
        image.cancel(true);
        Phone.until(() -> image.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(Arrays.asList(true), reports);

        // The vendor download's Cancel reports the failure once.
        reports.clear();
        // After the reset the server has no feed for vendor 7, so the vendor download has nothing
        // to succeed with.
        LocalServer.reset();
        SpecsDownloader vendor = new SpecsDownloader(Robolectric.setupActivity(Activity.class), false, listener);
        vendor.executeOnExecutor(IOHelper.LIMITED_TASK_EXECUTOR, "7");
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.until(() -> vendor.getStatus() == AsyncTask.Status.FINISHED);
        // Exactly one report: a true for the cancel, with no second report from the failed fetch.
        assertEquals(Arrays.asList(true), reports);
    }

    @Test
    public void downloadsForceOrKeepAndFail() throws Exception {
        LocalServer.reset();
        // The served URL is percent-encoded, so the request for "a b.pdf" only matches if the
        // space is escaped.
        LocalServer.serve(F + "a%20b.pdf", "new");
        String path = io.getPdfPath("7", "doc");
        File file = new File(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "old".getBytes());

        // A file on the device is kept unless forced; a forced one is fetched again (spaces escaped).
        assertTrue(io.downloadFileFromUrl(F + "a b.pdf", path, false));
        assertTrue(LocalServer.requests().isEmpty());
        assertEquals("old", new String(Files.readAllBytes(file.toPath())));
        assertTrue(io.downloadFileFromUrl(F + "a b.pdf", path, true));
        assertEquals("new", new String(Files.readAllBytes(file.toPath())));
        // An answer other than 200 leaves the file; no answer at all removes it.
        assertFalse(io.downloadFileFromUrl(F + "missing.pdf", path, true));
        assertEquals("new", new String(Files.readAllBytes(file.toPath())));
        assertFalse(io.downloadFileFromUrl("http://files.rental.example:1/a.pdf", path, true));
        assertFalse(file.exists());

        // A vendor's data needs both its feed and the category map.
        assertNull(io.prepareSaveSpecData("7"));
        LocalServer.serve(FEED + "7", "<nodes>" + model("1", "S70", "A", "1", "yes", "", "") + "</nodes>");
        assertNull(io.prepareSaveSpecData("7"));
        LocalServer.serve(MAP, "<nodes/>");
        assertEquals(Arrays.asList("S70"), field(io.prepareSaveSpecData("7"), "mModel"));
        LocalServer.serve(FEED + "7", "<nodes><node><Model>Cut");
        assertNull(io.prepareSaveSpecData("7"));
    }
}
