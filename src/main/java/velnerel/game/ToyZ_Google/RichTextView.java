/*
 * Displays the text of one MarkupTextReader tag as a scrollable panel with inline colours,
 * alignment, rules, boxes, images and tappable link buttons. A constructor that takes a reader, or
 * formatText, calls loadLine, which measures the wrapped rows, sets up the FlingScroller with the
 * total pixel height and adds one AnimatedButton child for each link tag. Every render call then
 * re-reads the text from textStart, interprets the '&'-delimited tags row by row, and gives those
 * buttons their bounds, ids and labels. The touch handlers share touchState.lock with render, pass
 * gestures to the scroller, and report the id of a touched link through clickedIndex. An optional
 * button with id 999, added by addTouchRegion, is placed on the first render and checked before
 * the link buttons.
 */
package velnerel.game.ToyZ_Google;

import java.util.Calendar;

import velnerel.lib.GameBitmap;
import velnerel.lib.GameCanvas;
import velnerel.lib.GameView;
import velnerel.lib.MarkupTextReader;
import velnerel.lib.MathUtil;

/**
 * Extends PanelGroup so link buttons live in its children list; onTouchMove casts every child to
 * AnimatedButton, so any child added must be one.
 */
public final class RichTextView extends PanelGroup {

	/**
	 * Reader whose text, length and position the view uses; loadLine, render and formatText all
	 * move its position, and each resets it to textStart before reading.
	 */
	MarkupTextReader source;
	/**
	 * Offset in source.text where the loaded tag's text begins; every render restarts reading
	 * here.
	 */
	int textStart;

	/**
	 * Set only by the constructor that takes a byte marker; render then starts each row's pen at
	 * 60 px unless GameView.isKorean(), and changes how the &|, &l and trailing text are placed.
	 */
	boolean compact = false;

    public boolean visible;
    boolean wrapText;
    public boolean hasScrollbar;
    public int pageIndex;

    /**
     * Row pitch in pixels; the constructors assign 13, but resetLayout replaces it right away, so
     * the working value is at least 20.
     */
    int lineHeight;
    /**
     * Number of text rows after wrapping; getPixelHeight and updateHeight derive pixel sizes from
     * it.
     */
    int rowCount;
    /**
     * Whole rows that fit in the current height, recomputed by setBounds and updateHeight;
     * loadLine compares the wrapped row count against it.
     */
    int visibleRows;
    /**
     * Set to -1 by resetLayout; read only when tagId is 50, where values 0 to 9 choose the header
     * drawn above the text.
     */
    int selectedIndex;

    public boolean[] pressedButtons = new boolean[20];
    int[] buttonIds;

    /**
     * Scroller that supplies the vertical offset; its lock keeps render, onTouchDown and
     * onTouchMove from interleaving.
     */
    FlingScroller touchState;
    boolean laidOut;

    /**
     * Id of the link button reported by the last onTouchMove, -1 when the id-999 button took the
     * move, and 0 again after loadLine.
     */
    public int clickedIndex = 0;
    int unusedCounter = 0;

    int linkCount = 0;

    /**
     * Sixteen RGB colours picked by the &F (text) and &B (background) tags through indices 0 to
     * 15.
     */
    static final int[] PALETTE = {
        0, 127, 32512, 8323072,
        16744448, 32639, 8323199, 4144959,
        10526880, 255, 2800224, 16711680,
        16776960, 41203, 16711935, 16777215
    };

    /**
     * Time in milliseconds of the last touch-down accepted by a child.
     */
    long pressTime = 0L;
    boolean firstLayout;
    int scrollOffset;
    /**
     * Index of the tag last loaded; the value 50 switches on the header block and a 50 px downward
     * shift in render.
     */
    int tagId;

    /** Creates a formatted text view with specified dimensions. */
    public RichTextView(int x, int y, int w, int h) {
        visible = true;
        wrapText = true;
        hasScrollbar = false;
        pageIndex = 0;
        selectedIndex = -1;
        pressedButtons = new boolean[20];
        buttonIds = new int[20];
        lineHeight = 13;
        touchState = new FlingScroller(false);
        clickedIndex = 0;
        unusedCounter = 0;
        // Must run before setBounds: it replaces the 13 px lineHeight, and setBounds divides the
        // height by lineHeight to get visibleRows.
        resetLayout();
        firstLayout = true;
        setBounds(x, y, w, h);
        visibleRows = h / lineHeight;
        laidOut = false;
    }

    /**
     * Same defaults as the first constructor plus compact mode; unless GameView.isKorean() the
     * panel is made 40 px wider than requested, and the row count still comes from the requested
     * height.
     */
    public RichTextView(int x, int y, int w, int h, byte marker) {
        visible = true;
        wrapText = true;
        hasScrollbar = false;
        pageIndex = 0;
        selectedIndex = -1;
        pressedButtons = new boolean[20];
        buttonIds = new int[20];
        lineHeight = 13;
        touchState = new FlingScroller(false);
        clickedIndex = 0;
        unusedCounter = 0;
        this.resetLayout();
        this.firstLayout = true;
        compact = true;

        if(compact){
        	if(!GameView.isKorean()){
        		this.setBounds(x, y, w+40, h);
        		this.visibleRows = h / this.lineHeight;
        	}else{
        		this.setBounds(x, y, w, h);
        		this.visibleRows = h / this.lineHeight;
        	}
        }

    }

