/*
 * A ranking screen that loads ranking lists from a server through RankClient, shows them ten rows
 * per page, and in friend mode lets the player add or delete friends. render runs a state machine
 * in requestState. Each even state (0, 10, 20, 30) builds and starts one request with a 30-second
 * deadline and moves to the odd state after it, which polls the request every frame. A successful
 * load ends at 100, where the list is drawn; touches are refused below 100. onEnter adds the
 * buttons in a fixed order, so children 0 and 1 are always the previous-page and next-page
 * buttons. onUpdate runs only at the end of render on a loaded page and acts on pendingIndex,
 * whose values match the numbers in the buttons' ClickAction tags.
 */
package velnerel.game.ToyZ_Google;

public final class FriendRankPage extends velnerel.game.ToyZ_Google.PanelGroup {
    /**
     * Index into entries of the row tapped in friend mode, read by states 1000 and 30; -1 until a
     * row is chosen.
     */
    int selectedIndex;
    /**
     * Zero-based page number; page p shows entries p*10+1 through p*10+10, because entry 0 is kept
     * apart.
     */
    int pageIndex = 0;
    // 0/1 and 10/11 load the ranking for rank mode 0 and 1, 20/21 add a friend, 30/31 delete a friend,
    // 100 shows the list, 1000/1001 ask before deleting the selected entry
    int requestState = 0;
    /**
     * The RankClient in flight, or null between requests; each branch that finishes a request
     * closes it and sets it to null.
     */
    RankClient request = null;
    CsvRecord[] entries;
    /**
     * Name taken from saver.friendToAdd and sent as friendId when state 20 starts the add request.
     */
    String friendName = "";
    /**
     * Ten touch rectangles, one per visible row; state 10 creates and places them, and onTouchMove
     * reads them in friend mode.
     */
    RankSlot[] slots = new RankSlot[10];
    /**
     * Wall-clock time in ms after which the polling states force the request status to -1.
     */
    long deadline;

    public FriendRankPage() {
        selectedIndex = -1;
    }

    @Override
    final void onEnter() {
        // Children are added in a fixed order, so getChild indexes are stable: 0 is the
        // previous-page button (action 10), 1 the next-page button (action 20), then tabs 30, 40
        // and 50 and a button with action 999.
        this.clearChildren();
        velnerel.lib.GameBitmap labelImg;
        int width;
        int height;
        WidgetNode button;
        AnimatedButton tabBtn;
        // slotY first gives the vertical centre of both page buttons, and is later reused as the x
        // of the last button.
        int slotY = velnerel.lib.GameView.centerY;
        labelImg = drawer.getImage(26, 4);
        button = new AnimatedButton(25, slotY, labelImg);
        button.tag = new ClickAction(this, 10);
        addChild(button);
        // The next-page button sits designWidth - 52 across; with designWidth 800 that is x 748,
        // at the same height as the previous-page button.
        width = velnerel.lib.GameView.designWidth - 25 - 27;
        height = velnerel.lib.GameView.centerY;
        labelImg = drawer.getImage(26, 5);
        button = new AnimatedButton(width, height, labelImg);
        button.tag = new ClickAction(this, 20);
        addChild(button);
        labelImg = drawer.getImage(26, 26);
        tabBtn = new AnimatedButton(5, 15, labelImg);
        tabBtn.mode = 1;
        tabBtn.tag = new ClickAction(this, 30);
        addChild(tabBtn);
        // Each tab is placed after the previous tab's right edge: 7 px after the first tab, then
        // 250 px after the second.
        width = tabBtn.boundX + tabBtn.boundWidth + 7;
        height = 15;
        labelImg = drawer.getImage(26, 27);
        tabBtn = new AnimatedButton(width, height, labelImg);
        tabBtn.mode = 1;
        tabBtn.tag = new ClickAction(this, 40);
        addChild(tabBtn);
        width = tabBtn.boundX + tabBtn.boundWidth + 250;
        height = 15;
        labelImg = drawer.getImage(26, 28);
        tabBtn = new AnimatedButton(width, height, labelImg);
        tabBtn.mode = 1;
        tabBtn.tag = new ClickAction(this, 50);
        addChild(tabBtn);
        // The action-999 button sits 106 px in from the right edge; onUpdate passes 999 straight
        // to saver.subState.
        slotY = velnerel.lib.GameView.designWidth - 106;
        height = 10;
        labelImg = drawer.getImage(8, 2);
        tabBtn = new AnimatedButton(slotY, height, labelImg);
        tabBtn.tag = new ClickAction(this, 999);
        tabBtn.mode = 1;
        this.addChild(tabBtn);
        // With clipping off, PanelGroup.draw calls each child's render instead of a clipped,
        // offset draw.
        this.clipChildren = false;
        // Friend mode starts at its own load state; otherwise requestState keeps its current value.
        if (saver.rankMode == 1) {
            this.requestState = 10;
        }
        // Back on a loaded page (from the name input), the page buttons are set as loading sets them.
        if (this.requestState >= 100) {
            // updatePageButtons changes the buttons only when there are more than 11 entries, so
            // with 11 or fewer both stay disabled.
            this.getChild(0).enabled = false;
            this.getChild(1).enabled = false;
            if (this.entries != null) {
                updatePageButtons();
            }
        }
    }

