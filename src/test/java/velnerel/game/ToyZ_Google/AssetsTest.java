/*
 * Loads the packaged game data through the readers the game itself uses: every image set and
 * sprite, the text tables with the tags the screens seek, and four stage packs with their thumb,
 * map, title, mask and text. setUp must run before each test, because every reader reaches files
 * through GameView.context and the shared ImageCache in WidgetNode.drawer.
 */
package velnerel.game.ToyZ_Google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import velnerel.lib.AssetStreams;
import velnerel.lib.GameView;
import velnerel.lib.MarkupTextReader;
import velnerel.lib.sprite.SpriteCache;
import velnerel.lib.sprite.SpriteData;

/** The packaged data the game asks for is found through its own readers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssetsTest {
	@Before
	public void setUp() {
		GameView.context = RuntimeEnvironment.getApplication();
		WidgetNode.drawer = new ImageCache();
		WidgetNode.drawer.loader = new AssetStreams();
	}

	@Test
	public void everyImageSetAndSpriteLoads() throws Exception {
		// Frame 0 of every named image set must decode, and a failure message names the set.
		for (int set = 0; set < ImageCache.imageNames.length; set++)
			assertNotNull(ImageCache.imageNames[set], WidgetNode.drawer.getImage(set, 0));
		// Highest fixed ids asked for by the screens and the battle.
		assertNotNull(WidgetNode.drawer.getImage(30, 108));
		assertNotNull(WidgetNode.drawer.getImage(20, 44));
		SpriteCache sprites = new SpriteCache();
		for (int id = 0; id < SpriteCache.spriteNames.length; id++) {
			SpriteData data = sprites.getSprite(id);
			assertTrue(data.frameSets.length >= 60);
			// The first part id of frame 0 in set 0 is looked up as part - 1, so the tables store
			// ids one above the image index.
			int part = data.frameSets[0].frameIds[0][0];
			assertNotNull(data.path, WidgetNode.drawer.getNamedImage(data.path, part - 1));
		}
	}

	@Test
	public void textTablesHoldTheTagsTheCodeSeeks() {
		MarkupTextReader text = new MarkupTextReader();
		// Each id in the list is a tag that some dialog seeks, and a missing one fails with its
		// number.
		assertTrue(text.loadFile(0, 0));
		for (int id : new int[] { 0, 13, 14, 50, 110, 111, 112, 113, 120, 121, 130, 131, 132, 999 })
			assertTrue("dialog " + id, text.seekTag(id));
		assertTrue(text.loadFile(0, 3));
		assertTrue(text.seekTag(24));
		assertTrue(text.getOffset(0) > 0);
		assertTrue(text.loadFile(1, 1000));
		for (int row : new int[] { 1, 23, 97, 98, 99, 100, 104, 105, 200, 202, 777, 900, 902, 910, 950, 960, 970,
				1000, 5002, 6000, 6010, 7000, 7004 })
			assertTrue("stats " + row, text.seekTag(row));
		assertTrue(text.loadFile(1, 1001));
		MainGame2 hub = new MainGame2();
		for (int mode = 0; mode < 7; mode++) {
			// Modes 0 and 1 have their own layout group, modes 2 to 5 share layouts[2], and mode 6
			// uses layouts[3]; for example, mode 4 reads layouts[2].
			int[][] group = hub.layouts[mode < 2 ? mode : (mode < 6 ? 2 : 3)];
			// Only the first row.length / 2 entries are checked, and 0 skips a cell. Each item
			// maps to tag 10000 + mode*1000 + item, so mode 2 item 7 is tag 12007, and that tag
			// also needs a positive offset 1.
			for (int[] row : group)
				for (int col = 0; col < row.length / 2; col++)
					if (row[col] != 0)
						assertTrue("item", text.seekTag(10000 + mode * 1000 + row[col]) && text.getOffset(1) > 0);
		}
		assertTrue(text.loadFile(1, 20000));
		assertTrue(text.seekTag(4));
	}

	@Test
	public void stagePacksGiveMapTextAndDefinition() {
		for (int key : new int[] { 0, 5, 10, 15 }) {
			assertNotNull(StageData.loadStageThumb(key));
			StageData stage = new StageData();
			assertTrue(stage.load(key));
			assertTrue(stage.getTitle().startsWith("Stage "));
			// The map entry is the area board; the road mask (layer B) covers the 900x600 stage.
			assertEquals(270, (int) StageData.loadStageMap(key).getWidth());
			assertEquals(900, stage.getMask().bitmap.getWidth());
		}
		StageData first = new StageData();
		first.load(0);
		// Pixel (450,300) lies on stage 0's road along y 300 and must have the road colour, while
		// (450,150) off the road must not.
		assertEquals(0xFFFF00FF, first.getMask().bitmap.getPixel(450, 300));
		assertTrue(0xFFFF00FF != first.getMask().bitmap.getPixel(450, 150));
		MarkupTextReader text = new MarkupTextReader();
		// Stage 10's text is passed in whole, and its tag 1 starts with the description line.
		text.setText(StageData.loadStageText(10));
		assertTrue(text.seekTag(1));
		assertTrue(text.readLine().startsWith("The dark valley"));
		AssetStreams pack = new AssetStreams();
		// The raw txtStage/0 pack is the stage definition that BattleTest plays.
		assertTrue(pack.openAsset("txtStage/0"));
		text.setBytes(pack.readBytes(0));
		assertTrue(text.seekTag(1));
		// Offset 0 of tag 1 is 250, the same value BattleTest reads as stage 0's starting gold.
		assertEquals(250, text.getOffset(0));
		assertTrue(text.seekTag(100));
		assertEquals(2, text.getOffset(0));
	}
}