    /*
     * Creates a formatted text view backed by a tagged document. tagIndex: tag
     * to load text from
     */
    public RichTextView(MarkupTextReader source, int tagIndex, int x, int y, int w,
            int h) {
        visible = true;
        wrapText = true;
        hasScrollbar = false;
        pageIndex = 0;
        selectedIndex = -1;
        pressedButtons = new boolean[20];
        buttonIds = new int[20];
        lineHeight = 13;
        touchState = new FlingScroller(false);
        clickedIndex = 0;
        unusedCounter = 0;
        resetLayout();
        firstLayout = true;
        setBounds(x, y, w, h);
        // The reader is stored before loadLine, which seeks it to tagIndex because reposition is
        // true.
        this.source = source;
        loadLine(tagIndex, true);
    }

    /** Parse an integer at position i in string. */
    private static int parseInt(String s, int i) {
        int result = 0;
        int sign = 1;

        while (true) {
            try {
                int c = s.charAt(i);
                i++;
                if ((result == 0) && (c == '-')) {
                    sign = -1;
                    continue;
                }
                if ((c >= '0') && (c <= '9')) {
                    result = (result * 10) + (c - '0');
                } else {
                    return sign * result;
                }
            } catch (IndexOutOfBoundsException e) {
                break;
            }
        }
        return sign * result;
    }

    /** Loads the text of a tag, measures its rows and allocates its link regions. */
    private void loadLine(int index, boolean reposition) {
        // Remembers the tag so render can special-case it; with reposition false the caller must
        // already have placed source.position at the text.
        this.tagId = index;

        if (reposition) {
            source.seekTag(index);
        }

        this.textStart = source.position;
        // Starts from the count of newline rows; on the first layout the wrapped count replaces
        // it.
        rowCount = source.countNewlines(source.position);

        if (firstLayout) {
            // The first wrapLines pass gives a row count for the full width; when that exceeds
            // visibleRows, the second pass is run 10 px narrower and its result becomes rowCount.
            int wrappedRows = source.wrapLines(boundWidth, lineHeight,
                    visibleRows, false);
            rowCount = source.wrapLines(boundWidth
                    - ((visibleRows < wrappedRows) ? 10 : 0), lineHeight, 0,
                    true);
        }
        // Measuring moves the reader, so the position is put back at the start of the text for the
        // scan below and for later renders.
        source.position = textStart;

        // The scroller gets the full content height, e.g. 12 rows of 20 px give 240 px, so it can
        // limit the offset against the visible height.
        touchState.setup(boundX, boundY, boundWidth, boundHeight,
                getPixelHeight(), false);
        scrollOffset = 0;
        clickedIndex = 0;

        // Starts at -1 so that regionCount ends as the highest link index, and the loop below
        // creates regionCount + 1 buttons.
        int regionCount = -1;
        int textLength = source.length;

        // Scans until the first '<'; each '&' followed by m, M, a, A or P counts one link, e.g.
        // two &m tags give regionCount 1 and buttons with ids 0 and 1.
        label0: for (int textPos = textStart; textPos < textLength; textPos++) {
            switch (source.text.charAt(textPos)) {
            case '<':
                break label0;
            case '&':
                char tag = source.text.charAt(textPos + 1);
                if ((tag == 'm') || (tag == 'M') || (tag == 'a')
                        || (tag == 'A') || (tag == 'P')) {
                    regionCount++;
                }

                // Jumps to the tag's closing '&' so its body is not read as text; with no closing
                // '&' the scan stops.
                textPos = source.text.indexOf("&", textPos + 1);
                if (textPos < 0) {
                    break label0;
                }
                break;
            default:
                break;
            }
        }

        // Allocate touch regions for link hit testing
        for (int j = 0; j <= regionCount; j++) {
            // Each button starts at the view origin with zero size and placed false; render
            // assigns its real position, size, link id and label.
            AnimatedButton link = new AnimatedButton(boundX, boundY, 0, 0);
            link.id = j;
            link.placed = false;
            addChild(link);
        }

        laidOut = true;
    }

    /** Parse hex color value from string. */
    private static int parseHexColor(String s, int i) {
        // Parses the hex digits from i up to the next '&' (character code 38), e.g. "FF8000&"
        // gives 0xFF8000; with no closing '&' the substring call throws and 0 is returned.
        int end = s.indexOf(38, i);
        int value = 0;

        try {
            value = Integer.parseInt(s.substring(i, end), 16);
        } catch (IndexOutOfBoundsException e) {
            // No terminating '&', keep 0
        }

        return value;
    }