    @Override
    public final void onUpdate() {
        // -1 means no click is waiting; it is reset after handling, so each click acts exactly
        // once.
        if (this.pendingIndex != -1) {
            switch (this.pendingIndex) {
                default:
                    // Any value without its own case, such as 999, is passed straight to
                    // saver.subState.
                    saver.subState = this.pendingIndex;
                    break;
                case 10:
                    // There is no bounds check here; updatePageButtons then enables or disables
                    // the buttons for the new page.
                    --this.pageIndex;
                    updatePageButtons();
                    break;
                case 20:
                    ++this.pageIndex;
                    updatePageButtons();
                    break;
                case 30:
                    // Changing tab reloads only when the mode actually changes. Setting
                    // requestState to 0 or 10 makes the next render start the load for that mode,
                    // and the page stays in loading until it finishes.
                    if (saver.rankMode != 0) {
                        saver.rankMode = 0;
                        this.requestState = 0;
                    }
                    break;
                case 40:
                    if (saver.rankMode != 1) {
                        saver.rankMode = 1;
                        this.requestState = 10;
                    }
                    break;
                case 50:
                    // The action-50 tab does not load anything here; it only sets saver.subState
                    // to 100.
                    saver.subState = 100;
                    break;
            }
            this.pendingIndex = -1;
        }
    }

