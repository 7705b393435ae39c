/*
 * Pairs a sprite id with its loaded SpriteData so one cache slot holds both.
 */
package velnerel.lib.sprite;

/** SpriteCache's entry: a sprite id and its loaded data. */
final class CacheEntry {
    int id;
    SpriteData data;

    CacheEntry(int id, SpriteData data) {
        this.id = id;
        this.data = data;
    }
}
