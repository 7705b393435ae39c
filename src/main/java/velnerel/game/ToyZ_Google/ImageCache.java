/*
 * Caches bitmaps from an AssetStreams loader, keyed by set index or name hash shifted left 16 and
 * ORed with the image id. Each getter or draw method looks the key up with findEntry and, on a
 * miss, opens the set by name in loader and loads through createEntry, which appends the entry and
 * marks the array unsorted. Lookups scan linearly below 8 entries, otherwise sort lazily in
 * descending key order and binary search. setLoader must run before any miss.
 */
package velnerel.game.ToyZ_Google;

public final class ImageCache {
	/**
	 * Position in this array is the imageSet number used in keys, so set 3 opens "imgUI".
	 */
	public static final String[] imageNames = new String[] { "imgTitle", "imgGame", "imgGameBG", "imgUI", "imgCmdUI",
			"imgSkillUI", "imgMonInfo", "imgEffect", "imgArea", "imgCmdUI2", "imgMastery", "imgResult", "imgTowerInfo",
			"imgMenu", "imgIntro", "imgLoading", "imgAchieve", "imgAchieveIcons", "imgItemShop", "imgIntro2",
			"imgEncyclopedia", "imgMonsters", "imgGift", "imgBanner", "imgBuffText", "imgEnding", "imgChallenge",
			"Tower_Fire", "crystalfire", "Login", "imgMasteryIcon", "imgEncyclopedaText", "imgTowerInfoText" };
	/**
	 * Starting capacity; clear() shrinks the array back to it.
	 */
	static int cacheSize = 50;
	public velnerel.lib.AssetStreams loader;
	CacheEntry[] entries = new CacheEntry[cacheSize];
	int count = 0;
	boolean needsSort = false;

	/**
	 * A failed load stores no entry and returns null, so the next request loads again.
	 */
	private velnerel.lib.GameBitmap createEntry(velnerel.lib.AssetStreams source, int index, int key) {
		velnerel.lib.GameBitmap image = null;
		try {
			image = source.loadImage(index);
		} catch (OutOfMemoryError | ArrayIndexOutOfBoundsException e) {
		}
		if (image == null)
			return null;

		CacheEntry entry = new CacheEntry(this, key, image);

		// Grows by 50 once only one free slot remains, so 49 entries in 50 slots become 99 slots.
		try {
			if (this.count == this.entries.length - 1) {
				CacheEntry[] grown = new CacheEntry[this.count + 50];
				System.arraycopy(this.entries, 0, grown, 0, this.count);
				this.entries = grown;
			}

			this.entries[this.count++] = entry;
		} catch (ArrayIndexOutOfBoundsException e) {
		}

		this.needsSort = true;
		return image;
	}

	public static void drawImage(velnerel.lib.GameCanvas canvas, velnerel.lib.GameBitmap image, int x, int y, int w,
			int h) {
		if (image != null) {
			// A null image draws nothing.
			image.resize(w, h);
			image.draw(canvas, x, y, 3);
		}

	}

	/**
	 * Shifting left keeps the remaining keys in order, so removal never needs a resort; a negative
	 * index from a failed lookup does nothing.
	 */
	private void removeEntry(int index) {
		if (index >= 0) {
			this.entries[index].release();
			System.arraycopy(this.entries, index + 1, this.entries, index, this.entries.length - index - 1);
			this.entries[--this.count] = null;
		}

	}

	/**
	 * Three-way partition in descending key order: keys above the pivot gather from lo, keys below
	 * it from hi, recursion sorts the higher part and the loop continues on the lower part.
	 */
	private void sortEntries(int lo, int hi) {
		while (lo < hi) {
			int pivot = this.entries[lo + hi >> 1].key;
			int left = lo;
			int j = hi;
			int k = lo;

			while (k <= j) {
				if (this.entries[j].key < pivot) {
					--j;
				} else {
					CacheEntry tmp = this.entries[k];
					this.entries[k] = this.entries[j];
					this.entries[j] = tmp;
					if (this.entries[k].key > pivot) {
						tmp = this.entries[left];
						this.entries[left] = this.entries[k];
						this.entries[k] = tmp;
						++left;
					}

					++k;
				}
			}

			--left;
			this.sortEntries(lo, left);
			lo = j + 1;
		}

	}

	private boolean drawIfCached(velnerel.lib.GameCanvas canvas, int key, int x, int y, int anchor) {
		int index = this.findEntry(key);
		boolean drawn = false;
		if (index >= 0) {
			canvas.drawImage(this.entries[index].acquire(), x, y, anchor);
			drawn = true;
		}

		return drawn;
	}

	/**
	 * Returns the position or -1; positions shift when sorting or removing, so callers use them at
	 * once.
	 */
	private int findEntry(int key) {
		int index = 0;
		if (this.count == 0) {
			return -1;
		} else if (this.count < 8) {
			do {
				if (index >= this.count) {
					return -1;
				}

				if (this.entries[index].key == key) {
					return index;
				}

				++index;
			} while (true);
		} else {
			if (this.needsSort) {
				this.sortEntries(0, this.count - 1);
				this.needsSort = false;
			}

			// binary search over entries sorted by descending key
			int hi = this.count - 1;
			int lo = 0;

			do {
				index = lo + hi >> 1;
				int entryKey = this.entries[index].key;
				if (entryKey == key) {
					return index;
				}

				if (entryKey < key) {
					hi = index - 1;
				} else {
					lo = index + 1;
				}
			} while (lo <= hi);

			return -1;
		}
	}

	private velnerel.lib.GameBitmap getCached(int key) {
		int index = findEntry(key);
		if (index >= 0) {
			return entries[index].acquire();
		} else {
			return null;
		}
	}

