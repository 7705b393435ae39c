package velnerel.game.ToyZ_Google;

import android.content.ContextWrapper;
import android.graphics.Color;

import java.io.FileInputStream;

import velnerel.lib.AssetStreams;
import velnerel.lib.GameBitmap;
import velnerel.lib.GameCanvas;
import velnerel.lib.GameView;
import velnerel.lib.MathUtil;

/**
 * Shows one button per group of ten stage keys, laid out left to right on a horizontal scroller.
 * pickState runs 0 → 1 → 2 → 3 → 4 → 0 when a stage is picked and its menu is closed.
 */
public final class StageSelectScreen extends PanelGroup
{
	// 스테이지 선택 데이터
	FlingScroller board;
	int startX = 94;
	int startY = 90;
	StageData stageData = new StageData();
	
	// 스테이지 개수와 과제 안내 표시
	int stageCount = 0;
	boolean hasPendingStage = false;
	
	// 선택 메뉴
	PanelGroup menuLayer = new PanelGroup();
	boolean menuShown = false;
	
	// 스테이지 선택 애니메이션 상태
	// 0 : 정상
	// 1 : 애니메이션 시작
	// 2 : 애니메이션 후 메뉴 표시
	// 3 : 이전 애니메이션 시작
	// 4 : 이전 위치로 되돌아감
	int pickState = 0;
	/**
	 * Used both as a stage number and as an index into children. This works only because the stage
	 * buttons are added first, at indices 0 to stageCount-1.
	 */
	int selectedStage = 0;
	int savedX;
	int savedY;
	
