/*
 * Draws line, bar and pie charts to PNG and JPEG files in a temporary directory and checks them by
 * counting pixels near a colour inside given regions. Helpers build the creators; the tests check
 * size, bars, lines, titles and legends, that an item-axis note shares no row with the item
 * labels, and that bad values, mixed kinds, a zero value range, unwritable paths and unknown
 * extensions are refused.
 */
package jp.co.solnelin.stc.util.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import jp.co.solnelin.stc.log.StcLog;

import org.junit.BeforeClass;
import org.junit.Test;

public class GraphTest {
	static File dir;

	@BeforeClass
	public static void init() throws Exception {
		// The logger and graph settings are loaded once before any chart is drawn.
		StcLog.init("src/main/webapp/WEB-INF/properties/stcliblog4j_debug.properties");
		GraphCreator.init("src/main/webapp/WEB-INF/properties/graph.properties");
		dir = Files.createTempDirectory("graph").toFile();
	}

	/** Pixels of about the given colour (JPEG blurs) inside x0..x1, y0..y1. */
	static int count(BufferedImage image, Color color, int x0, int x1, int y0, int y1) {
		int n = 0;
		for (int x = x0; x < x1; x++) {
			for (int y = y0; y < y1; y++) {
				Color c = new Color(image.getRGB(x, y));
				// A pixel counts when its summed channel distance is under 150: a JPEG blue of
				// (30, 20, 230) differs by 30 + 20 + 25 = 75 and counts, white differs by 510 and
				// does not. Bounds are half-open.
				if (Math.abs(c.getRed() - color.getRed()) + Math.abs(c.getGreen() - color.getGreen())
						+ Math.abs(c.getBlue() - color.getBlue()) < 150) n++;
			}
		}
		return n;
	}

	static Graph graph(int kind, String color, double[] values) {
		GraphParameter parameter = new GraphParameter();
		parameter.setGraphColor(color);
		GraphData[] data = new GraphData[values.length];
		// One GraphData per value, labelled v0, v1 and so on.
		for (int i = 0; i < values.length; i++) data[i] = new GraphData(values[i], "v" + i);
		return new Graph(kind, Arrays.asList(data), parameter);
	}

	static LineGraphCreator lineAndBar() {
		// Value axis 0 to 100; January has a bar of 90 and February none, while the red line
		// climbs from 0 in January to 100, the top of the axis, in February.
		LineGraphCreator creator = new LineGraphCreator(400, 300, 100, 20, "#FFFFFF");
		creator.addGraphBaseParameter(new GraphBaseParameter(100, 0, "###"));
		creator.addGraphBaseData(new GraphBaseData("Jan"));
		creator.addGraphBaseData(new GraphBaseData("Feb"));
		creator.addGraph(graph(Graph.BAR, "#0000FF", new double[] {90, 0}));
		creator.addGraph(graph(Graph.LINE, "#FF0000", new double[] {0, 100}));
		creator.addGraphTitle(new GraphTitle("Sales"));
		creator.addGraphNote(new GraphNote());
		return creator;
	}

	@Test
	public void lineAndBarChartAsPngAndJpeg() throws Exception {
		File png = new File(dir, "line.png");
		File jpg = new File(dir, "line.JPEG");
		lineAndBar().saveAsGraph(png);
		// The format follows the file extension regardless of case, as line.JPEG shows.
		lineAndBar().saveAsGraph(jpg);
		BufferedImage[] images = {ImageIO.read(png), ImageIO.read(jpg)};
		for (int i = 0; i < images.length; i++) {
			BufferedImage image = images[i];
			assertEquals(400, image.getWidth());
			assertEquals(300, image.getHeight());
			// Over 1000 blue pixels inside the plot come from the 90-high bar.
			assertTrue(count(image, Color.blue, 60, 340, 40, 260) > 1000);
			// the line runs up to the top of the right-hand item, inside the frame (PNG: JPEG
			// blurs a one-pixel line's colour)
			if (i == 0) assertTrue(count(image, Color.red, 205, 240, 20, 120) > 10);
			// title above the plot, legend right of it
			assertTrue(count(image, Color.black, 150, 250, 10, 40) > 20);
			assertTrue(count(image, Color.blue, 260, 360, 100, 200) > 20);
		}
	}

	/** Jan..May with the given item-axis note, drawn. */
	static BufferedImage months(String note) throws Exception {
		LineGraphCreator creator = new LineGraphCreator(400, 300, 20, 20, "#FFFFFF");
		GraphBaseParameter parameter = new GraphBaseParameter(100, 0, "###");
		parameter.setItemAxisNote(note);
		creator.addGraphBaseParameter(parameter);
		String[] months = {"Jan", "Feb", "Mar", "Apr", "May"};
		for (int i = 0; i < months.length; i++) creator.addGraphBaseData(new GraphBaseData(months[i]));
		creator.addGraph(graph(Graph.LINE, "#FF0000", new double[] {10, 20, 30, 40, 50}));
		File png = new File(dir, "months.png");
		creator.saveAsGraph(png);
		return ImageIO.read(png);
	}

