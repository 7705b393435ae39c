/*
 * Drives the menu screens of ToyDefender by tapping widgets and pumping frames through
 * GameHarness, then checks the state that MainGame2 (hub) and MainGameScene (td().logic) keep.
 * Most tests first reach a screen with toArea, toStages or fromTitle, then wait on the hub's
 * sceneState with until or on a widget's child count with untilChildren before the next tap.
 * Message dialogs run inside the scene: sceneState becomes 1 while one is open and goes back to 0
 * once it closes, and dialogId and dialogChoice tell which dialog it was and which link was taken.
 * Tests that need the network start GameServerStandIn on a free port and stop it in finally.
 */
package velnerel.game.ToyZ_Google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

import velnerel.lib.DataFile;
import velnerel.lib.GameView;
import velnerel.lib.NetClient;
import velnerel.server.GameServerStandIn;

/** The menu jobs (B1-B12, A6) played through ToyDefender, MainGameScene and the hub MainGame2. */
public class MenuTest extends GameHarness
{
    /** Taps the last placed link (or the X) of the open message dialog; returns its answer. */
    int closeDialog() throws InterruptedException
    {
        // Waits up to 20 frames for the dialog to open (sceneState 1), then 10 more frames so that
        // its links are placed before one is picked.
        for (int i = 0; i < 20 && td().logic.sceneState != 1; i++)
            frames(1);
        frames(10);
        WidgetNode choice = null;
        // A later placed link replaces an earlier one, so the last placed child in the scene's
        // order is tapped.
        for (Object child : td().logic.currentScene.children)
            if (((AnimatedButton) child).placed)
                choice = (WidgetNode) child;
        tap(choice);
        frames(2);
        // The dialog has to be closed two frames after the tap, so sceneState is back to 0.
        assertEquals(0, td().logic.sceneState);
        // The X is id 999 and comes back as -1. Any other link comes back as its own id, which the
        // callers compare with dialogChoice.
        return choice.id == 999 ? -1 : choice.id;
    }

    /**
     * Taps the middle of the 900x600 screen, then the title's child at the given index, and waits
     * for the hub to reach the given state.
     */
    void fromTitle(int button, int state) throws InterruptedException
    {
        tap(450, 300);
        tap(hub.title.getChild(button));
        until(state);
    }

    @Test
    public void areaSelectOpensTheStageSelectOfTheBoard() throws Exception
    {
        toStages();
        assertEquals(0, hub.currentLevel);
    }

    @Test
    public void normalModeFromTheStagePopupStartsTheBattle() throws Exception
    {
        enterBattle(1);
        assertFalse(BattleScreen.isRanked);
        assertTrue(hub.battleRunning);
    }

    @Test
    public void wonBattleShowsStarsRecordsThemAndGoesOn() throws Exception
    {
        enterBattle(1);
        // Sets stars and a scaled score, then sets nextScreen to 1 to end the battle and move on
        // to the result screen.
        hub.battle.stars = 3;
        hub.battle.roundScore = Crypt.scale(120);
        hub.nextScreen = 1;
        until(MainGame2.RESULT);
        // The win records 3 stars on stage 1 of board 0. That unlocks the board and marks the
        // stage as cleared.
        assertEquals(3, hub.countClearedStages(0));
        assertTrue(hub.isStageUnlocked(0));
        assertTrue(hub.isStageCleared(1));
        untilChildren(hub.resultScreen, 2);
        tap(hub.resultScreen.getChild(1));
        until(MainGame2.STAGES);
        assertFalse(hub.battleRunning);
    }

    @Test
    public void challengeSetupStartsAChallengeAndShowsItsResult() throws Exception
    {
        // A value of 3 in stageBits[5] makes the challenge slot (child 8) available, as in
        // lockedSlotAndAnUnpaidChallengeAnswerWithAMessageDialog.
        hub.stageBits[5] = 3;
        hub.coins = Crypt.scale(1000);
        int textHeight = GameView.screen.lineHeight;
        toStages();
        tap(hub.stageScreen.getChild(8));
        until(MainGame2.CHALLENGE);
        // A 101 % (price 98), B 100 % (400), shield level 1 (30), power 0
        tap(hub.challengeScreen.getChild(4));
        frames(1);
        tap(hub.challengeScreen.getChild(6));
        frames(1);
        tap(hub.challengeScreen.getChild(9));
        until(MainGame2.BATTLE);
        assertTrue(BattleScreen.isChallenge);
        assertEquals(1, hub.savedCountA[0]);
        // The prices in the comment above add up: 98 + 400 + 30 = 528, so 1000 - 528 = 472 coins
        // remain.
        assertEquals(1000 - 528, Crypt.unscale(hub.coins));
        assertEquals("[101, 100, 200, 100]", java.util.Arrays.toString(BattleScreen.enemyPercents));
        hub.battle.stars = 1;
        hub.nextScreen = 1;
        until(MainGame2.CHALLENGE_RESULT);
        // the battle's HUD sizes leave the result's text at the canvas's own size
        assertEquals(textHeight, GameView.screen.lineHeight);
        untilChildren(hub.challengeResult, 2);
        tap(hub.challengeResult.getChild(0));
        until(MainGame2.STAGES);
    }