	@Override
	final void onEnter()
	{
		clearChildren();
		
		if(board != null)
			board = null;
		
		// 스테이지 데이터를 읽어서 화면에 그대로 밀어넣음
		stageCount = 0;
		
		// Each board is placed at currentX and then advances it by its width plus a 20 px gap. The
		// scroll extent later uses currentX - 20, dropping the last gap.
		int currentX = 20;
		while(true)
		{
			// 스테이지 텍스트 파일이 있는지 확인함
			int stageKey = stageCount *10;
			AssetStreams stream = new AssetStreams();
			boolean exists;
			// A saved file wins over the packaged asset under txtStage/. The loop stops at the
			// first key found in neither place, so a gap hides every later board.
			if( stream.openFile(String.valueOf(stageKey)) )
			{
				stream.close();
				exists = true;
			}
			else if( stream.openAsset("txtStage/" + stageKey) )
			{
				stream.close();
				exists = true;
			}
			else
				exists = false;
			
			if( exists == false )
				break;
			
		    GameBitmap map = this.stageData.loadStageMap( stageCount *10);
		    
			// 해당 데이터가 비어있으면 작업 중단
			if(map ==  null)
				break;
            AnimatedButton addYtButton = new AnimatedButton(
                            currentX, GameView.centerY - (int) (map.getHeight() / 2), map);

            addYtButton.tag = new ClickAction(this, stageCount);
            // flags[1] == 1 marks the board as locked. It is drawn in grayscale, and a tap opens
            // dialog 14 instead of the menu.
            addYtButton.stats[1] = 0;

            // 직전 층을 클리어 하지 않음
            if (stageCount > 0) {
                // Board n unlocks when slot 5 of board n-1 is unlocked. For example, board 2
                // checks key 15.
                int lastStage = (stageCount - 1) * 10 + 5;

                if (saver.isStageUnlocked(lastStage) == false)
                    addYtButton.stats[1] = 1;
            }
            
            addChild(addYtButton);
            currentX += (int) (map.getWidth() + 20);

            // 모든 각인이 다 채워졌을 경우
            int totalHoles =0;

            // Each board holds a 2 x 3 grid of slots, indices 0 to 5, and slot 5 is the extra map.
            for (int y = 0; y < 2; y++) {
                for (int x = 0; x < 3; x++) {
                    int arrayIndex = y * 3 + x;
                    int actualIndex = (stageCount * 10) + arrayIndex;

                    // 엑스트라 맵이 열려있을 경우 표시
                    if (arrayIndex == 5 && saver.isStageUnlocked(actualIndex)) {
                        addYtButton.stats[0] = 100;
                    }
                    totalHoles = totalHoles + saver.countClearedStages(actualIndex);
                }
            }
            
            // The cleared counts of the six slots must total exactly 24. Because this check runs
            // after the loop, the 200 badge replaces the 100 badge.
            if (totalHoles == 24) {
                addYtButton.stats[0] = 200;
            }

            stageCount++;
		}

		// The HUD buttons must be added after every stage button so that stage indices and child
		// indices stay equal.
		GameBitmap back = drawer.getImage(8,2);
		
		AnimatedButton addYtButton = new AnimatedButton(GameView.designWidth - (int)back.getWidth() - 20, 10, back);
		addYtButton.hud = true;
        addYtButton.tag = new ClickAction(this, 999);
        addYtButton.mode = 1;
		addChild(addYtButton);

		GameBitmap admin = drawer.getImage(8,13);
		
		addYtButton = new AnimatedButton(GameView.designWidth - (int)admin.getWidth() - 10, GameView.designHeight - (int)admin.getHeight() - 15, admin);
		addYtButton.hud = true;
		addYtButton.tag = new ClickAction(this, 1001);
		addYtButton.mode = 1;
		addChild(addYtButton);

		// 화면 전체를 그리도록 설정함
		setBounds(0, 0, GameView.designWidth, GameView.designHeight);
		
		// 좌표 설정
		board = new FlingScroller(GameView.designWidth - 20, GameView.designHeight - 10, currentX - 20);

		// 대기 상태로 실행함
		pickState = 0;
		
		// 도전할 과제가 있을 경우 진행
		hasPendingStage = false;
		
		// 전체 과제 데이터를 읽음
		BattleScreen.loadSave(1001);
		
		// Stops at the first task that is open and whose extra value is not 100, which lights the
		// blinking icon on button 1001.
		for(int i = 0; i < saver.items.length; i++)
		{
			// 과제 데이터를 얻음
			ProgressGauge item = saver.items[i];
			
			// 세이브 데이터를 읽음
			textReader.seekTag(item.getBase());
		
			// 열릴 가능성이 있는 경우
			boolean opened = false;
			
			if( textReader.getOffset(3) == 0 )
			{
				opened = true;
			}
			else if(saver.isStageUnlocked(textReader.getOffset(3) - 11) == true)
			{
				opened = true;
			}
			else if( item.getExtra() > 0 )
			{
				// 반복 퀘스트를 진행중일 경우
				opened = true;
			}
			
			// 오픈 여부를 확인함
			if( opened == true )
			{
				// 완료상태가 아닌 경우 정지
				if( item.getExtra() != 100 )
				{
					hasPendingStage = true;
					break;
				}
			}
		}
		
		clipChildren = false;
	}

	@Override
	final void onExit()
	{
		menuLayer.clearChildren();
	}

	@Override
	public final void onUpdate()
	{
		// 아이템을 선택하지 않은 경우
		if(pendingIndex == -1)
			return;

		// Every pending code, stage buttons included, plays the click sound. Only codes of 900 and
		// above change anything here, and stage taps are handled in onTouchMove.
		sound.playSound(3, false);
		
		// 화면 전환
		if( pendingIndex >= 900)
		{
			// 10000 closes the stage menu, but only once the menu is up (state 2). 10001 starts
			// the picked stage on screen 10. Any other code, such as 999 or 1001, is used directly
			// as the next screen.
			if(pendingIndex ==10000)
			{
				if(pickState == 2)
					pickState = 3;
			}
			else if(pendingIndex == 10001)
			{
				saver.currentLevel = selectedStage;
				saver.nextScreen = 10;
			}
			else
			{
				saver.nextScreen = pendingIndex;
			}
		}
		
		pendingIndex = -1;
	}
	
	//---------------------------------------------------------------------------------------------------------------
	