    /** Measure text width up to the next newline or 't' tag. */
    private static float measureWidth(String s, int i) {
        GameCanvas canvas = GameView.screen;
        float width = 0.0F;
        // i is expected at the closing '&' of the tag being laid out, so the first toggle turns
        // parsing off and the plain text after it is summed character by character; the next '&'
        // turns parsing on, and then only that tag's first letter matters: &t or a newline ends
        // the measure, &s adds its pixel number, &| adds 2, escapes add one '&' width, and other
        // tags add nothing.
        boolean parsing = true;
        int len = s.length();

        for (; i < len; i++) {
            char c = s.charAt(i);
            if (c == '&') {
                parsing = !parsing;
                if (parsing) {
                    switch (s.charAt(i + 1)) {
                    case '&':
                    case '.':
                    case ',':
                        // c is still '&' here, so each of the three escapes is measured as the
                        // width of '&'.
                        width += canvas.measureChar(c);
                        break;
                    case 'c':
                    default:
                        continue;
                    case 't':
                        return width;
                    case 's':
                        width += parseInt(s, i + 2);
                        break;
                    case '|':
                        width += 2.0F;
                    }
                }
            } else if (!parsing) {
                if (c == '\n') {
                    return width;
                }
                width += canvas.measureChar(c);
            }
        }

        return width;
    }

    /**
     * Called by every constructor before setBounds, so visibleRows is derived from this row height
     * and not from the 13 px set earlier.
     */
    private void resetLayout() {
        // At least 20 px, or GameView.lineHeight + 3 if larger.
        lineHeight = Math.max(20, GameView.lineHeight + 3);
        scrollOffset = 0;
        selectedIndex = -1;
    }

    /**
     * Adds the button with the reserved id 999 that render places near the screen corner and the
     * touch handlers check before the link buttons.
     */
    public final void addTouchRegion() {
        AnimatedButton touchArea = new AnimatedButton(0, 0, 1, 1);
        touchArea.id = 999;
        touchArea.placed = false;
        addChild(touchArea);
    }

    /**
     * Only read when tagId is 50, where render uses values 0 to 9.
     */
    public final void setSelected(int index) {
        this.selectedIndex = index;
    }

