package velnerel.game.ToyZ_Google;

/**
 * One queued request: a file name and its listed version. list.txt keeps version 0.
 */
final class DownloadTask {
	String name;
	int version;

	final FileDownloader owner;

	DownloadTask(FileDownloader owner) {
		this.owner = owner;
	}
}