	private void drawBlink(GameCanvas canvas)
	{
		// 화살표 표시
		if(stageCount > 3)
		{
			// 양 끝은 그리지 않음
			long degree = System.currentTimeMillis() % 2000L * 180L / 2000L;
			
			// degree runs from 0 to 179 every 2000 ms. For example, at 1000 ms into the cycle it
			// is 90.
			int alpha = (int) (Math.abs(MathUtil.sin(degree)) *255.0);
			canvas.setAlpha(alpha);
			
			// Arrows appear only with more than three boards. The left arrow shows when the board
			// can scroll back, and the right one when it can scroll further.
			if( board.offset > 0 )
				drawer.drawImageAnchor(canvas, 8,3, 10, GameView.centerY, 6);

			if( board.offset < board.maxOffset )
				drawer.drawImageAnchor(canvas, 8,4, GameView.designWidth - 10, GameView.centerY, 10);
			
			canvas.setAlpha(255);
		}

        drawer.drawImageAt(canvas,8,15,10,15);
    }
	
	@Override
	public final void render(GameCanvas canvas)
	{
        drawer.drawImageAt(canvas,8,0,0,0);

		painter.drawGoldBadge( canvas,this, Crypt.unscale(saver.coins), GameView.centerX + 85, GameView.designHeight - 20, 0x21);
		
		// 스테이지 선택 후 되돌아가는 중일 경우
		if(pickState ==4)
		{
			// Once the return move has stopped, the scroll offset is added back to boundX, because
			// state 0 draws every non-HUD child at boundX - board.offset.
			AnimatedButton button = (AnimatedButton)children.get( selectedStage);
			
			// 선택 애니메이션이 종료된 경우 복귀함
			if(button.moving == false)
			{
				button.boundX += board.offset;
				pickState = 0;
				menuLayer.clearChildren();
			}
		}
		
		// 평소 상태
		if(pickState ==0)
		{
			// 좌표 갱신
			board.update();
			applyScroll(board);
			
			// HUD가 아닌 버튼은 스크롤만큼 이동하여 그림
			for(int i =0; i < children.size(); i++)
			{
				WidgetNode component = (WidgetNode)children.get(i);
				
				// HUD buttons ignore scrolling. All other children shift left by the current
				// offset.
				int offX = -board.offset;
				if(component.hud == true)
					offX = 0;
				
				// 잠겨 있을 경우 흑백으로 그림
				if( component.stats[1] ==1)
					canvas.setGrayscale();
				
				component.draw(canvas, component.boundX + offX, component.boundY);
				// Resets the filter after every child so that one locked board's grayscale does
				// not spread to the next.
				canvas.clearColorFilter();

	            // 스테이지 등급 표시
	            if (component.stats[0] == 100) {
	                drawer.drawImageAt(canvas,8, 27, component.boundX + offX - 20, component.boundY - 30);
				} else if (component.stats[0] == 200) {
	                drawer.drawImageAt(canvas,8, 28, component.boundX + offX - 20, component.boundY - 30);
	            }
	            
	            // 과제 아이콘을 그림
				if(touchLock == null)
				{
					if(component.hud == true)
					{
						if( this.hasPendingStage == true)
						{
	    					if( component.tag.actionCode ==1001)
	    					{
	    						// Draws the task icon for 500 ms of every 1000 ms.
	    						if(System.currentTimeMillis() % 1000 > 500)
	    							drawer.drawImageAt(canvas,8, 26, component.boundX, component.boundY);
	    					}
						}
					}
				}
			}
			
			drawBlink(canvas);
			board.render(canvas);
		}
		// 스테이지 선택 단계
		else
		{
			// The picked button is left out of the loop and drawn last, after the fade, so it
			// stays above the dimmed boards.
			AnimatedButton button = (AnimatedButton)children.get(selectedStage);
			
			if(pickState ==1)
			{
				// 버튼을 시작 위치에 놓음
				button.boundX = startX;
				button.boundY = startY;
				
				// 뷰 기준으로 변환
				button.startMove(savedX - this.offsetX, savedY, 300);
				pickState = 2;
			}

            // Must stay paired with popClip at the end of this branch.
            canvas.pushClip();
            canvas.setClip(this);

            for(int i =0; i < children.size(); i++)
			{
    			if(selectedStage == i)
    				continue;
    			
				WidgetNode component = (WidgetNode)children.get(i);
				
				int offX = -board.offset;
				if(component.hud == true)
					offX = 0;
				
				// 잠겨 있을 경우 흑백으로 그림
				if( component.stats[1] ==1)
					canvas.setGrayscale();
				
				component.draw(canvas, component.boundX + offX, component.boundY);
				canvas.clearColorFilter();

	            // 스테이지 등급 표시
	            if (component.stats[0] == 100) {
	                drawer.drawImageAt(canvas,8, 27, component.boundX + offX - 20, component.boundY - 30);
				} else if (component.stats[0] == 200) {
	                drawer.drawImageAt(canvas,8, 28, component.boundX + offX - 20, component.boundY - 30);
	            }
	            
	            // 과제 아이콘을 그림
				if(touchLock == null)
				{
					if(component.hud == true)
					{
						if( this.hasPendingStage == true)
						{
	    					if( component.tag.actionCode ==1001)
	    					{
	    						if(System.currentTimeMillis() % 1000 > 500)
	    							drawer.drawImageAt(canvas,8, 26, component.boundX, component.boundY);
	    					}
						}
					}
				}
			}
			
			drawBlink(canvas);
			board.render(canvas);
			
			MainGameScene.drawFade(canvas, 50);
			
			if(pickState ==2)
			{
				// With a 300 ms move, fadeAlpha goes from 80 to 140. It passes 140 only after the
				// move ends, so the menu is built once the button has arrived.
				int fadeAlpha = (int) ((System.currentTimeMillis() - button.moveStart) * 60 / button.moveDuration);
				fadeAlpha += 80;
				painter.animateStep(canvas, GameView.centerX + 120, GameView.centerY, 0, 0, fadeAlpha, 2);

				// 애니메이션 완료 후 메뉴 표시
				if(menuShown == false)
				{
					if(fadeAlpha > 140)
					{
						GameBitmap back = drawer.getImage(8,1);

						AnimatedButton addYtButton = new AnimatedButton(GameView.centerX + 265, 80, back);
	                    addYtButton.tag = new ClickAction(this, 10000);
	                    menuLayer.addChild(addYtButton);
	                    
						back = drawer.getImage(8,5);

						addYtButton = new AnimatedButton(GameView.centerX + 55, GameView.centerY + 160, back);
	                    addYtButton.tag = new ClickAction(this, 10001);
	                    menuLayer.addChild(addYtButton);
	                    
	                    menuShown = true;
	                    
	    				canvas.setTextStyle( Color.WHITE );
	    				
	    				// The stage text is read from the board's first key, selectedStage*10.
	    				textReader.setText( stageData.loadStageText(selectedStage *10) );
	    				
	    				RichTextView infoText;
	    				// The text language index is 0 for Korean, 2 for Japanese and 1 otherwise.
	    				if( GameView.isKorean() == true)
	    					infoText = new RichTextView(textReader, 0, GameView.centerX - 65, GameView.centerY - 100, 390, 240);
	    				else if( GameView.isJapanese() == true)
	    					infoText = new RichTextView(textReader, 2, GameView.centerX - 65, GameView.centerY - 100, 390, 240);
	    				else
	    					infoText = new RichTextView(textReader, 1, GameView.centerX - 65, GameView.centerY - 100, 390, 240);
	    				
	    				infoText.touchState.barColor = 0xFFFFFF;
	    				infoText.hasScrollbar = true;
	    				menuLayer.addChild(infoText);
					}
				}

				menuLayer.render(canvas);
			}
			else if(pickState ==3)
			{
				button.boundX = savedX - board.offset;
				button.boundY = savedY;
				
				// 현재 스크롤이 적용된 위치에서 원본 위치를 찾은 후 그곳으로 돌아감
				button.startMove(startX, startY, 300);
				
				pickState = 4;
			}

			if( button.stats[1] ==1)
				canvas.setGrayscale();

			button.render(canvas);
			canvas.clearColorFilter();

            canvas.popClip();
        }
        
		onUpdate();
	}