    @Override
    public final void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        visibleRows = h / lineHeight;
    }

    @Override
    public final void render(GameCanvas canvas) {

        // For tag 50, selectedIndex chooses a header from image group 18 and a number drawn with
        // drawDigits: cases 0 to 2 use image 29 with 1000, 5000 and 10000; cases 3 to 5 use image
        // 27; cases 6 to 8 use image 28; case 9 draws image 32 only.
        if (tagId == 50) {
            switch (selectedIndex) {
            case 0:
                drawer.drawImageAt(canvas, 18, 29, boundX+150, boundY);
                painter.drawDigits(canvas, drawer.getImage(18, 30), boundX + 120+150,
                        boundY + 10, 31, 46, 1000, 30, 20);
                break;

            case 1:
                drawer.drawImageAt(canvas, 18, 29, boundX+150, boundY);
                painter.drawDigits(canvas,
                		drawer.getImage(18, 30), 		// 폰트 이미지
                		boundX + 120+150, 	// 출력 좌표
                        boundY + 10,
                        31, 46,
                        5000, 		// 출력 숫자
                        30, 20);
                break;

            case 2:
            	drawer.drawImageAt(canvas, 18, 29, boundX+150, boundY);
            	painter.drawDigits(canvas,
            			drawer.getImage(18, 30), 		// 폰트 이미지
            			boundX + 120+150, 	// 출력 좌표
            			boundY + 10,
            			31, 46,
            			10000, 		// 출력 숫자
            			30, 20);
                break;

            case 3:
            	drawer.drawImageAt(canvas, 18, 27, boundX+170, boundY);
            	painter.drawDigits(canvas,
            			drawer.getImage(18, 30), 		// 폰트 이미지
            			boundX + 120+180, 	// 출력 좌표
            			boundY + 16,
            			31, 46,
            			5, 		// 출력 숫자
            			30, 20);
                break;

            case 4:
            	drawer.drawImageAt(canvas, 18, 27, boundX+170, boundY);
            	painter.drawDigits(canvas,
            			drawer.getImage(18, 30), 		// 폰트 이미지
            			boundX + 120+180, 	// 출력 좌표
            			boundY + 16,
            			31, 46,
            			18, 		// 출력 숫자
            			30, 20);
                break;
            case 5:
            	drawer.drawImageAt(canvas, 18, 27, boundX+170, boundY);
            	painter.drawDigits(canvas,
            			drawer.getImage(18, 30), 		// 폰트 이미지
            			boundX + 120+180, 	// 출력 좌표
            			boundY + 16,
            			31, 46,
            			30, 		// 출력 숫자
            			30, 20);
                break;

            case 6:
            	drawer.drawImageAt(canvas, 18, 28, boundX+170, boundY);
            	painter.drawDigits(canvas,
            			drawer.getImage(18, 30), 		// 폰트 이미지
            			boundX + 120+180, 	// 출력 좌표
            			boundY + 16,
            			31, 46,
            			6, 		// 출력 숫자
            			30, 20);
                break;

            case 7:
            	drawer.drawImageAt(canvas, 18, 28, boundX+170, boundY);
            	painter.drawDigits(canvas,
            			drawer.getImage(18, 30), 		// 폰트 이미지
            			boundX + 120+180, 	// 출력 좌표
            			boundY + 16,
            			31, 46,
            			21, 		// 출력 숫자
            			30, 20);
                break;

            case 8:
            	drawer.drawImageAt(canvas, 18, 28, boundX+170, boundY);
            	painter.drawDigits(canvas,
            			drawer.getImage(18, 30), 		// 폰트 이미지
            			boundX + 120+180, 	// 출력 좌표
            			boundY + 16,
            			31, 46,
            			36, 		// 출력 숫자
            			30, 20);
                break;
            case 9:
            	drawer.drawImageAt(canvas, 18, 32, boundX-40, boundY-70);
                break;
            }
        }

        // Held for the whole frame so a touch cannot change the scroll offset or the button bounds
        // while rows are being laid out.
        synchronized (this.touchState.lock) {
            touchState.update();
            // Content scrolls up by the scroller offset; rows above boundY are still walked so
            // that link buttons and tag state stay consistent.
            int drawY = (boundY - touchState.offset);
            if(tagId == 50) drawY += 50;

            canvas.pushClip();
            // Both canvas colours are saved because the tags change them, and they are restored
            // after the last row.
            int textColor = canvas.getTextColor();
            int backColor = canvas.getTextStyle();
            // A negative style means no background, so the panel is filled only for colours 0 and
            // above.
            if (backColor >= 0) {
                canvas.setColor(backColor);
                canvas.fillRect(boundX, boundY, boundWidth, boundHeight);
            }
            int width = boundWidth;

            canvas.setClip(boundX, boundY, width, boundHeight);

            // Every frame re-reads the text from the start of the tag.
            source.position = textStart;
            // Counts link tags in reading order, the same order in which loadLine numbered its
            // buttons from 0 upward.
            int linkSlot = 0;
            int indent = 0;
            // Remaining height of the box opened by &V or &v; the indent stays in force while it
            // lasts.
            int boxHeight = 0;
            int halfLine = lineHeight / 2;
            // Stops once a row would start below the panel or the tag's text runs out.
            while (drawY < (boundY + boundHeight)) {
                int tagPos = 0;
            	float penX = 0;
            	// Each row's pen starts at 0, or at 60 px in compact mode when the language is not
            	// Korean.
            	if(compact) {
            		if(GameView.isKorean() == false) penX = 60;
            	}

                String line = source.readLine();
                if (line == null) {
                    break;
                }

                // Counts the box down one row at a time, e.g. with 20 px rows &v50& leaves 30 and
                // then 10 on the next two rows, and the row after that clears boxHeight and the
                // indent.
                if (boxHeight <= lineHeight) {
                    boxHeight = 0;
                    indent = 0;
                } else {
                    boxHeight -= lineHeight;
                }

                // textFrom marks the start of plain text not yet drawn on this row.
                linkCount = 0;
                int linkKind = 0;
                int textFrom = 0;
                while (true) {
                    tagPos = line.indexOf('&', tagPos);
                    if (tagPos == -1) {
                        // No more tags: the rest of the row is drawn, 20 px further right in
                        // compact Korean mode, and the pen moves to the next row.
                        String rest = line.substring(textFrom);
                        if (compact) {
                            if (GameView.isKorean()) {
                                canvas.drawTextAligned(rest, boundX + penX + 20.0F + indent, drawY
                                        + halfLine, 6);
                            } else {
                                canvas.drawTextAligned(rest, boundX + penX + indent, drawY
                                        + halfLine, 6);
                            }
                        } else {
                            canvas.drawTextAligned(rest, boundX + penX + indent, drawY
                                    + halfLine, 6);
                        }
                        if(linkCount > 0) canvas.setTextColor(0);
                        drawY += lineHeight;
                        break;
                    }

                    // Text before a tag is drawn only when the row is not wholly above the top;
                    // drawTextAligned returns the width used to advance the pen.
                    if ((tagPos > 0) && (textFrom < tagPos) && (drawY > (boundY - lineHeight))) {
                        penX += canvas.drawTextAligned(line.substring(textFrom, tagPos), boundX + penX + indent, drawY + halfLine, 6);
                    }

                    boolean isLink = false;
                    switch (line.charAt(tagPos + 1)) {
                    // Escapes: &&, &, and &. print '&', '<' and '>'.
                    case '&':
                        penX += canvas.drawTextAligned("&", boundX + penX + indent, drawY + halfLine, 6);
                        break;
                    case ',':
                        penX += canvas.drawTextAligned("<", boundX + penX + indent, drawY + halfLine, 6);
                        break;
                    case '.':
                        penX += canvas.drawTextAligned(">", boundX + penX + indent, drawY + halfLine, 6);
                        break;
                    // Tab to an absolute column: the number times the canvas character width, e.g.
                    // &t10& with 6 px characters puts the pen at 60.
                    case 't':
                        penX = parseInt(line, tagPos + 2) * canvas.charWidth;
                        break;
                    // Adds the number as a pixel gap; 0 moves the pen to the right edge.
                    case 's':
                    {
                        int gap = parseInt(line, tagPos + 2);
                        if (gap == 0) {
                            penX = boundWidth - 1;
                        } else {
                            penX += gap;
                        }
                        break;
                    }
                    case 'F':
                    { // 'F' - 字体颜色  <F 1>
                        // Indices above 15 restore the colour saved at the start of the frame.
                        int colorIndex = parseInt(line, tagPos + 2);
                        if (colorIndex > 15) {
                            canvas.setTextColor(textColor);
                            break;
                        }

                        canvas.setTextColor(PALETTE[colorIndex]);
                        break;
                    }
                    case 'f':
                    {   // 'f' - 字体颜色(value in hex)
                        canvas.setTextColor(parseHexColor(line, tagPos + 2));
                        break;
                    }
                    case 'c':
                    { // 'c' - 居中(stuff)
                        // Centres the following text in a span of that many characters, or over
                        // the rest of the row for 0: e.g. width 200, pen 20, text 100 gives span
                        // 180 and moves the pen by 40 to 60.
                        int span = parseInt(line, tagPos + 2) * canvas.charWidth;
                        if (span == 0) {
                            span = boundWidth - (int) penX;
                        }

                        penX += ((span - measureWidth(line, tagPos + 2)) / 2.0F);
                        break;
                    }
                    case 'C': // 'C' - 整行居中
                        // Centres the following text on the whole row, e.g. (200 - 100) / 2 puts
                        // the pen at 50.
                        penX = (boundWidth - measureWidth(line, tagPos + 2)) / 2.0F;
                        break;
                    case 'e': // right-aligned, offset by the given value
                        // Right-aligns the following text, keeping the number as a margin from the
                        // right edge.
                        penX = boundWidth - (measureWidth(line, tagPos + 2) + parseInt(line, tagPos + 2));
                        break;
                    case 'B':
                    {   // 'B' - 字体背景颜色  <F 1>
                        // Above 15 restores the saved background; negative values are passed
                        // through, and a negative style turns the panel fill off on later frames.
                        int colorIndex = parseInt(line, tagPos + 2);
                        if (colorIndex > 15) {
                        	canvas.setTextStyle(backColor);
                            break;
                        }

                        if (colorIndex < 0) {
                            canvas.setTextStyle(colorIndex);
                            break;
                        }

                        canvas.setTextStyle(PALETTE[colorIndex]);
                        break;
                    }
                    case 'b':
                    {   // 'b' - 字体背景颜色(value in hex)
                        canvas.setTextStyle(parseHexColor(line, tagPos + 2));
                        break;
                    }
                    // linkKind records the tag letter (m 0, M 1, a 2, A 3); only kind 3 changes
                    // how the link is drawn.
                    case 'a':
                        linkKind = 2;
                        isLink = true;
                        break;
                    case 'A': // image link
                        linkKind = 3;
                        isLink = true;
                        break;
                    case 'V':
                    { // 'V' - 显示虚框
                        // Opens a box of that pixel height: with no indent a 4 px bevel strip is
                        // drawn, otherwise a shadow box as wide as the indent, which then grows by
                        // 4.
                        boxHeight = parseInt(line, tagPos + 2);
                        if (indent == 0) {
                            canvas.drawBevelBox(boundX + (int) penX, drawY, 4, boxHeight);
                        } else {
                            canvas.drawShadowBox(boundX + (int) penX, drawY, indent, boxHeight);
                            indent += 4;
                        }
                        break;
                    }
                    case 'v':
                    {   // 'v' - 调整高度
                        // Sets the box height without drawing anything, which keeps the current
                        // indent for the rows it covers.
                        boxHeight = parseInt(line, tagPos + 2);
                        break;
                    }
                    case 'h':
                    {   // 'h' - 调整左空格
                        // Indents the following text; the pen goes back to 0 so positions are
                        // measured from the new indent.
                        indent = parseInt(line, tagPos + 2);
                        penX = 0;
                        break;
                    }
                    case '|':
                    { // '|' - 画引导线
                        // Vertical bar one row high in the text colour; the pen moves 2 px past
                        // it.
                        canvas.setColor(canvas.getTextColor());
                        if (compact) {
                            canvas.strokeLine(boundX + (int) penX + indent, drawY, boundX + (int) penX + indent,
                                    drawY + lineHeight);
                        } else {
                            canvas.strokeLine(boundX + (int) penX + indent, drawY, boundX + (int) penX + indent,
                                    (drawY + lineHeight) - 1);
                        }
                        penX += 2;
                        break;
                    }
                    case '-':
                    {   // '-' - 画细线
                        // Thin line at mid-row, reaching from the pen to the right edge of the
                        // panel.
                        canvas.drawBevelBox(boundX + (int) penX + indent, ((lineHeight / 2) + drawY), boundWidth
                                - ((int) penX + indent), 0);
                        break;
                    }
                    case '_':
                    { // '_' - 画宽线
                        // Rule along the bottom of the row, as long as the number or the panel
                        // width when the number is 0 or less.
                        int lineLength = parseInt(line, tagPos + 2);
                        canvas.setColor(canvas.getTextColor());
                        canvas.strokeLine(boundX + (int) penX + indent, lineHeight + drawY,
                                boundX + (int) penX + indent
                                        + ((lineLength > 0) ? lineLength : boundWidth),
                                lineHeight + drawY);
                        break;
                    }
                    case 'L':
                    {   // 'L' - 画整行
                        // Fills the row in the current background colour, the number giving the
                        // width or 0 for the panel width.
                        int fillWidth = parseInt(line, tagPos + 2);
                        canvas.setColor(canvas.getTextStyle());

                        canvas.fillRect(boundX + (int) penX + indent, drawY, (fillWidth > 0) ? fillWidth : boundWidth ,
                                lineHeight);
                        break;
                    }
                    case 'H':
                    {   // 'H' - 画带有渐变效果的横线
                        // Gradient bar of the given width, or up to the right edge when the width
                        // is 0 or less.
                        int barWidth = parseInt(line, tagPos + 2);
                        if (barWidth <= 0) {
                            canvas.drawGradientBar(boundX + (int) penX + indent, drawY, boundWidth - (int) penX
                                    - indent);
                        } else {
                            canvas.drawGradientBar(boundX + (int) penX + indent, drawY,
                                    barWidth);
                        }
                        break;
                    }
                    case 'g':
                    {   // 'g' - ctrl 中颜文字
                        // Picture from image group 10, using the last two digits of the number.
                        int imageId = parseInt(line, tagPos + 2);
                        GameBitmap emoticon = drawer.getImage(10, imageId % 100);
                        if (drawY > (boundY - emoticon.getHeight())) {
                            canvas.drawImage(emoticon, boundX + (int) penX + indent,
                                    drawY, 20);
                        }
                        break;
                    }
                    case 'G':
                    { // 'G' - 显示图片
                        // The number encodes group and image, e.g. 1804 is image 4 of group 18; it
                        // is skipped when it lies wholly above the top.
                        int imageId = parseInt(line, tagPos + 2);
                        GameBitmap picture = drawer.getImage(imageId / 100, imageId % 100);
                        if (drawY > (boundY - picture.getHeight())) {
                            canvas.drawImage(picture, boundX + (int) penX + indent,
                                    drawY, 20);
                        }
                        break;
                    }
                    case 'M':
                        linkKind = 1;
                        isLink = true;
                        break;
                    case 'm':
                    {
                        linkKind = 0;
                        isLink = true;
                        break;
                    }
                    case 'Q':
                    { // 'Q' - 画一个选框
                        // Below 10 the number is a count of rows for a box that fills the row less
                        // 4 px; otherwise tens give the width and units the rows, e.g. 53 gives
                        // width 5 and height 3*20-1 = 59.
                        int rows = Math.max(1, parseInt(line, tagPos + 2));
                        if (rows < 10) {
                            canvas.drawShadowBox(boundX + (int) penX + indent, drawY,
                                    (boundWidth - (int) penX - indent) - 4, rows
                                            * lineHeight - 1);
                            break;
                        }
                        canvas.drawShadowBox(boundX + (int) penX
                                + indent, drawY, rows
                                / 10, (rows % 10) * lineHeight - 1);
                        break;
                    }
                    case 'o':
                    { // 'o' - 画圆角填充框
                        // Same number encoding as &Q, drawn as a filled rounded box in the
                        // background colour.
                        int rows = Math.max(1, parseInt(line, tagPos + 2));
                        canvas.setColor(canvas.getTextStyle());
                        if (rows < 10) {
                            canvas.fillRoundBox(boundX + (int) penX + indent, drawY, boundWidth - indent
                                    - (int) penX, rows * lineHeight - 1);
                            break;
                        }
                        canvas.fillRoundBox(boundX + (int) penX
                                + indent, drawY, rows
                                / 10, (rows % 10) * lineHeight - 1);
                        break;
                    }
                    case 'l':
                    	// 表示从中间向两边画渐变的线
                        if(compact) {
                        	if(GameView.isKorean()) canvas.drawHorizontalGradient(boundX + 20, lineHeight/2 + drawY, boundWidth - 40);
                        	else canvas.drawHorizontalGradient(boundX + (20+40), lineHeight/2 + drawY, boundWidth - 40);
                        }
                        else canvas.drawHorizontalGradient(boundX, lineHeight/2 + drawY, boundWidth - 20);
                        break;
                    default:
                        break;
                    }

                    // A link consumes its label as well as its tag, so it bypasses the closing-'&'
                    // skip at the end of the loop.
                    if (isLink) {
                        // Link syntax: &<kind><id>&<label>, the label ending at the next tag's '&'
                        // or at the row end.
                        AnimatedButton link = (AnimatedButton) findChild(linkSlot);
                        // The number after the letter becomes the button's link id, e.g.
                        // &m7&Start& gives id 7.
                        int linkId = parseInt(line, tagPos + 2);
                        link.linkId = linkId;
                        // labelStart follows the tag's closing '&'; the label runs to the next '&'
                        // or to the end of the row, "Start" in the example.
                        tagPos++;
                        int labelStart = line.indexOf('&', tagPos) + 1;
                        tagPos = line.indexOf('&', labelStart);
                        if (tagPos < 0) {
                            tagPos = line.length();
                        }
                        link.label = line.substring(labelStart, tagPos);

                        // The button sits a quarter row above the text top and 4 px left of the
                        // pen, so the frame surrounds the label.
                        int linkY = drawY - (int) (lineHeight * 0.25F);
                        link.boundX = (int) penX + indent - 4 + boundX;
                        link.boundY = linkY;
                        link.placed = true;
                        link.fillColor = 255;
                        // Buttons with altImage set are drawn at half opacity; the alpha is reset
                        // after the link.
                        if (link.altImage) {
                            canvas.setAlpha(128);
                        }

                        if (linkKind != 3) {
                            String label = link.label;
                            int end;
                            // The width is measured only up to the first '&', '<' or newline in
                            // the label, plus 16 px of padding; the height is 1.5 rows.
                            for (end = 0; end < label.length(); end++) {
                                char c = label.charAt(end);
                                if (c == '&' || c == '<' || c == '\n') {
                                    break;
                                }
                            }
                            link.boundWidth = (int) (GameView.screen.measureText(label.substring(0, end)) + 16.0F);
                            link.boundHeight = (int) (lineHeight * 1.5F);
                            // The frame image is stretched 20 px wider and 10 px taller than the
                            // button and centred on it before the label is drawn in its middle.
                            GameBitmap frame = drawer.getImage(3, 16);
                            frame.resize(link.boundWidth + 20, link.boundHeight + 10);
                            frame.draw(canvas, link.boundX - 10, link.boundY - 5, 20);
                            canvas.setTextColorAndStyle(16777215, -1);
                            canvas.drawTextAligned(link.label, link.boundX + link.boundWidth / 2,
                                    link.boundY + link.boundHeight / 2, 3);
                        } else {
                            // Image links draw picture linkId + 23 of group 18, moved 130 px right
                            // for id 1 and 60 px right otherwise, and 30 px down; the picture size
                            // becomes the button size.
                            GameBitmap linkImage = drawer.getImage(18, linkId + 23);
                            if (linkId == 1) {
                                link.boundX += 130;
                                link.boundY += 30;
                            } else {
                                link.boundX += 60;
                                link.boundY += 30;
                            }
                            link.boundWidth = (int) linkImage.getWidth();
                            link.boundHeight = (int) linkImage.getHeight();
                            canvas.drawImage(linkImage, link.boundX, link.boundY);
                        }
                        canvas.setAlpha(255);

                        // The pen moves past the button so that following text does not overlap
                        // it.
                        penX += link.boundWidth;
                        linkSlot++;
                        textFrom = tagPos;
                        linkKind = 0;
                        // tagPos already points at the next '&' or the row end, so the next pass
                        // resumes there.
                        continue;
                    }

                    // Skip past the tag's closing '&'
                    int next = line.indexOf('&', tagPos + 1);
                    if (next != -1) {
                        tagPos = next;
                    }
                    tagPos++;
                    textFrom = tagPos;
                }
            }
            // Clip and the saved colours are restored before drawing anything outside the text
            // area.
            canvas.popClip();
            canvas.setTextColorAndStyle(textColor, backColor);
            AnimatedButton cornerButton;
            if ((cornerButton = (AnimatedButton) findChild(999)) != null) {
                if (cornerButton.altImage) {
                    canvas.setAlpha(0x80);
                }
                GameBitmap icon = drawer.getImage(8, 1);
                // Placed only once: x from GameView.centerX plus half of Crypt.screenWidth, less
                // the icon width, plus 40; y from GameView.centerY less half of Crypt.screenHeight
                // and the icon height, plus 45.
                if (!cornerButton.placed) {
                	int x = GameView.centerX
							+ Crypt.screenWidth / 2 - (int) icon.getWidth() +10 +30;

                	int y = GameView.centerY
							- Crypt.screenHeight / 2 - (int) icon.getHeight() +45;

                    cornerButton.highlighted = false;
                    cornerButton.setBounds(x, y, (int) icon.getWidth(), (int) icon.getHeight());
                    cornerButton.placed = true;
                }
                canvas.drawImage(icon, cornerButton.boundX, cornerButton.boundY);
                canvas.setAlpha(255);
            }

            touchState.render(canvas);
            if (hasScrollbar && touchState.scrollable) {
                // Scroll hints pulse: the sine argument runs from 0 to 179 over each 2-second
                // cycle, giving an alpha between 0 and 255.
                canvas.setAlpha((int) (Math.abs(MathUtil.sin(((System.currentTimeMillis() % 2000L) * 180L) / 2000L)) * 255.0));
                // The upper hint shows when there is content above, the lower one while the offset
                // is short of maxOffset.
                if (touchState.offset > 0) {
                    drawer.drawUI(canvas, boundX + (boundWidth / 2), boundY);
                }
                if (touchState.offset < touchState.maxOffset) {
                    drawer.drawImageAnchor(canvas, 3, 17, boundX
                            + (boundWidth / 2), boundY + boundHeight,
                            33);
                }
                canvas.setAlpha(255);
            }
        }

    }

    @Override
    public final void draw(GameCanvas canvas, int x, int y) {
        this.render(canvas);
    }

    /**
     * Expands %-directives in the tag text, writes the result back into the reader in place of the
     * original, and reloads the view from it.
     */
    public final void formatText(MarkupTextReader reader, int tagIndex, long[] numbers, String[] strings) {
        this.source = reader;
        reader.seekTag(tagIndex);
        this.textStart = reader.position;
        // tagEnd marks where the original text ends, so replaceText can swap exactly that span for
        // the expanded text.
        String template = reader.readTag();
        int tagEnd = reader.position;
        int length = template.length();
        String result = "";
        for (int pos = 0; pos < length; pos++) {
            char c = template.charAt(pos);
            if (c != '%') {
                result = result + c;
            } else {
                // A directive is ended by a second '%', e.g. "Gold %d0% won" with numbers {120}
                // becomes "Gold 120 won".
                switch (template.charAt(pos + 1)) {
                case '%':
                    result = result + '%';
                    break;
                case 'd':
                {
                    // An index out of range or a null array adds nothing and the directive still
                    // disappears.
                    int index = parseInt(template, pos + 2);
                    if ((numbers != null) && (numbers.length > index)) {
                        result = result + numbers[index];
                    }
                    break;
                }
                case 's':
                {
                    int index = parseInt(template, pos + 2);
                    if ((strings != null) && (strings.length > index)
                            && (strings[index] != null)) {
                        result = result + strings[index];
                    }
                    break;
                }
                case 'T':
                {
                    // Appends Calendar.AM_PM as one of the two markers (the first for AM), then
                    // the 12-hour HOUR and MINUTE with two digits each, e.g. 3:07 PM gives the
                    // second marker and "03:07".
                    Calendar now = Calendar.getInstance();
                    String time = result + ((now.get(9) == 0) ? "오전" : "오후") + " ";
                    int hour = now.get(10);
                    if (hour < 10) {
                        time = time + "0";
                    }
                    time = time + hour + ":";
                    int minute = now.get(12);
                    if (minute < 10) {
                        time = time + "0";
                    }
                    result = time + minute;
                    break;
                }
                case 'E':
                {
                    // Picks the Korean particle form depending on whether the
                    // last syllable has a final consonant
                    if ((result.charAt(result.length() - 1) - 0xAC00) % 28 > 0) {
                        result = result + template.charAt(pos + 2);
                        break;
                    }
                    char alternative = template.charAt(pos + 3);
                    if (alternative != '%') {
                        result = result + alternative;
                    }
                    break;
                }
                // An unknown letter keeps the '%' and the letter is then processed as plain text.
                default:
                    result = result + '%';
                    continue;
                }

                // Moves to the '%' that ends the directive; the loop increment then steps past it.
                pos++;
                pos = template.indexOf('%', pos);
            }
        }

        reader.replaceText(result, this.textStart, tagEnd);
        reader.position = this.textStart;
        // reposition false because the reader already stands at textStart; loadLine then measures
        // the expanded text and adds buttons for its links.
        this.loadLine(tagIndex, false);
    }

    @Override
    public final boolean onTouchDown(int x, int y) {
        synchronized(this.touchState.lock) {
            this.touchState.onTouchDown(x, y);
            this.touchedIndex = -1;
            AnimatedButton cornerButton = (AnimatedButton) this.findChild(999);
            // A press taken by the placed id-999 button skips the link buttons.
            if((cornerButton == null) || !cornerButton.placed || !cornerButton.onTouchDown(x, y)) {
                int index = 0;
                while(index < this.children.size()) {
                	if(!this.contains(x, y)
                || !((WidgetNode) this.children.get(index)).onTouchDown(x, y)) {
                        ++index;
                        continue;
                    }
                    this.pressTime = System.currentTimeMillis();
                    this.touchedIndex = index;
                    break;
                }
            }
        }

        // Returns false on every path.
        return false;
    }

    @Override
    public final boolean onTouchUp(int x, int y) {
        this.touchState.onTouchUp(x, y);
        return false;
    }

    @Override
    public final boolean onTouchMove(int x, int y) {
        synchronized(this.touchState.lock) {
            this.touchState.onTouchMove(x, y);
            AnimatedButton cornerButton = (AnimatedButton) this.findChild(999);
            if((cornerButton == null) || !cornerButton.placed || !cornerButton.onTouchMove(x, y)) {
                int index = 0;
                while(index < this.children.size()) {
                    AnimatedButton child = (AnimatedButton) this.children.get(index);
                    if(child.onTouchMove(x, y) && !this.touchState.isNear(y)) {
                        if(this.tag != null) {
                            this.tag.trigger();
                        }

                        this.clickedIndex = child.id;
                        break;
                    }

                    ++index;
                }

                this.touchedIndex = -1;
                return false;
            }

            // The id-999 button took the move, so clickedIndex becomes -1 before tag is triggered.
            this.clickedIndex = -1;
            if(this.tag != null) {
                this.tag.trigger();
            }
        }

        return false;
    }

    /**
     * Full content height, e.g. 12 rows of 20 px give 240.
     */
    public final int getPixelHeight() {
        return this.rowCount * this.lineHeight;
    }

    /**
     * Grows or shrinks the panel to fit all rows plus 8 px, e.g. 12 rows of 20 px give 248 and
     * visibleRows 12, then resets the scroller to the new height.
     */
    public final void updateHeight() {
        this.boundHeight = (this.rowCount * this.lineHeight) + 8;
        this.visibleRows = (this.boundHeight / this.lineHeight);
        this.touchState.setup(this.boundX, this.boundY, this.boundWidth, this.boundHeight, this.getPixelHeight(), false);
    }
}