    @Test
    public void masteryBuysAStepWithBlocks() throws Exception
    {
        toArea();
        hub.coins = Crypt.scale(100000);
        // The child just after the stage boards (stageCount + 1) opens the mastery screen.
        tap(hub.areaScreen.getChild(hub.areaScreen.stageCount + 1));
        until(MainGame2.MASTERY);
        WidgetNode tabs = hub.mastery.getChild(0);
        // Taps the middle of the seventh 68-pixel row of the tab list (6 * 68 + 34 pixels down),
        // which selects mode 6.
        tap(tabs.boundX + 96, tabs.boundY + 6 * 68 + 34);
        frames(2);
        assertEquals(6, hub.mastery.mode);
        tap(hub.mastery.getChild(4));
        assertEquals(4, hub.mastery.currentTab);
        frames(1);
        // The gauge to watch is the item whose id is in stats[2] of the hovered tile.
        ProgressGauge gauge = hub.findItemById(hub.mastery.hoveredTile.stats[2]);
        tap(hub.mastery.getChild(3));
        // The purchase can take several frames, so this waits up to 40 frames for the gauge to
        // leave 0.
        for (int i = 0; i < 40 && gauge.getProgress() == 0; i++)
            frames(1);
        assertEquals(1, gauge.getProgress());
        assertTrue(hub.coins < Crypt.scale(100000));
        // Child 1000 opens message dialog 50 instead of changing screens.
        tap(hub.mastery.findChild(1000));
        frames(1);
        assertEquals(1, td().logic.sceneState);
        assertEquals(50, td().logic.dialogId);
    }

    @Test
    public void optionsSlidersSetTheLevelsOfTheSoundsPlaying() throws Exception
    {
        // Area select's Back (code 999) plays the click effect on its way to the title.
        toArea();
        for (Object child : hub.areaScreen.children)
            if (((WidgetNode) child).tag != null && ((WidgetNode) child).tag.actionCode == 999)
                tap((WidgetNode) child);
        until(MainGame2.TITLE);
        MediaPlayer click = WidgetNode.sound.players[3];
        assertTrue(click.isPlaying());
        tap(hub.title.getChild(0));
        until(MainGame2.OPTIONS);
        for (int i = 0; i < 2; i++)
        {
            SliderBar slider = (SliderBar) hub.options.getChild(i);
            // Drags each knob to a quarter of the way along its bar. For example, a 400-pixel bar
            // gives x = boundX + 100 and a level of 100 * 100 / 400 = 25.
            int x = slider.boundX + slider.boundWidth / 4;
            touch(MotionEvent.ACTION_DOWN, slider.knobX, slider.knobY);
            frames(1);
            touch(MotionEvent.ACTION_MOVE, x, slider.knobY);
            frames(1);
            touch(MotionEvent.ACTION_UP, x, slider.knobY);
            frames(1);
            assertEquals((x - slider.boundX) * 100 / slider.boundWidth, i == 0 ? WidgetNode.sound.musicVolume : WidgetNode.sound.sfxVolume);
        }
        // The click player's left volume must be the product of both percentages: sfxVolume 25
        // with volumePercent 100 gives 2500 / 10000 = 0.25.
        assertEquals(WidgetNode.sound.sfxVolume * WidgetNode.sound.volumePercent / 10000f, shadowOf(click).getLeftVolume(), 1e-6);
        tap(hub.options.getChild(2));
        until(MainGame2.TITLE);
    }

