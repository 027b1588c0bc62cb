/*
 * Runs whole games by calling XPinball3D2Applet.main on a level written to a temporary file, then
 * keeps the opened frame and applet in fields that close uses after every test. Keys go straight
 * to the applet's listener, and checks poll the games' fields with waitFor, because the games
 * change them on their own while the test waits.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;

/**
 * The jobs of play, each started as a player starts it: from XPinball3D2Applet.main,
 * keys handed to the overlay's key listener.
 */
public class XPinball3D2AppletTest {
	XPinball3D2Applet applet;
	JFrame frame;

	// starts the game on a level given as triples (column, row, tile)
	void start(int... tiles) throws Exception {
		// The level file is 20 x 20 bytes indexed column * 20 + row; the triple 9, 2, 4 writes
		// tile 4 at byte 182 and all other bytes stay 0.
		byte[] lev = new byte[400];
		for (int i = 0; i < tiles.length; i += 3) lev[tiles[i] * 20 + tiles[i + 1]] = (byte) tiles[i + 2];
		File f = File.createTempFile("level", ".xp3");
		f.deleteOnExit();
		Files.write(f.toPath(), lev);
		start(f.getPath());
	}

	void start(String level) {
		XPinball3D2Applet.main(new String[] {level});
		for (Frame f : Frame.getFrames()) {
			// Each main call opens a new frame; only a showing one can be this test's, since close
			// disposes the earlier ones.
			if (f.isShowing() && f instanceof JFrame && ((JFrame) f).getContentPane().getComponent(0) instanceof XPinball3D2Applet) {
				frame = (JFrame) f;
				applet = (XPinball3D2Applet) frame.getContentPane().getComponent(0);
			}
		}
		// Both games writing their first status marks the level as loaded.
		waitFor(() -> applet.p1status.startsWith("Player 1 points") && applet.p2status.startsWith("Player 2 points"));
	}

	@After
	public void close() {
		// running is the flag that goes false when a game is lost; it is cleared here for both
		// games before the frame goes.
		applet.game1.running = false;
		applet.game2.running = false;
		frame.dispose();
	}

