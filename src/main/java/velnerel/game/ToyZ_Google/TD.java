/*
 * Hosts the game as a GameView whose constructor creates the MainGameScene. Its onPrepare wires
 * the shared static WidgetNode fields, loads the UI icon and loads the saved game. Drawing and
 * touch go to that scene after the base class declines them, and pausing saves first. Static
 * helpers give level names and spawn delays by map, and start a level by posting a message with
 * the level name to the shared handler. A kill counter, a random source and a CRC-32 table are
 * also kept as statics.
 */
package velnerel.game.ToyZ_Google;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;

import java.util.Random;

import velnerel.lib.GameCanvas;
import velnerel.lib.DataFile;
import velnerel.lib.GameView;
import velnerel.lib.PurchaseInfo;

public class TD extends GameView
{

    /**
     * Created in the constructor, so it exists before onPrepare hands it to WidgetNode and hud.
     */
    public MainGameScene logic;
    /**
     * Reset to zero by each startLevel call.
     */
    public static int kills = 0;
    // CRC-32 lookup table
    static int[] crcTable = {0x0, 0x77073096, 0xEE0E612C, 0x990951BA, 0x76DC419, 0x706AF48F,
        0xE963A535, 0x9E6495A3, 0xEDB8832, 0x79DCB8A4, 0xE0D5E91E, 0x97D2D988, 0x9B64C2B,
        0x7EB17CBD, 0xE7B82D07, 0x90BF1D91, 0x1DB71064, 0x6AB020F2, 0xF3B97148, 0x84BE41DE,
        0x1ADAD47D, 0x6DDDE4EB, 0xF4D4B551, 0x83D385C7, 0x136C9856, 0x646BA8C0, 0xFD62F97A,
        0x8A65C9EC, 0x14015C4F, 0x63066CD9, 0xFA0F3D63, 0x8D080DF5, 0x3B6E20C8, 0x4C69105E,
        0xD56041E4, 0xA2677172, 0x3C03E4D1, 0x4B04D447, 0xD20D85FD, 0xA50AB56B, 0x35B5A8FA,
        0x42B2986C, 0xDBBBC9D6, 0xACBCF940, 0x32D86CE3, 0x45DF5C75, 0xDCD60DCF, 0xABD13D59,
        0x26D930AC, 0x51DE003A, 0xC8D75180, 0xBFD06116, 0x21B4F4B5, 0x56B3C423, 0xCFBA9599,
        0xB8BDA50F, 0x2802B89E, 0x5F058808, 0xC60CD9B2, 0xB10BE924, 0x2F6F7C87, 0x58684C11,
        0xC1611DAB, 0xB6662D3D, 0x76DC4190, 0x1DB7106, 0x98D220BC, 0xEFD5102A, 0x71B18589,
        0x6B6B51F, 0x9FBFE4A5, 0xE8B8D433, 0x7807C9A2, 0xF00F934, 0x9609A88E, 0xE10E9818,
        0x7F6A0DBB, 0x86D3D2D, 0x91646C97, 0xE6635C01, 0x6B6B51F4, 0x1C6C6162, 0x856530D8,
        0xF262004E, 0x6C0695ED, 0x1B01A57B, 0x8208F4C1, 0xF50FC457, 0x65B0D9C6, 0x12B7E950,
        0x8BBEB8EA, 0xFCB9887C, 0x62DD1DDF, 0x15DA2D49, 0x8CD37CF3, 0xFBD44C65, 0x4DB26158,
        0x3AB551CE, 0xA3BC0074, 0xD4BB30E2, 0x4ADFA541, 0x3DD895D7, 0xA4D1C46D, 0xD3D6F4FB,
        0x4369E96A, 0x346ED9FC, 0xAD678846, 0xDA60B8D0, 0x44042D73, 0x33031DE5, 0xAA0A4C5F,
        0xDD0D7CC9, 0x5005713C, 0x270241AA, 0xBE0B1010, 0xC90C2086, 0x5768B525, 0x206F85B3,
        0xB966D409, 0xCE61E49F, 0x5EDEF90E, 0x29D9C998, 0xB0D09822, 0xC7D7A8B4, 0x59B33D17,
        0x2EB40D81, 0xB7BD5C3B, 0xC0BA6CAD, 0xEDB88320, 0x9ABFB3B6, 0x3B6E20C, 0x74B1D29A,
        0xEAD54739, 0x9DD277AF, 0x4DB2615, 0x73DC1683, 0xE3630B12, 0x94643B84, 0xD6D6A3E,
        0x7A6A5AA8, 0xE40ECF0B, 0x9309FF9D, 0xA00AE27, 0x7D079EB1, 0xF00F9344, 0x8708A3D2,
        0x1E01F268, 0x6906C2FE, 0xF762575D, 0x806567CB, 0x196C3671, 0x6E6B06E7, 0xFED41B76,
        0x89D32BE0, 0x10DA7A5A, 0x67DD4ACC, 0xF9B9DF6F, 0x8EBEEFF9, 0x17B7BE43, 0x60B08ED5,
        0xD6D6A3E8, 0xA1D1937E, 0x38D8C2C4, 0x4FDFF252, 0xD1BB67F1, 0xA6BC5767, 0x3FB506DD,
        0x48B2364B, 0xD80D2BDA, 0xAF0A1B4C, 0x36034AF6, 0x41047A60, 0xDF60EFC3, 0xA867DF55,
        0x316E8EEF, 0x4669BE79, 0xCB61B38C, 0xBC66831A, 0x256FD2A0, 0x5268E236, 0xCC0C7795,
        0xBB0B4703, 0x220216B9, 0x5505262F, 0xC5BA3BBE, 0xB2BD0B28, 0x2BB45A92, 0x5CB36A04,
        0xC2D7FFA7, 0xB5D0CF31, 0x2CD99E8B, 0x5BDEAE1D, 0x9B64C2B0, 0xEC63F226, 0x756AA39C,
        0x26D930A, 0x9C0906A9, 0xEB0E363F, 0x72076785, 0x5005713, 0x95BF4A82, 0xE2B87A14,
        0x7BB12BAE, 0xCB61B38, 0x92D28E9B, 0xE5D5BE0D, 0x7CDCEFB7, 0xBDBDF21, 0x86D3D2D4,
        0xF1D4E242, 0x68DDB3F8, 0x1FDA836E, 0x81BE16CD, 0xF6B9265B, 0x6FB077E1, 0x18B74777,
        0x88085AE6, 0xFF0F6A70, 0x66063BCA, 0x11010B5C, 0x8F659EFF, 0xF862AE69, 0x616BFFD3,
        0x166CCF45, 0xA00AE278, 0xD70DD2EE, 0x4E048354, 0x3903B3C2, 0xA7672661, 0xD06016F7,
        0x4969474D, 0x3E6E77DB, 0xAED16A4A, 0xD9D65ADC, 0x40DF0B66, 0x37D83BF0, 0xA9BCAE53,
        0xDEBB9EC5, 0x47B2CF7F, 0x30B5FFE9, 0xBDBDF21C, 0xCABAC28A, 0x53B39330, 0x24B4A3A6,
        0xBAD03605, 0xCDD70693, 0x54DE5729, 0x23D967BF, 0xB3667A2E, 0xC4614AB8, 0x5D681B02,
        0x2A6F2B94, 0xB40BBE37, 0xC30C8EA1, 0x5A05DF1B, 0x2D02EF8D};
    /**
     * One generator is shared across the game; ToyDefender also draws Crypt.scale from it.
     */
    public static Random random = new Random();
    /**
     * The index range is 0 to 10. getLevelName and startLevel index this array directly, so any
     * other index throws ArrayIndexOutOfBoundsException.
     */
    static String[] levelNames =
    {
        "zombietoy_2013_01",
        "zombietoy_2013_02",
        "zombietoy_2013_03",
        "zombietoy_2013_04",
        "zombietoy_2013_05",
        "zombietoy_2013_06",
        "zombietoy_2013_07",
        "zombietoy_2013_08",
        "zombietoy_2013_09",
        "zombietoy_2013_10",
        "zombietoy_2013_11"
    };
    public static int spawnCount;
    public static String skinName = "88Light";