    @Test
    public void tutorialPagesEndWithTheTapArea() throws Exception
    {
        fromTitle(1, MainGame2.TUTORIAL);
        // Each tap waits up to 30 frames for the step to move past the current page, so that the
        // next tap turns a new page.
        for (int page = 0; page < 8; page++) {
            tap(hub.tutorial.nextButton);
            for (int i = 0; i < 30 && hub.tutorial.step == page; i++)
                frames(1);
        }
        // After the eighth page, the tap area at (100, 550) returns to the title.
        tap(100, 550);
        until(MainGame2.TITLE);
        assertFalse(BattleScreen.autoPlay);
    }

    @Test
    public void encyclopediaShowsAnEntryOnEveryVisit() throws Exception
    {
        fromTitle(2, MainGame2.BOOK);
        for (int visit = 0; visit < 2; visit++) {
            tap(hub.book.getChild(3));
            until(MainGame2.ENTRY);
            untilChildren(hub.entry, 2);
            tap(hub.entry.getChild(1));
            until(MainGame2.BOOK);
        }
        assertEquals(0, hub.bookEntry);
    }

    @Test
    public void achievementCellShowsItsText() throws Exception
    {
        hub.unlockAchievement(2, true);
        fromTitle(3, MainGame2.ACHIEVEMENTS);
        tap(hub.rewards.getChild(3));
        frames(1);
        assertEquals(2, hub.rewards.currentTab);
        assertNotNull(hub.rewards.title);
        tap(hub.rewards.getChild(0));
        until(MainGame2.TITLE);
    }

    @Test
    public void creditsMarkTheEndingAndATapReturns() throws Exception
    {
        // Entering the credits writes the TZ.end record, which is checked just below.
        fromTitle(5, MainGame2.CREDITS);
        assertTrue(DataFile.exists("TZ.end"));
        // Moving startTime back 40 seconds makes the credits count as long shown, so the next tap
        // is accepted.
        hub.credits.startTime -= 40000;
        frames(1);
        tap(450, 300);
        until(MainGame2.TITLE);
    }

    @Test
    public void shopPackPurchaseFailsUnpaidAndGrantsNothing() throws Exception
    {
        toArea();
        int coins = hub.coins;
        // Child 1000 of the area screen opens the pack dialog. Link 0 is tapped, and after 5
        // frames the dialog must be closed with choice 0.
        tap(hub.areaScreen.findChild(1000));
        assertEquals(1, td().logic.sceneState);
        frames(10);
        RichTextView dialog = (RichTextView) td().logic.currentScene;
        tap(dialog.findChild(0));
        frames(5);
        assertEquals(0, td().logic.sceneState);
        assertEquals(0, td().logic.dialogChoice);
        assertEquals(2, TD.kills);
        assertNotNull(ShadowDialog.getLatestDialog());
        frames(2);
        // The coins are read again two frames later to show that nothing was granted afterwards.
        assertEquals(coins, hub.coins);
    }

    @Test
    public void lockedAreaOpensAMessageDialogWhoseChoiceComesBack() throws Exception
    {
        toArea();
        // A value of 1 in stats[1] marks board 1 as locked.
        assertEquals(1, hub.areaScreen.getChild(1).stats[1]);
        WidgetNode board = hub.areaScreen.getChild(1);
        // The tap goes to the board's centre, capped at x = 880 to stay inside the 900-pixel-wide
        // screen.
        tap(Math.min(board.boundX + board.boundWidth / 2, 880), board.boundY + board.boundHeight / 2);
        assertEquals(1, td().logic.sceneState);
        assertEquals(closeDialog(), td().logic.dialogChoice);
    }

    @Test
    public void lockedSlotAndAnUnpaidChallengeAnswerWithAMessageDialog() throws Exception
    {
        hub.stageBits[5] = 3;
        toStages();
        tap(hub.stageScreen.getChild(1));
        closeDialog();
        // The locked slot answers with dialog 300. The unpaid challenge answers with dialog 200
        // and the hub stays on the challenge screen.
        assertEquals(300, td().logic.dialogId);
        tap(hub.stageScreen.getChild(8));
        until(MainGame2.CHALLENGE);
        // shield level 1 with power 0: the power row alone is free
        tap(hub.challengeScreen.getChild(6));
        frames(1);
        tap(hub.challengeScreen.getChild(9));
        closeDialog();
        assertEquals(200, td().logic.dialogId);
        assertEquals(MainGame2.CHALLENGE, hub.sceneState);
        assertEquals(0, hub.coins);
        // an unpaid setup is not kept
        assertEquals(0, hub.savedShieldCount[0]);
    }

