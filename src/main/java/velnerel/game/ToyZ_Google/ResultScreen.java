/*
 * Plays a short pop-in of a result panel, then shows a text block and a close button over it.
 * render drives three phases. The first call stamps the start time, the next frames grow the panel
 * image until 500 ms have passed and then build the children once, and from then on the panel, its
 * title and the entry icon are drawn each frame with the children on top. onUpdate, called from
 * render, turns a pending click into saver.nextScreen.
 */
package velnerel.game.ToyZ_Google;

import android.graphics.Color;

import velnerel.lib.GameBitmap;
import velnerel.lib.GameCanvas;
import velnerel.lib.GameView;

// 점수 표시...
public final class ResultScreen extends PanelGroup
{
    long openTime;
    int resultKind = 0;
    int unusedCounter = 0;
    
    // 애니메이션 단계
    // 0 : 로딩
    // 1 : 텍스트 표시
    // 2 : 완료
    int phase = 0;

    @Override
    final void onEnter()
    {
        // Clearing the children and resetting phase means each entry rebuilds the text view and
        // the close button exactly once.
        clearChildren();
        phase = 0;
    }

    @Override
    public final void render(GameCanvas canvas)
    {
        switch(phase)
        {
            // 초기 단계
            case 0:
                openTime = System.currentTimeMillis();
                phase = 1;
                break;
                
            case 1:
            {
                GameBitmap image = drawer.getImage(12,0);
                
                int width = image.bitmap.getWidth();
                int temp = pulseValue(openTime, width);
                
                // The panel never starts smaller than half its full width.
                if (temp < width / 2)
                    temp = width / 2;
                
                image.setWidthKeepAspect(temp);
                image.draw(canvas, GameView.centerX, GameView.centerY, 3);

                if (System.currentTimeMillis() - openTime > 500)
                {
                    canvas.setTextStyle(Color.WHITE);

                    // A resultKind of 2 loads one text file and every other value loads the other;
                    // the same test picks the icon sheet in phase 2.
                    if (resultKind == 2)
                    {
                        textReader.loadFile(0,12);
                    }
                    else
                    {
                        textReader.loadFile(0,11);
                    }
    				
                    // saver.bookEntry selects the text block shown and also the icon drawn
                    // beside it.
                    RichTextView entryText = new RichTextView(textReader, saver.bookEntry, GameView.centerX + 10, GameView.centerY - 100, 240, 240);
    				entryText.hasScrollbar = true;
                    entryText.touchState.barColor = 0;
                    addChild(entryText);

                    GameBitmap back = drawer.getImage(12, 1);

                    AnimatedButton closeButton =
                            new AnimatedButton(GameView.centerX + 100, GameView.centerY + 155, back);

                    closeButton.tag = new ClickAction(this, 999);
                    addChild(closeButton);
                    // Leaving phase 1 here means the children are added only once.
                    phase = 2;
                }

                break;
            }
            
            case 2:
            {
                drawer.drawImageAnchor(canvas,12, 0, GameView.centerX, GameView.centerY, 3);
                drawer.drawImageAnchor(canvas,32, resultKind, GameView.centerX, GameView.centerY - 140, 3);
                
                // For any resultKind other than 2, the icon frame is offset by 2; for example,
                // bookEntry 3 draws frame 5 of sheet 12.
                if(resultKind == 2)
                    drawer.drawImageAnchor(canvas,21, saver.bookEntry, GameView.centerX-125, GameView.centerY +10, 3);
                else
                	drawer.drawImageAnchor(canvas,12, 2 + saver.bookEntry,GameView.centerX-125, GameView.centerY + 10, 3);
                
                super.render(canvas);
                onUpdate();
                break;
            }
        }
    }

    @Override
    public final void onUpdate()
    {
        // 아이템을 선택한 경우
        if(pendingIndex ==-1)
            return;
        
        saver.nextScreen = pendingIndex;
        pendingIndex = -1;
    }
}