    public static String getLevelName(int index)
    {
        return levelNames[index];
    }

    /**
     * Maps 1, 4 and 7 to 3000; 2, 5 and 8 to 5000; and 9 to 10000. Every other value, including 0
     * and 3, falls through to 1000, so map 6 gives 1000.
     */
    public static int getSpawnDelay(int map)
    {
        switch (map)
        {
            case 1:
            case 4:
            case 7:
                return 3000;
            case 2:
                return 5000;
            case 5:
                return 5000;
            case 8:
                return 5000;
            case 9:
                return 10000;
            default:
                return 1000;
        }
    }

    /**
     * Clears kills, then posts a message with what 1 carrying a PurchaseInfo whose sku is the
     * level name. The handler must already be set, as ToyDefender.onCreate does.
     */
    public static void startLevel(int index)
    {
        kills = 0;
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.sku = levelNames[index];
        // Message.obtain takes a pooled Message aimed at the handler, so the work runs when that
        // handler processes it, not inside this call.
        Message message = Message.obtain(handler, 1, purchaseInfo);
        handler.sendMessage(message);
    }

    public TD(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        logic = new MainGameScene();
    }

    @Override
    public final void onPrepare()
    {
        super.onPrepare();
        // dataFile must exist before WidgetNode.dataFile is assigned below.
        instance = this;
        dataFile = new DataFile();
        // Game time starts from zero, not from the epoch, when startThread first runs it.
        GameClock.reset();

        // The game's widgets reach the scene, saver, drawing, sound and data through these
        // statics; mainMenu acts as the saver.
        WidgetNode.root = logic;
        WidgetNode.drawer = images;
        WidgetNode.saver = logic.mainMenu;
        WidgetNode.sound = sound;
        WidgetNode.painter = hud;
        WidgetNode.sprites = sprites;
        WidgetNode.textReader = textReader;
        WidgetNode.dataFile = dataFile;
        // Every loader must be set before hud.assets.open is called below.
        sprites.setResourceLoader(assets);
        images.setLoader(assets);
        hud.assets = assets;
        hud.bg = images;
        hud.scene = logic;
        // imgUI is held open only for the icon load and is closed right after.
        hud.assets.open("imgUI");
        try
        {
            // Any failure to load image 12 is swallowed, which leaves hud.icon unchanged, and
            // close still runs.
            hud.icon = hud.assets.loadImage(12);
        }
        catch (Exception e)
        {
        }
        hud.assets.close();
        // sound is attached before loadGame, so logic is already registered when loading runs.
        sound.init(logic);
        logic.loadGame();
    }

    @Override
    public final void onRendererReady(GameCanvas c)
    {
        // Each renderer callback draws the whole scene.
        logic.draw(c);
    }

    @Override
    public final void pauseScene()
    {
        // The game is saved unless sceneState is 11. Saving happens before the base class pauses.
        if (logic.mainMenu.sceneState != 11)
        {
            logic.saveGame();
        }
        super.pauseScene();
    }

    @Override
    public final boolean onTouchDown(int x, int y)
    {
        // The base class gets each touch first; the scene sees it only when the base returns
        // false.
        if (super.onTouchDown(x, y))
        {
            return true;
        }
        return logic.onTouchDown(x, y);
    }

    @Override
    public final boolean onTouchMove(int x, int y)
    {
        if (super.onTouchMove(x, y))
        {
            return true;
        }
        return logic.onTouchMove(x, y);
    }

    @Override
    public final boolean onTouchUp(int x, int y)
    {
        if (super.onTouchUp(x, y))
        {
            return true;
        }
        return logic.onTouchUp(x, y);
    }
    /**
     * Set in onPrepare and null until then.
     */
    public static TD instance;
}