	@Test
	public void itemAxisNoteBelowTheItemLabels() throws Exception {
		// a blank note takes the same room and draws nothing, so the rows that differ hold the note
		BufferedImage noted = months("Year 2024");
		BufferedImage blank = months(" ");
		int noteRows = 0;
		for (int y = 0; y < 300; y++) {
			boolean note = false;
			for (int x = 0; x < 400; x++) note |= noted.getRGB(x, y) != blank.getRGB(x, y);
			if (!note) continue;
			noteRows++;
			// In rows where the note appears, the blank image has no black pixels, so the note
			// shares no row with the item labels.
			assertEquals("labels in note row " + y, 0, count(blank, Color.black, 0, 400, y, y + 1));
		}
		// More than five differing rows shows the note was drawn with real height.
		assertTrue(noteRows > 5);
	}

	static CircleGraphCreator pie(double[] values) {
		return pie(10, values);
	}

	static CircleGraphCreator pie(int widthGap, double[] values) {
		// Slice colours come from the two note data entries; values are labelled in blue with
		// percentages of a total set to 120.
		CircleGraphCreator creator = new CircleGraphCreator(400, 300, widthGap, 10, "#FFFFFF");
		Graph graph = graph(Graph.CIRCLE, null, values);
		graph.getGraphParameter().setValueStringColor("#0000FF");
		graph.getGraphParameter().setDispPercentage(true);
		graph.getGraphParameter().setTotalValue(120);
		graph.addGraphNoteData(new GraphNoteData("#FF8800"));
		graph.addGraphNoteData(new GraphNoteData("#00AA00"));
		creator.addGraph(graph);
		creator.addGraphTitle(new GraphTitle("Share"));
		creator.addGraphNote(new GraphNote());
		return creator;
	}

	@Test
	public void pieChartAsPngAndJpeg() throws Exception {
		File png = new File(dir, "pie.png");
		File jpg = new File(dir, "pie.jpg");
		pie(new double[] {60, 40}).saveAsPng(png.toString());
		pie(new double[] {60, 40}).saveAsJpg(jpg.toString());
		BufferedImage[] images = {ImageIO.read(png), ImageIO.read(jpg)};
		for (int i = 0; i < images.length; i++) {
			BufferedImage image = images[i];
			assertEquals(400, image.getWidth());
			// Each slice, 60 and 40, covers over 1000 pixels left of the legend area.
			assertTrue(count(image, new Color(0xFF8800), 10, 310, 40, 290) > 1000);
			assertTrue(count(image, new Color(0x00AA00), 10, 310, 40, 290) > 1000);
			// labels in the value colour, legend in the right fifth
			assertTrue(count(image, Color.blue, 0, 400, 0, 300) > 20);
			assertTrue(count(image, new Color(0xFF8800), 320, 390, 0, 300) > 20);
			assertTrue(count(image, new Color(0x00AA00), 320, 390, 0, 300) > 20);
		}
	}

	@Test
	public void pieLegendStaysRightOfThePieInAWideGap() throws Exception {
		File png = new File(dir, "wide.png");
		pie(80, new double[] {60, 40}).saveAsPng(png.toString());
		// the canvas is 80..320 and its right fifth, from 272, is kept for the legend
		BufferedImage image = ImageIO.read(png);
		// (320 - 80) / 5 = 48 and 320 - 48 = 272; both legend colours must appear in that column.
		assertTrue(count(image, new Color(0xFF8800), 272, 320, 0, 300) > 20);
		assertTrue(count(image, new Color(0x00AA00), 272, 320, 0, 300) > 20);
	}

	static void assertRejected(GraphCreator creator, String file) {
		// Any exception counts as a rejection; a normal return fails the test with the file name.
		try {
			creator.saveAsGraph(new File(dir, file));
			fail("accepted " + file);
		} catch (Exception expected) {
		}
	}

	@Test
	public void rejectedCharts() throws Exception {
		// A negative value and an all-zero pie are refused.
		assertRejected(pie(new double[] {10, -1}), "negative.png");
		assertRejected(pie(new double[] {0, 0}), "zero.png");
		CircleGraphCreator mixed = pie(new double[] {1, 2});
		// A line graph added to a pie creator is refused.
		mixed.addGraph(graph(Graph.LINE, null, new double[] {1, 2}));
		assertRejected(mixed, "mixed.png");
		LineGraphCreator range = new LineGraphCreator(400, 300, 10, 10, "#FFFFFF");
		// Equal top and bottom give the value axis no range.
		range.addGraphBaseParameter(new GraphBaseParameter(10, 10, "###"));
		range.addGraphBaseData(new GraphBaseData("a"));
		range.addGraph(graph(Graph.LINE, null, new double[] {5}));
		assertRejected(range, "range.png");
		// a file that cannot be written
		assertRejected(pie(new double[] {1, 2}), "none/pie.png");
		assertRejected(pie(new double[] {1, 2}), "none/pie.jpg");
		try {
			// An unsupported extension is refused with IllegalArgumentException in particular.
			lineAndBar().saveAsGraph(new File(dir, "line.gif"));
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