	@Override
	public final boolean onTouchDown(int x, int y)
	{
		// Touch handling shares board.lock with the scroller. Only states 0 and 2 take input, so
		// taps during the moves are dropped.
		synchronized(board.lock)
		{
			if(pickState ==0)
			{
				touchedIndex = -1;
				
				if( this.contains(x, y) == true)
				{
					for(int i = 0; i < children.size(); i++)
					{
						WidgetNode component = (WidgetNode)children.get(i);
						
						if(component.onTouchDown(applyOffset(component, x, this.offsetX), y))
						{
							touchedIndex = i;
							break;
						}
					}
				}

				board.onTouchDown(x, y);
			}
			else if(pickState ==2)
			{
				return menuLayer.onTouchDown(x, y);
			}
		}
		
		return false;
	}
	
	@Override
	public final boolean onTouchMove(int x, int y)
	{
		synchronized(this.board.lock)
		{
			if(pickState ==0)
			{
				board.onTouchMove(x, y);
				
				for(int i = 0; i < children.size(); i++)
				{
					AnimatedButton component = (AnimatedButton)children.get(i);

	    			// 스크롤 중이면 터치가 맞지 않도록 Y 좌표를 영역 밖으로 보냄
	    			int offsetY = y;
	    			// While the touch is near the scroller's drag point, y is pushed off every
	    			// button, so a drag cannot select a board.
	    			if( board.isNear(x) )
	    				offsetY = -100;
					
					if(component.onTouchMove(applyOffset(component, x, this.offsetX), offsetY) == true)
					{
    					// 터치 효과를 실행함
    					if(this.tag != null)
    						this.tag.trigger();
    					
	    				// Codes below 900 are stage buttons. The HUD codes 999 and 1001 only fire
	    				// the tag effect here.
	    				if( component.tag.actionCode < 900)
	    				{
	    					try
	    					{
    							// Any failure here, such as a missing file or text that is not a
    							// bare integer (a trailing newline counts), falls back to a limit
    							// of 6.
    							ContextWrapper context = new ContextWrapper( GameView.context);
    							FileInputStream input = context.openFileInput("enableDownload.txt");
    							
    							byte[] buffer = new byte[ input.available()];
    							input.read(buffer);
    							input.close();
    							
    							String line = new String(buffer);
    							saver.downloadLimit = Integer.valueOf(line);
    						}
    					    	catch(Exception e)
    					    {
    					    	// 설정값이 없으면 기본값을 사용함
    					    	saver.downloadLimit = 6;
    					    }

    					    // 열 수 있는 스테이지 수를 넘은 경우
	    					if( touchedIndex > saver.downloadLimit)
	    					{
	    						// With the default of 6, boards 0 to 6 open. Board 7 and later
	    						// open dialog 13.
	    						root.openDialog(13);
	                            saver.nextScreen = 1;
	    					}
	    					else
	    					{
	    						if(component.stats[1] ==1)
	    						{
	    							root.openDialog(14);
	                                saver.nextScreen = 1;
	    						}
	    						else
	    						{
	                                // Stores the unscrolled position that the return animation in
	                                // state 3 uses.
	                                savedX = component.boundX;
	                                savedY = component.boundY;
	    							selectedStage = touchedIndex;
	    							
	    							pickState = 1;
	    							menuShown = false;
	    						}
	    					}
	    				}
						
                        // Cleared on both paths so that the next move cannot re-fire the same
                        // button.
                        touchedIndex = -1;
                        return true;
					}
				}
				
				// 대상을 찾지 못했으므로 중단함
				touchedIndex = -1;
			}
			else if(pickState ==2)
			{
				return menuLayer.onTouchMove(x, y);
			}
		}
		
		return false;
	}

	@Override
	public final boolean onTouchUp(int x, int y)
	{
		if(pickState ==0)
			board.onTouchUp(x, y);
		else if(pickState ==2)
			menuLayer.onTouchUp(x, y);
		return false;
	}
}
