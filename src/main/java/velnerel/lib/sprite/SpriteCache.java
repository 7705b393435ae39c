/*
 * Loads sprite definitions from .mmr asset files and keeps each loaded SpriteData in a list tagged
 * with its sprite id, so repeated getSprite calls for one id read the file only once. A sprite id
 * indexes spriteNames to find the file under mmr/. clear and removeSprite release cached data and
 * drop entries, and a later getSprite for a dropped id reads the file again.
 */
package velnerel.lib.sprite;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import velnerel.lib.AssetStreams;

public final class SpriteCache {
    /**
     * A name's position is the sprite id passed to getSprite, so reordering entries changes which
     * file every id loads.
     */
    public static String[] spriteNames = {
        "towers", "archer", "bomb", "soldier", "hero", "wolf", "sheep", "pumpkin", "bat", "bat2",
        "minimon", "archermon", "mBossSummoner", "summonedmon", "golem", "superTower", "bomb2", "nuclear", "freeze", "cymbals",
        "unit_freeze", "superBarrack", "superHero_D", "superHero_H", "addGold", "superSoldier_S", "superSoldier_L", "gangsi", "slime", "goblin",
        "ghost", "skeleton", "ice_wolf", "bogle", "pathogenic", "mosquito", "trap", "baby", "lastBoss", "mBossSuccubus",
        "mBossBatMaster", "bat_egg", "mBossPumpkin", "mBossDragon", "superSkill", "box", "dropMon1", "dropMon2", "pumpkin2", "Tower_Fire",
        "Tower_Fire2", "crystalfire", "superherotower", "towers2", "superTower2"
    };

    AssetStreams resourceLoader;
    /**
     * Holds CacheEntry items, searched front to back by id.
     */
    Vector entries = new Vector();

    /**
     * Format: one byte of set count; per set one byte of frame count; per frame one byte of part
     * count; per part two bytes of image id and four bytes of offsets.
     */
    private static SpriteData readSpriteData( String name ) throws IOException {

        name = "mmr/" + name;
        SpriteData data = new SpriteData();
        data.path = name;
        InputStream idx = AssetStreams.openStream(name + ".mmr");
        // Counts are read as signed bytes, and only this one is checked: zero, a value above 127,
        // or end of stream throws an IOException naming the path.
        byte set_cnt = (byte) idx.read();
        if( set_cnt <= 0 ) throw new IOException(name);
        data.frameSets = new FrameSet[set_cnt];
        for( int set_n = 0; set_n < set_cnt; set_n ++ ) {
            byte frame_cnt = (byte) idx.read();
            data.frameSets[set_n] = new FrameSet();
            FrameSet fs = data.frameSets[set_n];
            fs.frameCount = frame_cnt;
            fs.frameIds = new short[frame_cnt][];
            fs.offsetX = new short[frame_cnt][];
            fs.offsetY = new short[frame_cnt][];
            for( int frm_n = 0; frm_n < frame_cnt; frm_n ++ ) {
                byte part_cnt = (byte) idx.read();
                fs.frameIds[frm_n] = new short[part_cnt];
                fs.offsetX[frm_n] = new short[part_cnt];
                fs.offsetY[frm_n] = new short[part_cnt];
                for( int part_n = 0; part_n < part_cnt; part_n ++ ) {
                    // little-endian: 16-bit image id, then x in the high and y in the low half of 32 bits
                    fs.frameIds[frm_n][part_n] = (short) (idx.read() | (idx.read() << 8));
                    // Bytes 05 00 F6 FF form 0xFFF60005, giving x = -10 and y = 5.
                    int offset = idx.read() | (idx.read() << 8) | (idx.read() << 16) | (idx.read() << 24);
                    fs.offsetX[frm_n][part_n] = (short) ((offset >> 16) & 0xFFFF);
                    fs.offsetY[frm_n][part_n] = (short) (offset & 0xFFFF);
                }
            }
        }
        idx.close();

        return data;
    }

    /**
     * On a miss the file is read and appended before returning, so an IOException leaves the cache
     * unchanged; an id outside spriteNames throws ArrayIndexOutOfBoundsException.
     */
    public final SpriteData getSprite( int spriteId ) throws IOException {
        CacheEntry entry = null;
        SpriteData spriteData = null;

        for( int i = 0; i < entries.size(); i ++ ) {
            entry = (CacheEntry) entries.elementAt(i);
            if( entry.id == spriteId ) {
                spriteData = entry.data;
                break;
            }
        }

        if (spriteData == null) {
            entry = new CacheEntry( spriteId, readSpriteData(spriteNames[spriteId]) );
            entries.add( entry );
            spriteData = entry.data;
        }

        return spriteData;
    }

    /**
     * Releases every cached SpriteData, then empties the list.
     */
    public final void clear() {
        for( int i = 0; i < entries.size(); i ++ ) {
            CacheEntry entry = (CacheEntry) entries.elementAt(i);
            entry.data.release();
            entry.data = null;
        }
        entries.removeAllElements();
    }

    public final void setResourceLoader(AssetStreams loader) {
        this.resourceLoader = loader;
    }

    /**
     * Releases and drops only the first entry with this id; an id not cached does nothing.
     */
    public final void removeSprite(int spriteId) {
        CacheEntry entry = null;
        for (int i = 0; i < entries.size(); i++) {
            entry = (CacheEntry) entries.elementAt(i);
            if (entry.id == spriteId) {
                entry.data.release();
                entries.removeElementAt(i);
                break;
            }
        }
    }
}
