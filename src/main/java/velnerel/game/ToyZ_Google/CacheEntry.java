/*
 * Wraps one ImageCache bitmap with its key; acquire counts each hand-out, release drops the
 * bitmap, freeing it first only when its loaded flag is false.
 */
package velnerel.game.ToyZ_Google;

final class CacheEntry {
	private velnerel.lib.GameBitmap image;
	public int key;
	int refCount;

	final ImageCache owner;

	CacheEntry(ImageCache owner, int key, velnerel.lib.GameBitmap image) {
		this.owner = owner;
		this.image = image;
		this.key = key;
		this.refCount = 0;
	}

	final velnerel.lib.GameBitmap acquire() {
		++this.refCount;
		return this.image;
	}

	final void release() {
		if (this.image != null && !this.image.loaded) {
			this.image.release();
		}

		this.image = null;
	}
}