    @Test
    public void nameInputShowsTheKeyboardRefusesEmptyAndCreatesTheId() throws Exception
    {
        // NetClient.port is pointed at the server's free port, so the name input talks to this
        // server.
        GameServerStandIn server = new GameServerStandIn(Files.createTempDirectory("dl").toFile());
        NetClient.port = server.start(0);
        try {
            fromTitle(4, MainGame2.RANK);
            until(MainGame2.NAME);
            assertEquals(0, hub.nameInput.mode);
            // The name screen opens with a message dialog, which has to be closed before its
            // buttons take taps.
            closeDialog();
            tap(hub.nameInput.getChild(1));
            assertEquals(View.VISIBLE, GameView.inputField.getVisibility());
            // Confirming with an empty field must leave the hub on the name screen, which is
            // checked 15 frames later.
            tap(hub.nameInput.getChild(2));
            frames(15);
            assertEquals(MainGame2.NAME, hub.sceneState);
            GameView.inputField.setText("Bob");
            tap(hub.nameInput.getChild(2));
            until(MainGame2.RANK);
            assertEquals("Bob", hub.playerId);
        } finally {
            server.stop();
        }
    }

    @Test
    public void giftCodeFromTheTitleGrantsItsCoins() throws Exception
    {
        GameServerStandIn server = new GameServerStandIn(Files.createTempDirectory("dl").toFile());
        // Gift code SPRING is registered under key 21 with a reward of 300 coins.
        server.addGiftCode(21, "SPRING", 300);
        NetClient.port = server.start(0);
        try {
            fromTitle(6, MainGame2.NAME);
            assertEquals(2, hub.nameInput.mode);
            // A tap just below the centre opens the text field, as the VISIBLE check shows.
            tap(GameView.centerX, GameView.centerY + 95);
            assertEquals(View.VISIBLE, GameView.inputField.getVisibility());
            GameView.inputField.setText("SPRING");
            tap(hub.nameInput.getChild(2));
            // The request runs on the client's own thread, so this waits up to 200 frames for the
            // hub to leave the name screen.
            for (int i = 0; i < 200 && hub.sceneState == MainGame2.NAME; i++)
                frames(1);
            assertEquals(300, Crypt.unscale(hub.coins));
            assertEquals(142, td().logic.dialogId);
            closeDialog();
            assertEquals(MainGame2.TITLE, hub.sceneState);
        } finally {
            server.stop();
        }
    }

    @Test
    public void anAreaOpensOnlyOnceTheExtraStageBeforeItIsWon() throws Exception
    {
        toArea();
        assertEquals(1, hub.areaScreen.getChild(1).stats[1]);
        // The child at index stageCount returns to the title. The area is then entered again after
        // stage 5 is won, and board 1 is no longer locked.
        tap(hub.areaScreen.getChild(hub.areaScreen.stageCount));
        until(MainGame2.TITLE);
        hub.stageBits[5] = 3;
        toArea();
        assertEquals(0, hub.areaScreen.getChild(1).stats[1]);
    }

    @Test
    public void recordsComeBackAfterARestart() throws Exception
    {
        hub.coins = Crypt.scale(77);
        hub.stageBits[3] = 5;
        hub.findItemById(12).increment();
        WidgetNode.sound.musicVolume = 30;
        hub.unlockAchievement(7, true);
        // Tearing the activity down and building a new one makes every value below be read back
        // from what was saved.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(ToyDefender.class).setup();
        frames(2);
        hub = td().logic.mainMenu;
        // with award 7's reward of 30
        assertEquals(77 + 30, Crypt.unscale(hub.coins));
        assertTrue(hub.hasUnlock(7));
        assertTrue(hub.isStageCleared(3));
        assertEquals(1, hub.countClearedStages(3));
        assertEquals(1, hub.findItemById(12).getProgress());
        assertEquals(30, WidgetNode.sound.musicVolume);
    }

    @Test
    public void backKeyAsksToQuitNoPlaysOnYesCloses() throws Exception
    {
        toArea();
        backKey();
        frames(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No closes the quit dialog and play goes on, as the tap on the area screen that follows
        // shows.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        frames(1);
        assertFalse(dialog.isShowing());
        tap(hub.areaScreen.getChild(0));
        untilChildren(hub.areaScreen.menuLayer, 2);
        backKey();
        frames(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames(1);
        assertTrue(controller.get().isFinishing());
    }
}