    @Override
    public final void render(final velnerel.lib.GameCanvas g) {
        // A non-empty friendToAdd starts an add-friend request. Clearing it right away makes it
        // fire only once.
        if (saver.friendToAdd.length() > 0) {
            this.friendName = saver.friendToAdd;
            saver.friendToAdd = "";
            this.requestState = 20;
        }
        drawer.drawImageAt(g, 26, 14, 0, 0);
        // height is reused: it is the slot counter in state 10, the row counter in the list loop,
        // and the 5-px lift for the player's own row.
        int height = 0;
        // One timestamp per frame is used for both the deadline checks and the loading bar.
        final long currentTimeMillis = System.currentTimeMillis();
        switch (this.requestState) {
            case 1001: {
                // Only dialogChoice 1 confirms the delete; any other value returns to the list
                // without sending a request.
                if (root.dialogChoice == 1) {
                    // Returning ends this frame after the background, so the delete request starts
                    // on the next frame.
                    this.requestState = 30;
                    return;
                }
                this.requestState = 100;
                break;
            }
            case 1000: {
                // Only other players' rows can be deleted. A name equal to playerId returns to the
                // list silently. Otherwise the name goes into label 0, dialog 131 opens, and state
                // 1001 reads the answer on the next frame.
                if (this.entries[this.selectedIndex].name.compareTo(saver.playerId) != 0) {
                    root.labels[0] = this.entries[this.selectedIndex].name;
                    root.openDialog(131);
                    ++this.requestState;
                    break;
                }
                this.requestState = 100;
                break;
            }
            case 30: {
                this.request = new RankClient();
                // Request type 3 deletes a friend; it carries no ranking payload, and the selected
                // row's name is sent as friendId.
                this.request.configure(saver.playerId, null, 3, saver.currentLevel);
                this.request.friendId = this.entries[this.selectedIndex].name;
                this.request.start();
                this.requestState = 31;
                this.deadline = System.currentTimeMillis() + 30000L;
                // Paging is reset because the friend list is reloaded after the delete.
                this.pageIndex = 0;
                break;
            }
            case 31: {
                // Past the deadline, status is forced to -1 so the failure branch below handles
                // the timeout. Any status other than 3 or -1 keeps the page polling.
                if (currentTimeMillis > this.deadline) {
                    this.request.status = -1;
                }
                switch (this.request.status) {
                    default: {
                        break;
                    }
                    case 3: {
                        // Only the exact text "OK" shows dialog 132 with the friend's name;
                        // anything else shows dialog 999. Either way, state 10 reloads the friend
                        // list.
                        if (this.request.resultText.compareTo("OK") == 0) {
                            root.labels[0] = this.request.friendId;
                            root.openDialog(132);
                        }
                        else {
                            root.openDialog(999);
                        }
                        this.requestState = 10;
                        this.request.close();
                        this.request = null;
                        break;
                    }
                    case -1: {
                        this.request.close();
                        this.request = null;
                        root.openDialog(999);
                        saver.subState = 999;
                        break;
                    }
                }
                break;
            }
            case 0: {
                (this.request = new RankClient()).configure(saver.playerId, saver.battle.loadRanking(), 0, saver.currentLevel);
                this.request.start();
                this.requestState = 1;
                this.deadline = System.currentTimeMillis() + 30000L;
                break;
            }
            case 1: {
                if (currentTimeMillis > this.deadline) {
                    this.request.status = -1;
                }
                switch (this.request.status) {
                    default: {
                        break;
                    }
                    case 3: {
                        this.requestState = 100;
                        // "NoUser" leaves entries untouched: it deletes the local file TZ.chg,
                        // shows dialog 130 and sets subState 998. Any other text replaces the list
                        // with the received entries.
                        if (this.request.resultText.compareTo("NoUser") != 0) {
                            if (this.entries != null) {
                                this.entries = null;
                            }
                            this.entries = this.request.rankEntries;
                            updatePageButtons();
                        }
                        else {
                            velnerel.lib.DataFile.delete("TZ.chg");
                            root.openDialog(130);
                            saver.subState = 998;
                        }
                        this.request.close();
                        this.request = null;
                        break;
                    }
                    case -1: {
                        this.request.close();
                        this.request = null;
                        root.openDialog(999);
                        saver.subState = 999;
                        break;
                    }
                }
                break;
            }
            case 20: {
                this.request = new RankClient();
                // Type 2 adds the friend named in friendName.
                this.request.configure(saver.playerId, null, 2, saver.currentLevel);
                this.request.friendId = this.friendName;
                this.request.start();
                this.requestState = 21;
                this.deadline = System.currentTimeMillis() + 30000L;
                break;
            }
            case 21: {
                if (currentTimeMillis > this.deadline) {
                    this.request.status = -1;
                }
                switch (this.request.status) {
                    default: {
                        break;
                    }
                    case 3: {
                        // The four known replies map to dialogs 110 to 113. The last three put the
                        // friend's name in label 0; any other reply shows 999.
                        if (this.request.resultText.compareTo("UID_ERROR") == 0) {
                            root.openDialog(110);
                        }
                        else if (this.request.resultText.compareTo("AlreadyFriend") == 0) {
                            root.labels[0] = this.request.friendId;
                            root.openDialog(111);
                        }
                        else if (this.request.resultText.compareTo("OK") == 0) {
                            root.labels[0] = this.request.friendId;
                            root.openDialog(112);
                        }
                        else if (this.request.resultText.compareTo("UnregisteredFriend") == 0) {
                            root.labels[0] = this.request.friendId;
                            root.openDialog(113);
                        }
                        else {
                            root.openDialog(999);
                        }
                        // After any reply the list is dropped and the current mode reloads: 0 for
                        // ranking, 10 for friends.
                        if (this.entries != null) {
                            this.entries = null;
                        }
                        this.requestState = ((saver.rankMode == 0) ? 0 : 10);
                        this.request.close();
                        this.request = null;
                        break;
                    }
                    case -1: {
                        this.request.close();
                        this.request = null;
                        root.openDialog(999);
                        // A failed add sets subState 0, where the load and delete failures set
                        // 999.
                        saver.subState = 0;
                        break;
                    }
                }
                break;
            }
            case 10: {
                (this.request = new RankClient()).configure(saver.playerId, null, 1, saver.currentLevel);
                this.request.start();
                this.requestState = 11;
                this.deadline = System.currentTimeMillis() + 30000L;
                this.pageIndex = 0;
                // Slot i covers x from centerX - 385, 770 px wide, and y from centerY - 134 +
                // 36*i, 35 px high. With centerY 240, slot 0 starts at y 106 and slot 9 at y 430.
                while (height < 10) {
                    if (this.slots[height] == null) {
                        this.slots[height] = new RankSlot(this);
                    }
                    this.slots[height].hitX = velnerel.lib.GameView.centerX - 340 - 45;
                    this.slots[height].hitY = velnerel.lib.GameView.centerY - 129 - 5 + height * 36;
                    this.slots[height].hitWidth = 770;
                    this.slots[height].hitHeight = 35;
                    ++height;
                }
                break;
            }
            case 11: {
                if (currentTimeMillis > this.deadline) {
                    this.request.status = -1;
                }
                switch (this.request.status) {
                    default: {
                        break;
                    }
                    case 3: {
                        if (this.entries != null) {
                            this.entries = null;
                        }
                        this.entries = this.request.rankEntries;
                        this.requestState = 100;
                        this.request.close();
                        this.request = null;
                        updatePageButtons();
                        break;
                    }
                    case -1: {
                        this.request.close();
                        this.request = null;
                        root.openDialog(999);
                        saver.subState = 999;
                        break;
                    }
                }
                break;
            }
        }
        // While a request is pending (requestState below 100), the page buttons are disabled every frame
        // and a loading bar is drawn. Touches are ignored then as well.
        if (this.requestState < 100) {
            this.getChild(0).enabled = false;
            this.getChild(1).enabled = false;
            painter.drawScaled(g, 100);
            g.setTextColor(16777215);
            if (this.requestState == 21) {
                g.drawTextAligned("add friend...", velnerel.lib.GameView.centerX, velnerel.lib.GameView.centerY - 20, 3);
            }
            else if (this.requestState == 31) {
                g.drawTextAligned("delete friend...", velnerel.lib.GameView.centerX, velnerel.lib.GameView.centerY - 20, 3);
            }
            else {
                g.drawTextAligned("Receive rank data...", velnerel.lib.GameView.centerX, velnerel.lib.GameView.centerY - 20, 3);
            }
            g.setColor(0);
            g.fillRoundBox(velnerel.lib.GameView.centerX - 120, velnerel.lib.GameView.centerY + 30, 240, 30);
            g.setColor(16711680);
            // The red bar does not track progress; it grows with the milliseconds of the current
            // second and restarts. At 500 ms it is 500*240/1000 = 120 px wide.
            g.fillRoundBox(velnerel.lib.GameView.centerX - 120, velnerel.lib.GameView.centerY + 30, (int)(currentTimeMillis % 1000L) * 240 / 1000, 30);
        }
        else {
            int x = velnerel.lib.GameView.centerX - 340;
            int y = velnerel.lib.GameView.centerY - 139;
            if (this.entries != null) {
                g.setTextColorAndStyle(16777215, -2);
                // The list starts at entry pageIndex*10+1 and stops after 10 rows or at the end of
                // entries. With 15 entries, page 1 draws entries 11 to 14.
                int next = this.pageIndex * 10 + 1;
                height = 0;
                while (height < 10 && this.entries.length > next) {
                    // Rows are drawn 35 px apart, while the touch slots are spaced 36 px.
                    drawEntry(g, this.entries[next], x, height * 35 + y);
                    ++next;
                    ++height;
                }
                // The player's own row is drawn at y + 360 + 12 - 5, which is y + 367.
                int y2 = y + 360;
                height = 5;
                int bottomY = y2 + 12;
                // entry 0 holds the player's own rank, shown below the list
                if (this.entries[0].rank <= 0) {
                    g.drawTextAligned(velnerel.lib.GameView.context.getString(R.string.strExist),
                        velnerel.lib.GameView.centerX, bottomY - 5, 17);
                }
                else {
                    drawEntry(g, this.entries[0], x, bottomY - height);
                }
            }
            // Buttons are drawn over the list, and clicks are handled only on frames where the
            // list is shown.
            super.render(g);
            this.onUpdate();
        }
    }

