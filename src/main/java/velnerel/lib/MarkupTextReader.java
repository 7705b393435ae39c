/*
 * Holds one dialog or stage text asset in a StringBuffer and parses it with a shared cursor,
 * position, and a cached length. Loading decrypts a .mtx asset or reads a plain .txt one, turns
 * CRLF into LF and guarantees a final newline. A section starts with a tag line such as
 * "<7+3+-2>". seekTag finds the section for an id, keeps the numbers after each '+' for getOffset
 * and moves to the next line; readLine, readTag, countNewlines and wrapLines then work on the
 * body. Every edit must keep length equal to text.length(), because the scanning loops stop at
 * length.
 */
package velnerel.lib;

import android.util.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Random;

import velnerel.game.ToyZ_Google.Crypt;

public final class MarkupTextReader {
	boolean findFirst = true;
	public int position, length;
	/**
	 * Shared by two steps: seekTag first fills it with the '<' positions of matching tags, then
	 * overwrites it with the tag's '+' parameters; it has 40 slots.
	 */
	private long offsets[] = new long[40];
	public StringBuffer text = null;
	public static String[] pathPrefixes = {"txtDlg/", "txtStage/"};
			
    private boolean loadText(String path) {
        int size = 0;
        try {
			InputStream is = AssetStreams.openStream(path);
			// A failure anywhere in reading or decoding logs the path and returns false, leaving
			// position where it was.
			size = is.available();	// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			text = new StringBuffer(new String(buffer, 0, size, "UTF-8"));
			normalizeLineEndings();
			ensureTrailingNewline();
		} catch (Exception e) {
			Log.d("TextFile", "Ooops .. Error openning file " + path);
			return false;
		}
		position = 0;
		return true;
	}
    private boolean loadEncryptedText(String path) {
        int size = 0;
        try {
			InputStream is = AssetStreams.openStream(path);
			size = is.available();	// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			// Decryption works in place on the raw bytes, before they are decoded as UTF-8.
			Crypt.decrypt(buffer,  buffer.length);			
			text = new StringBuffer(new String(buffer, 0, size, "UTF-8"));
			normalizeLineEndings();
			ensureTrailingNewline();
		} catch (Exception e) {
			Log.d("TextFile", "Ooops .. Error openning file " + path);
			return false;
		}
		position = 0;
		return true;
	}
	/**
	 * Scans from pos up to a '+', newline, '>' or '&', collecting every digit on the way and
	 * treating any '-' as the sign, so "-2>" gives -2. Position moves to the stop character only
	 * when one is found.
	 */
	private long parseNumber(int pos) {
		int c;
		long number = 0;
		boolean negative = false;
		while (pos < length) {		
			c = text.charAt(pos);
			if (c == '+' || c == '\n' || c == '>' || c == '&') { 
				position = pos;
				break;
			}
			if (c == '-')
				negative = true; 
			if (c >= '0' && c <= '9') {
				c -= '0';
				number = number * 10 + c;
			}
			pos++;
		}
		return negative ? -number : number;
	}
	/**
	 * Reads consecutive digits without moving position; "25x" gives 25, and a non-digit at pos
	 * gives 0.
	 */
	private int parseInt(int pos) {
		int c;
		int number = 0;
		while (pos < length) {		
			c = text.charAt(pos);
			if (c < '0' || c > '9') {
				break;
			}
			c -= '0';
			number = number * 10 + c;
			pos++;
		}
		return number;
	}
    private void ensureTrailingNewline() {
    	length = text.length();
		if (length > 0 && text.lastIndexOf("\n") != length - 1) {
			text.append('\n');
			length++;
    	}
    }
	/**
	 * On a '+', position lands just after it. On a newline, position is left one character before
	 * it so that skipLine still finds that newline. At the end of the text, position equals
	 * length.
	 */
	private boolean advanceToPlus() {
		int pos = position;
		while (pos < length) {
			int c = text.charAt(pos);
			if (c == '\n') {
				position = pos-1;
				return false;
			}
			if (c == '+') {				
				position = pos+1;
				return true;
			}
			pos++;
		}
		position = pos;
		return false;
	}
	public final int getOffset(int i) {
		return (int)offsets[i];
	}
	private boolean insertNewline(int pos) {
		text.insert(pos, '\n');
		length++;
		return true;
	}
	/**
	 * Counts the lines that the text from position to the next '<' fills at maxLineWidth,
	 * measuring characters with GameView.screen; when wrap is set it also inserts those breaks
	 * into text.
	 */
	public final int wrapLines(int maxLineWidth, int indentSteps, int lines, boolean wrap) {
		boolean lookAhead = false;
		float totalWidth = 0;
		int indent = 0;
		int offset = 0;
		int steps = 0;
		GameCanvas g = GameView.screen;
		// A lines value of 0 means no limit; otherwise the loop stops once steps exceeds lines.
		for (int i = position; i < length && (lines == 0 || steps <= lines); i++) {
			char c = text.charAt(i);
			if (c == '<')
				break;
			else if (c == '\n') {
				steps++;
				indent -= indentSteps;
				if (indent <= 0)
					offset = 0;
				totalWidth = 0;
			} else if (c == '&') {
				// Characters between a pair of '&' are never measured; only the command letter
				// right after the opening '&' takes effect.
				lookAhead = !lookAhead;
				if (lookAhead) {
					// Inline command following the opening '&'
					switch (text.charAt(i+1)) {
						case ',':
						case '.':
						case '&':
							totalWidth += g.measureChar(text.charAt(i+1));
							break;
						case 'V':
							offset += 4;
							indent = parseInt(i + 2);
							break;
						case 'v':
							indent = parseInt(i + 2);
							break;
						case 'h':
							offset = parseInt(i + 2);
							totalWidth = 0;
							break;
						// Emits one break for each indentSteps of remaining indent, so indent 6
						// with indentSteps 3 gives two breaks. It then jumps past the command
						// letter and the character after it.
						case 'n':
							if (indent > 0) {
								while (indent > 0) {
									if (wrap) {
										insertNewline(i);
										i++;
									}
									steps++;
									indent -= indentSteps;
								}
								i += 2;
								indent = offset = 0;
								lookAhead = false;
								totalWidth = 0;
							}
							break;
						case 's':
							totalWidth += parseInt(i + 2);
							break;
						case 't':
							totalWidth = parseInt(i + 2) * g.charWidth;
							break;
					}
				}
			} else if (c != '%' && !lookAhead) {
				totalWidth += g.measureChar(c);
				// Example: with maxLineWidth 100, offset 0 and characters 30 wide, the fourth
				// character reaches 120 and starts a new line.
				if (totalWidth + offset > maxLineWidth) {
					if (wrap) {
						insertNewline(i);
						// Stepping back makes the loop visit the inserted newline next, which
						// counts the step and resets the width.
						i--;
					} else {
						steps++;
						indent -= indentSteps;
						if (indent <= 0)
							offset = 0;
						// Without wrap the break is only counted, and the same character is
						// measured again on the new line.
						i--;
						totalWidth = 0;
					}
				}
			}
		}
		return steps;
	}
	public final void clear() {
		text = new StringBuffer();
		position = length = 0;
	}
	public final void setText(String txt) {
		clear();
		text.insert(position, txt);
		length = text.length();
		ensureTrailingNewline();
	}
	// Replace string range with new text
	public final void replaceText(String txt, int start, int end) {
		// Position is not adjusted; ensureTrailingNewline refreshes length.
		text.replace(start, end, txt);
		ensureTrailingNewline();
	}
	/**
	 * Unlike setText, it trims the decoded string and neither normalizes line endings nor adds a
	 * final newline. An empty array changes nothing.
	 */
	public final void setBytes(byte[] buffer) {
		if (buffer.length > 0) {
			if (text == null)
				clear();
			else
				position = length = 0;
			text.setLength(0);
			try {
				String line = new String(buffer, 0, buffer.length, "UTF-8");
				text.insert(position, line.trim());
			} catch (UnsupportedEncodingException e) {	e.printStackTrace(); }
			length = text.length();
		}
	}
	/**
	 * Sub 0 with file 5 tries "txtDlg/5.mtx" first and falls back to "txtDlg/5.txt".
	 */
	public final boolean loadFile(int sub, int file) {
		String str = pathPrefixes[sub];
		str += Integer.toString(file);
		if (!loadEncryptedText(str + ".mtx"))
			return loadText(str + ".txt");
		return true;
	}
    // Move past the end of the current line
	private void skipLine() {
		int i = text.indexOf("\n", position);
		if (i >= 0)
			position = i+1;
	}
	// Seeks to the tag <id>; unless findFirst is set, one of the matching tags is chosen randomly
	public final boolean seekTag(int id) {
		if (id < 0) {
			position = 0;
			return true;
		}
		int pos = 0;
		int offsetCount = 0;
		// With empty text this search is skipped, pos stays 0 and the tag counts as found at the
		// start.
		if (id >= 0 && text.length() != 0) {
			int candidates = 0;
			while (true) {
				pos = text.indexOf("<", pos);	
				if (pos < 0) {
					if (candidates > 0) {
						Random random = new Random();
						random.setSeed(Calendar.getInstance().getTime().getTime());
						// With findFirst cleared, every matching '<' has been recorded, and one is
						// picked by a Random seeded with the current time.
						pos = (int)offsets[Math.abs(random.nextInt() % candidates)];
					} else // Tag not found		
						pos = -1;
					break;
				}
				pos++;
				// parseNumber stops at '>', so "<12>" matches id 12.
				if (parseNumber(pos) == id) {
					if (findFirst) {
						pos--;
						break;
					}
					offsets[candidates++] = pos-1;
				}
			}
		}
		position = pos;
		if (position != -1) {
			// The candidate positions are wiped before the same array takes the parameters.
			for (int i = 0; i < offsets.length; i++)
				offsets[i] = 0;
			try {
				// Each '+' on the tag line yields one parameter, so "<7+3+-2>" stores 3 and -2.
				while (advanceToPlus())
					offsets[offsetCount++] = parseNumber(position);
			} catch (StringIndexOutOfBoundsException e) {
				// Exceeded end
			}		
			skipLine();
			return true;
		}
		position = 0;
		return offsetCount != 0;
	}
    public final int countNewlines(int pos) {   
    	int lines = 0;
    	while (pos < length) {
    		int c = text.charAt(pos);
    		if (c == '\n')
    			lines++;
    		if (c == '<')
    			break;
    		pos++;
    	}
		return lines;
	}
    public final void normalizeLineEndings() {
    	int index = 0;
    	while (true) {
    		index = text.indexOf("\r\n", index);
    		if (index < 0)
    			break;
    		// Deleting the '\r' moves the '\n' to index, and index++ steps past it; a '\r' not
    		// followed by '\n' is kept.
    		text.deleteCharAt(index++);
    	}
    }
    /**
     * Returns the text from position up to the next '<', or to the end, and moves position there;
     * returns null when nothing lies between.
     */
    public final String readTag() {
    	int pos = position;
    	if (pos < 0)
    		pos = 0;
    	int end = text.indexOf("<", pos);
    	if (end < 0)
    		end = text.length();
    	String tag = position < end ? text.substring(position, end) : null;
    	position = end;
    	return tag;
    }
	/**
	 * Returns the line at position without its newline and moves past that newline. It returns
	 * null at the end, at a '<', or when a '<' comes before the newline; in those cases position
	 * does not change.
	 */
	public final String readLine() {
		int start = position;
		if (position < length && text.charAt(start) != '<') {
			int lt = text.indexOf("<", position);
			int end = text.indexOf("\n", position);
			if (end >= 0) {
				if (lt < 0 || lt >= end) {
					position = end+1;
					return text.substring(start, end);
				}
			} else {
				position = length;
				return text.substring(start);
			}
		}
		return null;
	}
	@Override public final String toString() {
		return text.toString();
	}
}