	void press(int code, char ch) {
		// The listener only stores the key in keycode; waiting until both are 0 again makes each
		// press handled before the next.
		applet.getKeyListeners()[0].keyPressed(new KeyEvent(applet, KeyEvent.KEY_PRESSED, 0, 0, code, ch));
		waitFor(() -> applet.game1.keycode == 0 && applet.game2.keycode == 0);
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Test
	public void startLoadsTheLevelIntoBothTables() throws Exception {
		// the flippers in the last column and row lie outside the 19 x 19 tiles and are not built
		start(2, 3, 1, 4, 5, 2, 6, 7, 3, 9, 2, 4, 3, 15, 5, 12, 15, 6, 19, 5, 5, 9, 19, 6);
		assertFalse(applet.game1.player2);
		assertTrue(applet.game2.player2);
		for (GameXPinball3D2 g : new GameXPinball3D2[] {applet.game1, applet.game2}) {
			assertEquals(1, g.stones[3][4].value);
			assertEquals(2, g.stones[5][6].value);
			assertEquals(3, g.stones[7][8].value);
			// Tile 4 at column 9, row 2 gives 420 = (9 + 1) * 40 + 20 and 140 = (2 + 1) * 40 + 20;
			// the flipper at column 3, row 15 lies at 160 = 4 * 40 and 640 = 16 * 40.
			assertEquals(420, g.xstart);
			assertEquals(140, g.ystart);
			assertEquals(2, g.xpanels.length);
			assertTrue(g.xpanels[0].right);
			assertEquals(160, g.xpanels[0].x);
			assertEquals(640, g.xpanels[0].y);
			assertFalse(g.xpanels[1].right);
			int n = 0;
			boolean ball = false;
			for (Polygon p = g.eng.start; p != null; p = p.next) {
				n++;
				ball |= p == g.kug;
			}
			assertTrue(ball);
			// 21 x 21 floor tiles of 2 quads, 80 border stones and 3 stones of 7, the ball, 2 flippers of 15 balls
			assertEquals(441 * 2 + 83 * 7 + 1 + 2 * 15, n);
			// the camera behind the ball shows it in the middle, 14 degrees above the horizon of the view
			BufferedImage img = new BufferedImage(g.eng.getWidth(), g.eng.getHeight(), BufferedImage.TYPE_INT_RGB);
			g.eng.paint(img.getGraphics());
			// atan(84.85 / 339.41) ≈ 0.245 rad; divided by π / 6 and multiplied by half the width
			// it becomes pixels above the middle row.
			int up = (int) (Math.atan(84.85 / 339.41) / (Math.PI / 6) * (g.eng.getWidth() / 2));
			assertEquals(0x0000ff, img.getRGB(g.eng.getWidth() / 2, g.eng.getHeight() / 2 - up) & 0xffffff);
		}
	}

	@Test
	public void launchLetsTheBallFallFasterEachFrame() throws Exception {
		start(9, 2, 4);
		GameXPinball3D2 g = applet.game1;
		press(KeyEvent.VK_ENTER, '\n');
		assertTrue(g.started);
		waitFor(() -> g.ydrift > 1.05);
		double d, y;
		// ydrift and ypos change while this reads them; rereading until ydrift is unchanged keeps
		// the pair from one frame.
		do {
			d = g.ydrift;
			y = g.ypos;
		} while (d != g.ydrift);
		// With ydrift at 0.1 * n, the asserted gain 0.05 * n * (n - 1) is 0.1 * (0 + 1 + ... + n -
		// 1), the sum of the earlier ydrift values; for n = 11 it is 5.5.
		int n = (int) Math.round(d * 10);
		assertEquals(0.05 * n * (n - 1), y - 140, 1e-6);
		assertFalse(applet.game2.started);
		assertEquals(140, applet.game2.ypos, 0);
		press(KeyEvent.VK_A, 'a');
		assertTrue(applet.game2.started);
	}

	@Test
	public void stonesAndTheBorderScoreTheirValueAndTheBallBounces() throws Exception {
		start(9, 0, 4, 9, 1, 3);
		GameXPinball3D2 g = applet.game1;
		press(KeyEvent.VK_ENTER, '\n');
		// The ball falls from row 0 onto the stone below it worth 3 and turns upward, then meets
		// the top border worth 1 and turns down again.
		waitFor(() -> g.points == 3);
		assertTrue(g.ydrift < 0);
		waitFor(() -> g.points == 4);
		assertTrue(g.ydrift > 0);
		assertEquals(3, g.lifes);
	}

	@Test
	public void bottomBorderCostsALifeAndTheLastOneEndsThatGameOnly() throws Exception {
		// Row 18 is the last tile row, so the ball falls straight into the bottom border and rests
		// at 780 = (18 + 1) * 40 + 20 until relaunched.
		start(9, 18, 4);
		GameXPinball3D2 g = applet.game1;
		press(KeyEvent.VK_ENTER, '\n');
		waitFor(() -> g.lifes == 2);
		assertFalse(g.started);
		assertEquals(780, g.ypos, 0);
		waitFor(() -> applet.status1.getText().equals("Player 1 points: 0 lifes: 2 "));
		assertEquals("Player 2 points: 0 lifes: 3 ", applet.status2.getText());
		Thread.sleep(300);
		assertEquals(780, g.ypos, 0);
		press(KeyEvent.VK_ENTER, '\n');
		waitFor(() -> g.lifes == 1);
		press(KeyEvent.VK_ENTER, '\n');
		waitFor(() -> !g.running);
		assertEquals(0, g.lifes);
		waitFor(() -> applet.status1.getText().equals("Player 1 has lost! Points: 0 "));
		// Only player 1's game ends; player 2's still runs and launches on its own key.
		assertTrue(applet.game2.running);
		press(KeyEvent.VK_A, 'a');
		waitFor(() -> applet.game2.ypos > 780);
	}

	@Test
	public void flippersRiseOnTheirKeyAndKickTheBallNearThem() throws Exception {
		// The ball starts next to the right flipper and far from the left one, so raising the left
		// leaves xdrift 0 while raising the right kicks the ball.
		start(7, 10, 4, 5, 10, 5, 15, 3, 6);
		GameXPinball3D2 g = applet.game1;
		XPanel right = g.xpanels[0], left = g.xpanels[1];
		press(KeyEvent.VK_ENTER, '\n');
		press(KeyEvent.VK_M, 'm');
		waitFor(() -> left.pos == 2);
		waitFor(() -> left.pos == 0 && left.direction == 0);
		assertEquals(0, right.pos);
		assertEquals(0, g.xdrift, 0);
		press(KeyEvent.VK_N, 'n');
		waitFor(() -> right.pos == 2);
		assertTrue(g.xdrift != 0);
	}

	@Test
	public void aRestingFlipperBouncesTheBallOffAsFastAsItCame() throws Exception {
		start(6, 8, 4, 5, 9, 5);
		GameXPinball3D2 g = applet.game1;
		press(KeyEvent.VK_ENTER, '\n');
		// the ball falls straight onto the flipper, 45 degrees down, and leaves it to the right
		waitFor(() -> g.xdrift != 0);
		assertEquals(3.5, g.xdrift, 1e-6);
	}

	@Test
	public void flipperGoesUpTwoStepsAndBackDown() throws Exception {
		start(9, 2, 4, 3, 15, 5);
		XPanel p = applet.game1.xpanels[0];
		int[] pos = new int[7];
		// up is called here directly; move then steps pos to the top in two calls, holds for one,
		// and returns to 0, where it stays.
		p.up();
		for (int i = 0; i < pos.length; i++) {
			p.move();
			pos[i] = p.pos;
		}
		assertArrayEquals(new int[] {1, 2, 2, 1, 0, 0, 0}, pos);
		assertEquals(0, p.direction);
	}

	@Test
	public void cameraKeysMoveOnlyTheirPlayersView() throws Exception {
		start(9, 2, 4);
		press(KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED);
		press(KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
		press(KeyEvent.VK_PLUS, '+');
		press(KeyEvent.VK_C, 'c');
		press(KeyEvent.VK_X, 'x');
		press(KeyEvent.VK_R, 'r');
		// Turn keys move alpha or beta by π / 90 from π / 2 and π / 4, zoom keys move dist by 10
		// from 300; player 2 pressed the opposite keys, so its values move the other way.
		assertEquals(Math.PI / 2 + Math.PI / 90, applet.game1.alpha, 1e-9);
		assertEquals(Math.PI / 4 - Math.PI / 90, applet.game1.beta, 1e-9);
		assertEquals(310, applet.game1.dist);
		assertEquals(Math.PI / 2 - Math.PI / 90, applet.game2.alpha, 1e-9);
		assertEquals(Math.PI / 4 + Math.PI / 90, applet.game2.beta, 1e-9);
		assertEquals(290, applet.game2.dist);
	}

	@Test
	public void resizingTheWindowRefitsBothViews() throws Exception {
		start(9, 2, 4);
		frame.setSize(1000, 700);
		for (GameXPinball3D2 g : new GameXPinball3D2[] {applet.game1, applet.game2}) {
			// Each engine must fill its game below the 40-pixel status strip.
			waitFor(() -> g.getWidth() > 450
					&& g.eng.getBounds().equals(new Rectangle(0, 40, g.getWidth(), g.getHeight() - 40)));
		}
	}

	@Test
	public void anUnreadableLevelIsReportedAndTheWindowStillOpens() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a buffer to catch the printed error, and restored in finally
		// even when start fails.
		System.setOut(new PrintStream(printed, true));
		try {
			start("no-such-level.xp3");
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("e: java.io.FileNotFoundException: no-such-level.xp3"));
		assertTrue(printed.toString().contains(" lev: no-such-level.xp3"));
		assertTrue(frame.isShowing());
	}
}