	public final velnerel.lib.GameBitmap getImage(int imageSet, int imageId) {
		// Ids must stay below 65536 to keep clear of the set bits: set 3, id 17 gives 3<<16|17 =
		// 196625.
		int key = imageSet << 16 | imageId;
		velnerel.lib.GameBitmap image = this.getCached(key);
		if (image == null) {
			try {
				this.loader.open(imageNames[imageSet]);
			} catch (ArrayIndexOutOfBoundsException e) {
			}
			image = this.createEntry(this.loader, imageId, key);
		}

		return image;
	}

	public final void clear() {
		// Walks the whole array rather than count, then starts over with an empty array of the
		// starting size.
		for (int i = 0; i < this.entries.length; ++i) {
			if (this.entries[i] != null) {
				this.entries[i].release();
			}
		}

		this.entries = new CacheEntry[cacheSize];
		this.count = 0;
	}

	final void removeImage(int index) {
		// A key that is not cached leaves the cache unchanged.
		index = findEntry(983040 | index);
		this.removeEntry(index);
	}

	final void removeNamedImage(String name, int index) {
		// Same key as getNamedImage and drawNamedImage; only the low 16 bits of the hash survive
		// the shift, so groups sharing them share keys.
		index = findEntry(name.hashCode() << 16 | index);
		this.removeEntry(index);
	}

	public final void drawUI(velnerel.lib.GameCanvas canvas, int x, int y) {
		boolean drawn = false;
		// 196625 is set 3, id 17, matching the load below, so a miss caches under the key this
		// lookup finds next time.
		int index = this.findEntry(196625);
		if (index >= 0) {
			canvas.drawImageFlipped(this.entries[index].acquire(), x, y);
			drawn = true;
		}

		if (!drawn) {
			this.loader.open(imageNames[3]);
			canvas.drawImageFlipped(this.createEntry(this.loader, 17, 196625), x, y);
		}

	}

	public final void drawImageAt(velnerel.lib.GameCanvas canvas, int imageSet, int imageId, int x, int y) {
		drawImageAnchor(canvas, imageSet, imageId, x, y, 20);
	}

	public final void drawImageAnchor(velnerel.lib.GameCanvas canvas, int imageSet, int imageId, int x, int y,
			int anchor) {
		int key = imageSet << 16 | imageId;
		if (!this.drawIfCached(canvas, key, x, y, anchor)) {
			this.loader.open(imageNames[imageSet]);
			canvas.drawImage(this.createEntry(this.loader, imageId, key), x, y, anchor);
		}

	}

	public final void drawImageScaled(velnerel.lib.GameCanvas canvas, int imageSet, int imageId, int x, int y, int argW,
			int argH, int argAnchor) {
		boolean drawn = false;
		int key = imageSet << 16 | imageId;
		int index = this.findEntry(key);
		if (index >= 0) {
			velnerel.lib.GameBitmap image = this.entries[index].acquire();
			image.resize(argW, argH);
			image.draw(canvas, x, y, argAnchor);
			drawn = true;
		}

		if (!drawn) {
			this.loader.open(imageNames[imageSet]);
			velnerel.lib.GameBitmap image = this.createEntry(this.loader, imageId, key);
			image.resize(argW, argH);
			image.draw(canvas, x, y, argAnchor);
		}

	}

	public final void drawNamedImage(velnerel.lib.GameCanvas canvas, String imageGroup, int imageId, int x, int y) {
		int key = imageGroup.hashCode() << 16 | imageId;
		if (!this.drawIfCached(canvas, key, x, y, 20)) {
			this.loader.open(imageGroup);
			canvas.drawImage(this.createEntry(this.loader, imageId, key), x, y, 20);
		}

	}

	final void setLoader(velnerel.lib.AssetStreams pak) {
		this.loader = pak;
	}

	public final velnerel.lib.GameBitmap getNamedImage(String setName, int imageId) {
		int key = setName.hashCode() << 16 | imageId;
		velnerel.lib.GameBitmap image = this.getCached(key);
		if (image == null) {
			this.loader.open(setName);
			image = this.createEntry(this.loader, imageId, key);
		}

		return image;
	}

	public final void releaseAll() {
		// Releases every entry before closing the loader, then hints a garbage collection.
		this.clear();
		this.loader.close();
		System.gc();
	}

	public final void drawScaled(velnerel.lib.GameCanvas canvas, int imageSet, int imageId, int x, int y, int argR) {
		boolean drawn = false;
		int key = imageSet << 16 | imageId;
		int index = this.findEntry(key);
		if (index >= 0) {
			velnerel.lib.GameBitmap image = this.entries[index].acquire();
			image.drawRotated(canvas, (float) x, (float) y, (float) argR);
			drawn = true;
		}

		if (!drawn) {
			this.loader.open(imageNames[imageSet]);
			velnerel.lib.GameBitmap image = this.createEntry(this.loader, imageId, key);
			image.drawRotated(canvas, (float) x, (float) y, (float) argR);
		}

	}

	public final void drawFaded(velnerel.lib.GameCanvas canvas, int imageId, int x, int y, int argR, int argA) {
		boolean drawn = false;
		// 1835008 is 28<<16, matching the imageNames[28] set opened on a miss.
		int key = 1835008 | imageId;
		int index = this.findEntry(key);
		if (index >= 0) {
			velnerel.lib.GameBitmap image = this.entries[index].acquire();
			image.drawRotatedAt(canvas, (float) x, (float) y, (float) argR, argA);
			drawn = true;
		}

		if (!drawn) {
			this.loader.open(imageNames[28]);
			velnerel.lib.GameBitmap image = this.createEntry(this.loader, imageId, key);
			image.drawRotatedAt(canvas, (float) x, (float) y, (float) argR, argA);
		}

	}
}
