/*
 * Tests three groups of static helpers. XmlUtils queries a parsed DOM by tag, filters nodes by an
 * attribute value, and reads trimmed text and integer attributes, answering null where a value is
 * missing or unparseable. ViewUtils runs a task once a view is shown and tells which half of the
 * screen a view is on. VideoUtils reads a file's size and its width, height and duration from
 * metadata set through Robolectric's shadow.
 */
package com.tornerel.tax.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

/** The tornerel utilities: XML queries, view position and visibility, video metadata. */
@RunWith(RobolectricTestRunner.class)
public class TaxUtilsTest {

    @Test
    public void xmlQueriesKeepOnlyNodesWhoseAttributeMatches() throws Exception {
        // The first MediaFile's text has spaces around it, and its width "wide" is not an integer.
        String xml = "<Ad><MediaFile type=\"video/webm\" width=\"wide\"> a.webm </MediaFile>"
                + "<MediaFile type=\"video/mp4\" width=\"640\">a.mp4</MediaFile><Empty/></Ad>";
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        // Texts come back trimmed, in document order: " a.webm " becomes "a.webm".
        assertEquals(Arrays.asList("a.webm", "a.mp4"), XmlUtils.getTextsByTag(document, "MediaFile"));
        // The first node whose attribute matches gives its text; no match gives null.
        assertEquals("a.mp4", XmlUtils.getTextByTagFiltered(document, "MediaFile", "type", "video/mp4"));
        assertNull(XmlUtils.getTextByTagFiltered(document, "MediaFile", "type", "video/ogg"));
        Node webm = XmlUtils.getNodesByTag(document, "MediaFile", "type", "video/webm").get(0);
        // A width that does not parse gives null instead of an exception.
        assertNull(XmlUtils.getIntAttribute(webm, "width"));
        Node ad = document.getDocumentElement();
        // getChildNodes lists direct children by tag, so index 1 is the mp4 node with width 640.
        assertEquals(Integer.valueOf(640), XmlUtils.getIntAttribute(XmlUtils.getChildNodes(ad, "MediaFile").get(1), "width"));
        // An element with no text gives null, not an empty string.
        assertNull(XmlUtils.getNodeText(XmlUtils.getChildNode(ad, "Empty")));
    }

    @Test
    public void viewSideAndRunWhenShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout row = new LinearLayout(activity);
        View left = new View(activity);
        View right = new View(activity);
        // Two children with equal weight share the row, left half and right half.
        row.addView(left, new LinearLayout.LayoutParams(0, 10, 1));
        row.addView(right, new LinearLayout.LayoutParams(0, 10, 1));
        // The right view starts GONE, so the task must wait.
        right.setVisibility(View.GONE);
        activity.setContentView(row);
        AtomicInteger runs = new AtomicInteger();
        ViewUtils.runWhenShown(right, runs::incrementAndGet);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling while the view is still hidden does not run the task.
        assertEquals(0, runs.get());

        right.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        // After the view becomes visible and the looper idles, the task has run exactly once.
        assertEquals(1, runs.get());
        assertTrue(ViewUtils.isViewOnLeft(left));
        assertFalse(ViewUtils.isViewOnLeft(right));
        // A null view gives null rather than false.
        assertNull(ViewUtils.isViewOnLeft(null));
    }

    @Test
    public void videoInfoReadsTheMetadataAndTakesZeroForAnUnreadableValue() throws Exception {
        File video = File.createTempFile("clip", ".mp4");
        // The file size, 100, is read from the file's 100 bytes.
        Files.write(video.toPath(), new byte[100]);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        // Height "n/a" does not parse, so it becomes 0, while 1280 and 15000 are read as numbers.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "n/a");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "15000");

        VideoUtils.VideoInfo info = VideoUtils.getVideoInfo(video.getPath());
        assertEquals(100, info.fileSize);
        assertEquals(1280, info.width);
        assertEquals(0, info.height);
        assertEquals(15000, info.duration);
        video.delete();
    }
}