    private void updatePageButtons() {
        // Entries over 11 means more than one page of ten besides the player's own entry;
        // otherwise the buttons are left as they are.
        if (this.entries.length > 11) {
            this.getChild(0).enabled = (this.pageIndex > 0);
            // lastPage is the ceiling of rows/10, minus one. With 21 entries there are 20 rows,
            // 20/10 = 2 with no remainder, so lastPage = 1. With 25 entries there are 24 rows, so
            // lastPage = 2.
            final int pages = this.entries.length - 1;
            int lastPage = pages / 10;
            if (pages % 10 == 0) {
                --lastPage;
            }
            this.getChild(1).enabled = (this.pageIndex < lastPage);
        }
    }

    private static void drawEntry(final velnerel.lib.GameCanvas g, final CsvRecord csvRecord, final int x, final int y) {
        // Every number goes through Crypt.unscale before display. The columns are at x - 20, +137,
        // +295, +405, +510 and +650.
        g.drawTextAligned(new StringBuilder().append(Crypt.unscale(csvRecord.rank)).toString(), x - 20, y, 17);
        final int textWidth = (int)g.measureText(csvRecord.name);
        if (textWidth > 200) {
            // names too wide for the column scroll inside a clipped area
            g.pushClip();
            g.setClip(x + 137 - 103, y - 50, 206, 100);
            // The name starts at x + 200 and moves left by (ms % 3000) * textWidth / 2500, then
            // jumps back every 3 s. For textWidth 250 at 2500 ms it has moved 250 px, to x - 50;
            // the clip keeps it within the 206-px column starting at x + 34.
            g.drawTextAligned(csvRecord.name, x + 122 + 78 - System.currentTimeMillis() % 3000L * textWidth / 2500L, y);
            g.popClip();
        }
        else {
            g.drawTextAligned(csvRecord.name, x + 137, y, 17);
        }
        g.drawTextAligned(new StringBuilder().append(Crypt.unscale(csvRecord.kills)).toString(), x + 295, y, 17);
        g.drawTextAligned(new StringBuilder().append(Crypt.unscale(csvRecord.lives)).toString(), x + 405, y, 17);
        g.drawTextAligned(new StringBuilder().append(Crypt.unscale(csvRecord.gold)).toString(), x + 510, y, 17);
        g.drawTextAligned(new StringBuilder().append(Crypt.unscale(csvRecord.score)).toString(), x + 650, y, 17);
    }

    @Override
    public final boolean onTouchDown(final int x, final int y) {
        // Touches are swallowed while a request is pending, so no button can act mid-load.
        if (this.requestState < 100) {
            return false;
        }
        return super.onTouchDown(x, y);
    }

    @Override
    public final boolean onTouchMove(final int x, final int y) {
        if (this.requestState < 100) {
            return false;
        }
        // In friend mode, a move event over a slot whose entry exists selects that entry and asks
        // to delete it through state 1000. Events outside the slots, or over empty rows, go to the
        // buttons.
        if (saver.rankMode == 1) {
            for (int i = 0; i < 10; i++) {
                final int hitX = this.slots[i].hitX;
                final int hitY = this.slots[i].hitY;
                final int hitWidth = this.slots[i].hitWidth;
                final int hitHeight = this.slots[i].hitHeight;
                if (x >= hitX && x < hitX + hitWidth && y >= hitY && y < hitY + hitHeight) {
                    final int index = this.pageIndex * 10 + i + 1;
                    if (this.entries.length > index) {
                        this.selectedIndex = index;
                        this.requestState = 1000;
                        return true;
                    }
                }
            }
        }
        return super.onTouchMove(x, y);
    }
}
