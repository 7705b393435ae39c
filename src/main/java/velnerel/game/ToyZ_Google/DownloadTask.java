package velnerel.game.ToyZ_Google;

/**
 * One queued request: a file name and its listed size. list.txt keeps size 0.
 */
final class DownloadTask {
	String name;
	int size;

	final FileDownloader owner;

	DownloadTask(FileDownloader list) {
		owner = list;
	}
}
