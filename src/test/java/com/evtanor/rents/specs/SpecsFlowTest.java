/*
 * Drives the specs screens end to end under Robolectric against a local HTTP server. Before each
 * test, setUp resets the simulated phone and the server and publishes one vendor's feed, category
 * map, images and PDFs. Static helpers build feed XML nodes, JPEG and PDF bytes, and open the tabs
 * at the Specs page. They walk from the vendor grid to categories, models and details, each step
 * reusing the one before. pump steps the main looper one task at a time, so the progress dialog's
 * titles can be recorded while background downloads run. Started intents come from the application
 * shadow: taken consumes the next one, while started only peeks at it.
 */
package com.evtanor.rents.specs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.evtanor.rents.R;
import com.evtanor.rents.activities.*;
import com.evtanor.rents.activities.TabActivity;
import com.evtanor.rents.host.*;
import com.evtanor.rents.models.IOHelper;

import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

/** The specs jobs as a user runs them: vendors, refresh, categories, models, details, PDF viewer. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpecsFlowTest {
    /**
     * F is the base of every image and PDF URL the fixtures serve, FEED plus a vendor id is that
     * vendor's model feed, and MAP is the one category-image map shared by all vendors.
     */
    static final String F = "http://files.rental.example/";
    static final String FEED = "http://www.rental-host.example/equipment-list-by-manufacturer/";
    static final String MAP = "http://www.rental-host.example/api/iphone/category-image";

    /** A feed node with every field the app reads; later tags override earlier ones. */
    static String model(String nid, String name, String cat, String order, String show, String big, String thumb, String... more) {
        // The fixed pairs name every field, with empty document and small-image tags; the extra
        // pairs are appended, not merged, so passing "Specifications", url puts a second
        // Specifications element after the empty one.
        List<String> kv = new ArrayList<String>(Arrays.asList("Nid", nid, "Model", name, "Mobile_Category", cat,
                "Category", cat, "order", order, "display_in_app", show, "Image_640x400", big, "Image_640x576", "",
                "Image_320x166", "", "Image_80x80", thumb, "Specifications", "", "Brochure", "", "Owners_Manual", "",
                "Parts_Manual", ""));
        kv.addAll(Arrays.asList(more));
        return node(kv.toArray(new String[0]));
    }

    /**
     * One row of the category map; unlike model it takes no extra pairs, so all six tags are
     * present even when empty.
     */
    static String category(String vendor, String cat, String i576, String i400, String i332, String thumb) {
        return node("manufacturer_id", vendor, "category", cat, "Image_640x576", i576, "Image_640x400", i400,
                "Image_640x332", i332, "Image_80x80", thumb);
    }

    /**
     * kv must alternate tag and value, and values go in unescaped, so callers pass text that is
     * already escaped, as serveBobcat does with the Width markup.
     */
    static String node(String... kv) {
        StringBuilder b = new StringBuilder("<node>");
        for (int i = 0; i < kv.length; i += 2)
            b.append("<" + kv[i] + ">" + kv[i + 1] + "</" + kv[i] + ">");
        return b + "</node>";
    }

    /**
     * Writes a black RGB image of the given size; the tests tell which served image the app shows
     * by its decoded width, so each image has a distinct width.
     */
    static byte[] jpeg(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /**
     * Saves a document of blank pages; pdfViewerEmailsWithSignature counts these pages again after
     * the signature is merged in.
     */
    static byte[] pdf(int pages) throws Exception {
        PDDocument doc = new PDDocument();
        for (int i = 0; i < pages; i++)
            doc.addPage(new PDPage());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.save(out);
        doc.close();
        return out.toByteArray();
    }

    /** Bobcat (6713): Skid Steers T450 (no thumbnail on the server), S70 (twice), Excavators E10, a hidden E35. */
    static void serveBobcat() throws Exception {
        // S70 appears twice (Nid 2 and 5), E35 is hidden with display_in_app no, and E10 has an
        // empty 640x400 tag followed by an Image_640x576 one. T450's Engine value is empty and its
        // Width value is escaped bold markup, which specDetails expects as plain "60 in".
        LocalServer.serve(FEED + "6713", "<nodes>"
                + model("1", "T450", "Skid Steers", "1", "yes", F + "b1.jpg", F + "t1.jpg",
                        "Specifications", F + "d1.pdf", "Owners_Manual", F + "d1o.pdf", "Parts_Manual", F + "d1p.pdf",
                        "Specifications_Title_1", "Operating Weight", "Specifications_Value_1", "5,000 lb",
                        "Specifications_Title_2", "Engine", "Specifications_Value_2", "",
                        "Specifications_Title_3", "Width", "Specifications_Value_3", "&lt;b&gt;60 in&lt;/b&gt;")
                + model("2", "S70", "Skid Steers", "2", "yes", F + "b2.jpg", F + "t2.jpg")
                + model("3", "E10", "Excavators", "3", "yes", "", F + "t3.jpg", "Image_640x576", F + "b3.jpg")
                + model("4", "E35", "Excavators", "0", "no", F + "b4.jpg", F + "t4.jpg")
                + model("5", "S70", "Skid Steers", "4", "yes", F + "b5.jpg", F + "t5.jpg") + "</nodes>");
        // The map has a row for another vendor and a second Skid Steers row for 6713. The flow
        // test asserts that x.jpg and cs2.jpg are never requested, so only the vendor's first row
        // per category counts.
        LocalServer.serve(MAP, "<nodes>"
                + category("1907", "Skid Steers", F + "x.jpg", "", "", F + "xt.jpg")
                + category("6713", "Skid Steers", "", F + "cs.jpg", F + "cs332.jpg", F + "cst.jpg")
                + category("6713", "Excavators", F + "ce.jpg", F + "ce400.jpg", "", F + "cet.jpg")
                + category("6713", "Skid Steers", F + "cs2.jpg", "", "", F + "cs2t.jpg") + "</nodes>");
        // Pairs of file stem and JPEG width. t1 is left out so T450 has no thumbnail on the
        // server, and b4 of the hidden model is not served. Large images are wide (70, 90) and
        // thumbnails are 8.
        String[] images = {"b1", "70", "b2", "90", "b3", "20", "b5", "20", "t2", "8", "t3", "8", "t5", "8",
                "cs", "60", "ce", "50", "cst", "8", "cet", "8"};
        for (int i = 0; i < images.length; i += 2)
            LocalServer.serve(F + images[i] + ".jpg", jpeg(Integer.parseInt(images[i + 1]), 20));
        // d1.pdf is a real two-page PDF. The owners manual URL returns plain text and d1p.pdf is
        // not served, which gives the failure cases of the viewer and details tests.
        LocalServer.serve(F + "d1.pdf", pdf(2));
        LocalServer.serve(F + "d1o.pdf", "not a pdf");
    }

    /**
     * The server is cleared and the Bobcat files served again each time, so no test sees requests
     * recorded or files served by another.
     */
    @Before
    public void setUp() throws Exception {
        Phone.prepare();
        LocalServer.reset();
        serveBobcat();
    }

    /** The tabs at Specs, as the home screen opens them. */
    static TabActivity tabs() {
        // IOHelper is a shared singleton, so its context and file system are set up before the
        // activity is started; TabIndex 1 selects the Specs tab.
        io().setContext(Phone.app());
        io().fileSystemInit();
        return (TabActivity) Phone.start(new Intent(Phone.app(), TabActivity.class).putExtra("TabIndex", 1));
    }

    static GridView grid(TabActivity tabs) {
        // The grid belongs to the child activity the tab host is showing, not to the TabActivity's
        // own window.
        return (GridView) tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.gridview);
    }

    static void tapVendor(GridView grid, int position) {
        // Idling after the click lets the posted work run, so the download question or the started
        // intent is there when the caller looks.
        grid.performItemClick(grid.getChildAt(position), position, position);
        Phone.idle();
    }

    static IOHelper io() {
        return IOHelper.sharedInstance();
    }

    static Intent taken() {
        // getNextStartedActivity removes the intent from the queue, so a second call sees the next
        // one.
        return shadowOf(Phone.app()).getNextStartedActivity();
    }

    static void opens(Class<?> screen, Intent intent) {
        // Compares class names only; extras are checked by the callers.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    static Intent started() {
        // Peeks without consuming, so the intent stays queued for a later taken() or Phone.next().
        return shadowOf(Phone.app()).peekNextStartedActivity();
    }

    static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
    }

    /** Runs the main looper one task at a time until done, noting each new title of the progress dialog. */
    static List<String> pump(Callable<Boolean> done) throws Exception {
        // The wall-clock limit of 20 s turns a download that never finishes into an assertion
        // failure instead of a hang.
        List<String> titles = new ArrayList<String>();
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // When the looper is idle the loop sleeps 5 ms so background threads can post their
            // results. Otherwise it runs exactly one task, so every title the dialog takes between
            // tasks can be sampled.
            if (shadowOf(Looper.getMainLooper()).isIdle())
                Thread.sleep(5);
            else
                shadowOf(Looper.getMainLooper()).runOneTask();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof ProgressDialog) {
                String title = String.valueOf(shadowOf(dialog).getTitle());
                // Only a title that differs from the last one recorded is added, so a title
                // repeated over several tasks appears once.
                if (titles.isEmpty() || !titles.get(titles.size() - 1).equals(title))
                    titles.add(title);
            }
        }
        // Whatever was still queued when the condition turned true runs here before the titles are
        // returned.
        Phone.idle();
        return titles;
    }

    static Callable<Boolean> alertSays(String message) {
        return () -> {
            // Only the latest alert is checked, and it must be showing with exactly this message,
            // so an older alert with the same text does not count.
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            return alert != null && alert.isShowing() && message.equals(String.valueOf(shadowOf(alert).getMessage()));
        };
    }

    /**
     * Uses the peeking started(), so waiting on it leaves the intent for the test to consume.
     */
    static final Callable<Boolean> STARTED = () -> started() != null;

    static CategoriesActivity categories() throws Exception {
        // Taps Bobcat at position 0, confirms the download question, waits for the categories
        // intent and then lets Phone.next start that screen.
        tapVendor(grid(tabs()), 0);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        pump(STARTED);
        return (CategoriesActivity) Phone.next();
    }

    static List<String> wheel(Activity screen) {
        List<String> texts = new ArrayList<String>();
        ViewGroup wheel = (ViewGroup) screen.findViewById(R.id.WheelViewMain);
        // Collects the name text of each wheel child in child order, which is the order the screen
        // lists its entries.
        for (int i = 0; i < wheel.getChildCount(); i++)
            texts.add(((TextView) wheel.getChildAt(i).findViewById(R.id.TextViewName)).getText().toString());
        return texts;
    }

    static Bitmap image(View view) {
        return image(((ImageView) view).getDrawable());
    }

    static Bitmap image(Drawable drawable) {
        // Throws ClassCastException if the view shows anything other than a BitmapDrawable.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    static Activity models() throws Exception {
        Activity categories = categories();
        // Child 1 of the category wheel is Skid Steers, since the wheel lists Excavators first.
        Phone.tap(((ViewGroup) categories.findViewById(R.id.WheelViewMain)).getChildAt(1));
        Phone.tap(categories.findViewById(R.id.ImageButtonNext));
        return Phone.next();
    }

    static Activity details() throws Exception {
        Activity models = models();
        // Next is pressed without touching the wheel, so the details screen opens for the first
        // model, T450.
        Phone.tap(models.findViewById(R.id.ImageButtonNext));
        return Phone.next();
    }

    static void tapText(Activity screen, String text) {
        // Searches the whole decor view for the visible text; the assertion message names the text
        // that was not found.
        View view = Phone.find(screen.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        Phone.tap(view);
    }

    @Test
    public void vendorsDownloadThenOpenCategories() throws Exception {
        // Takes the full path a user does: launch, the Accept screen, then the home screen's
        // Equipment Specs entry.
        Phone.launch();
        tapText(Phone.next(), "Accept");
        Activity home = Phone.next();
        tapText(home, "Equipment Specs");
        TabActivity tabs = (TabActivity) Phone.next();
        GridView grid = grid(tabs);
        String[] names = {"Bobcat", "Doosan", "EDCO", "GEHL", "Genie", "Hilti", "JLG", "John Deere", "Magnum", "Mi-T-M",
                "Multiquip", "Skyjack", "Volvo", "Wackers"};
        String[] icons = {"bobcat", "doosan", "edco", "gehl", "genie", "hilti", "jlg", "johndeere", "magnum_products",
                "mitm", "multiquip", "skyjack", "volvo_ce", "wacker_neuson"};
        assertEquals(14, grid.getAdapter().getCount());
        for (int i = 0; i < 14; i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            assertEquals(names[i], ((TextView) item.findViewById(R.id.title)).getText().toString());
            // Each grid icon must match, pixel for pixel, the drawable resource named icon_specs_
            // plus the stem at the same position.
            assertTrue(names[i], image(tabs.getDrawable(tabs.getResources().getIdentifier("icon_specs_" + icons[i], "drawable", tabs.getPackageName()))).sameAs(image(item.findViewById(R.id.icon))));
        }

        tapVendor(grid, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Downloading Bobcat...", shadowOf(ask).getTitle().toString());
        press(ask, DialogInterface.BUTTON_POSITIVE);
        List<String> titles = pump(STARTED);
        // feed and map count 2 of 14 steps, then 12 images (4 models x 2 + 2 categories x 2).
        assertEquals("[Downloading..., 0%, 14%, 21%, 28%, 35%, 42%, 50%, 57%, 64%, 71%, 78%, 85%, 92%, 100%]",
                titles.toString().replace("Downloading... ", ""));
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is already dismissed once the categories intent is queued.
        assertFalse(progress.isShowing());
        Intent intent = taken();
        opens(CategoriesActivity.class, intent);
        assertEquals("6713", intent.getStringExtra("SpecId"));
        assertEquals("Bobcat", intent.getStringExtra("SpecName"));
        List<String> asked = LocalServer.requests();
        // t1.jpg is still requested though it is not served. b3.jpg is fetched for E10 because its
        // 640x400 tag is empty.
        assertTrue(asked.containsAll(Arrays.asList(FEED + "6713", MAP, F + "b1.jpg", F + "t1.jpg", F + "b3.jpg", F + "cs.jpg", F + "cet.jpg")));
        // The hidden model's image, the other vendor's map row and the second Skid Steers row are
        // never fetched.
        assertFalse(asked.contains(F + "b4.jpg") || asked.contains(F + "x.jpg") || asked.contains(F + "cs2.jpg"));

        // Saved now: it opens at once, without asking or downloading.
        int before = LocalServer.requests().size();
        tapVendor(grid, 0);
        // No new dialog appears: the latest dialog is still the finished progress dialog from the
        // first download.
        assertSame(progress, ShadowDialog.getLatestDialog());
        opens(CategoriesActivity.class, taken());
        assertEquals(before, LocalServer.requests().size());

        // The tab bar's right button leads to the refresh screen.
        Phone.tap(tabs.getRightNavButton());
        opens(RefreshSpecsActivity.class, started());
    }

    @Test
    public void vendorDownloadFailsOrIsCancelled() throws Exception {
        GridView grid = grid(tabs());
        // Doosan's feed is missing on the server.
        tapVendor(grid, 1);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        pump(alertSays("Couldn't read files"));
        assertNull(started());
        assertFalse(io().isSavedSpecData("1907"));

        // Cancel on the question downloads nothing.
        tapVendor(grid, 0);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        Phone.idle();
        assertFalse(LocalServer.requests().contains(FEED + "6713"));

        // Cancel on the progress dialog stops the download: no screen, no alert, nothing left running.
        tapVendor(grid, 0);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Exactly one task runs, enough to show the progress dialog but not to finish the download
        // before it is cancelled.
        shadowOf(Looper.getMainLooper()).runOneTask();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // The progress dialog's cancel sits on its positive button.
        press(progress, DialogInterface.BUTTON_POSITIVE);
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) IOHelper.LIMITED_TASK_EXECUTOR;
        // The test waits until the shared executor has no active or queued task, so the cancelled
        // download and its image tasks have stopped before the checks that nothing was saved or
        // started.
        Phone.until(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        Phone.idle();
        assertFalse(progress.isShowing());
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertNull(started());
        assertFalse(io().isSavedSpecData("6713"));
    }

    @Test
    public void refreshSpecsDownloadsAgain() throws Exception {
        TabActivity tabs = tabs();
        Phone.tap(tabs.getRightNavButton());
        Activity refresh = Phone.next();
        assertTrue(Phone.texts(refresh).containsAll(Arrays.asList("Refresh Specs", "Bobcat", "Volvo", "Wackers")));

        // A row downloads its vendor again, replacing what is on the device.
        File thumb = new File(io().getImagePath("6713", "model_images/2S70_80x80"));
        thumb.getParentFile().mkdirs();
        Files.write(thumb.toPath(), "old".getBytes());
        tapText(refresh, "Bobcat");
        pump(alertSays("Download Success"));
        assertArrayEquals(jpeg(8, 20), Files.readAllBytes(thumb.toPath()));
        assertTrue(io().isSavedSpecData("6713"));

        // "refresh all" asks first, then downloads the 14 vendors in one go.
        for (int i : new int[]{1907, 1908, 70154, 1910, 1914, 1917, 6622, 1918, 6456, 1920, 1921, 1928, 6575})
            LocalServer.serve(FEED + i, "<nodes/>");
        tapText(refresh, "Refresh all vendors");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Downloading ...", shadowOf(ask).getTitle().toString());
        press(ask, DialogInterface.BUTTON_POSITIVE);
        List<String> titles = pump(alertSays("Download Success"));
        // Each vendor is 1/14 of the whole.
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("Downloading... 1%", "Downloading... 7%",
                "Downloading... 14%", "Downloading... 50%", "Downloading... 100%")));
        for (String id : new String[]{"6713", "1907", "6575"})
            assertTrue(LocalServer.requests().contains(FEED + id) && io().isSavedSpecData(id));
    }

    @Test
    public void categoriesOnTheWheel() throws Exception {
        Activity categories = categories();
        assertEquals("Bobcat", ((TextView) categories.findViewById(R.id.TextViewTitle)).getText().toString());
        // The wheel is sorted by name, so Excavators comes before Skid Steers although the feed
        // lists Skid Steers first.
        assertEquals(Arrays.asList("Excavators", "Skid Steers"), wheel(categories));
        ViewGroup wheel = (ViewGroup) categories.findViewById(R.id.WheelViewMain);
        for (int i = 0; i < 2; i++)
            assertEquals(8, image(wheel.getChildAt(i).findViewById(R.id.ImageViewThumb)).getWidth());
        View large = categories.findViewById(R.id.ImageViewCategory);
        // Excavators shows ce.jpg, its 640x576 image of width 50, rather than its 640x400 one.
        // Skid Steers has no 640x576 image, so its 640x400 cs.jpg of width 60 is shown.
        assertEquals(50, image(large).getWidth());
        Phone.tap(wheel.getChildAt(1));
        assertEquals(60, image(large).getWidth());
        Phone.tap(categories.findViewById(R.id.ImageButtonNext));
        Intent intent = taken();
        opens(ModelSummaryActivity.class, intent);
        assertEquals("Skid Steers", intent.getStringExtra("CategoryName"));

        // A vendor with nothing on the device has no categories, and Next opens nothing.
        Activity none = Phone.start(new Intent(Phone.app(), CategoriesActivity.class).putExtra("SpecId", "1907").putExtra("SpecName", "Doosan"));
        Phone.tap(none.findViewById(R.id.ImageButtonNext));
        assertNull(started());
    }

    @Test
    public void modelsOnTheWheel() throws Exception {
        Activity models = models();
        // The second S70 (Nid 5) is dropped as a repeated name, keeping Nid 2, which comes first
        // in order.
        assertEquals(Arrays.asList("T450", "S70"), wheel(models));
        // T450 has no thumbnail on the server: it is made from its large image.
        ViewGroup wheel = (ViewGroup) models.findViewById(R.id.WheelViewMain);
        // t1 is not served, so the 80x80 thumbnail is made from b1.jpg and saved under the
        // Nid-plus-model name.
        Bitmap thumb = image(wheel.getChildAt(0).findViewById(R.id.ImageViewThumb));
        assertEquals("80x80", thumb.getWidth() + "x" + thumb.getHeight());
        assertTrue(new File(io().getImagePath("6713", "model_images/1T450_80x80")).exists());
        View large = models.findViewById(R.id.ImageViewCategory);
        // 70 and 90 are the widths of b1 and b2, the large images of T450 and S70.
        assertEquals(70, image(large).getWidth());
        Phone.tap(wheel.getChildAt(1));
        assertEquals(90, image(large).getWidth());
        Phone.tap(models.findViewById(R.id.ImageButtonNext));
        Intent intent = started();
        opens(SpecDetailsActivity.class, intent);
        assertEquals("2", ((com.evtanor.rents.models.SpecModel) intent.getSerializableExtra("Spec")).mNID);
    }

    @Test
    public void specDetails() throws Exception {
        Activity details = details();
        List<String> texts = Phone.texts(details);
        // The Engine row, whose value is empty, is left out and the Width markup is stripped. Only
        // three document labels show because the Brochure tag is empty.
        assertEquals(Arrays.asList("Bobcat", "Skid Steers T450", "Operating Weight", "5,000 lb", "Width", "60 in",
                "Specifications", "Owners Manual", "Parts Manual"), texts.subList(texts.indexOf("Bobcat"), texts.size()));

        // The call button first asks with the number as the dialog title; only its positive button
        // places the ACTION_CALL.
        Phone.tap(details.findViewById(R.id.ImageButtonCallNow));
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1-555-010-0199", shadowOf(call).getTitle().toString());
        press(call, DialogInterface.BUTTON_POSITIVE);
        Phone.idle();
        Intent dial = taken();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:1-555-010-0199", dial.getDataString());

        File pdf = new File(io().getPdfPath("6713", "1spec"));
        // The PDF is not part of the vendor download; it is fetched on the first tap and saved
        // under the Nid followed by "spec".
        assertFalse(pdf.exists());
        tapText(details, "Specifications");
        pump(STARTED);
        Intent open = taken();
        opens(PDFNetViewerActivity.class, open);
        assertEquals(Uri.fromFile(pdf), open.getParcelableExtra("URI"));
        assertTrue(pdf.exists());

        tapText(details, "Parts Manual");
        // d1p.pdf is not served, so the alert shows, no viewer starts and no file is left behind.
        pump(alertSays("Sorry, could not download the pdf file"));
        assertNull(started());
        assertFalse(new File(io().getPdfPath("6713", "1_partsmanual")).exists());
    }

    @Test
    public void pdfViewerEmailsWithSignature() throws Exception {
        Activity details = details();
        tapText(details, "Specifications");
        pump(STARTED);
        Activity viewer = Phone.next();
        // PDFNet refuses the key: no page view, but the title bar and its email button are there.
        assertNull(viewer.findViewById(R.id.PDFViewMain));
        assertEquals("Bobcat", ((TextView) viewer.findViewById(R.id.TextViewTitle)).getText().toString());
        assertTrue(viewer.findViewById(R.id.ImageButtonRight).isShown());
        Phone.tap(viewer.findViewById(R.id.ImageButtonRight));
        pump(STARTED);
        Intent chooser = taken();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Bobcat Skid Steers T450", send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("Specifications.pdf", stream.getLastPathSegment());
        // The attachment is Specifications.pdf, made of the two pages of d1.pdf followed by every
        // page of the Signature_BL asset.
        PDDocument signature = PDDocument.load(Phone.app().getAssets().open("pdf/Signature_BL.pdf"));
        PDDocument merged = PDDocument.load(new File(stream.getPath()));
        assertEquals(2 + signature.getNumberOfPages(), merged.getNumberOfPages());
        signature.close();
        merged.close();

        // A document that is no PDF cannot be sent.
        tapText(details, "Owners Manual");
        pump(STARTED);
        Activity broken = Phone.next();
        Phone.tap(broken.findViewById(R.id.ImageButtonRight));
        pump(alertSays("Couldn't send email"));
        assertNull(started());
    }
}
