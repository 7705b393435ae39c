/*
 * Shows the six stages of saver.currentLevel as a 2 by 3 grid of buttons with thumbnails, marks
 * and lock overlays, plus HUD buttons for navigation and a quest list. onEnter builds the buttons
 * and flags from save data. render draws them, runs the popup phases and calls onUpdate each
 * frame, which turns the pending click code into a popup, a battle start or saver.nextScreen.
 * While the popup's menuLayer holds buttons, touches go only to it.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameBitmap;
import velnerel.lib.GameCanvas;
import velnerel.lib.GameView;

// 스테이지 선택 화면
public final class StageGridScreen extends PanelGroup
{
	int stageIndex = 0;
	
	GameBitmap[] images = new GameBitmap[6];
	/**
	 * True for slots whose stage is not cleared; such slots draw the lock overlay, and their click
	 * goes to screen 300 instead of the popup.
	 */
	boolean[] lockStates = new boolean[6];
	
	/**
	 * Set when slot 5 of this level is unlocked; it picks the art of the 400 button and decides
	 * whether pressing that button tries to load the next level.
	 */
	boolean lastStageCleared = false;
	boolean hasPendingStage = false;

	PanelGroup menuLayer = new PanelGroup();
	long popupTime = 0;

	// 애니메이션 단계
	int phase = 0;

	@Override
	final void onEnter()
	{
		clearChildren();
		
		GameBitmap back = drawer.getImage(8,17);
		StageData stageData = new StageData();
		
		stageIndex = 0;
		lastStageCleared = false;
		phase = 0;
		
		for(int y = 0; y < 2; y ++)
		{
			for(int i = 0; i < 3; i++)
			{
				// Slots are numbered row by row; for example, currentLevel 2, row 1, column 0
				// gives index 3 and save key 23.
				int index = y *3 + i;
				int saveIndex = saver.currentLevel * 10 + index;
				
				images[index] = stageData.loadStageThumb(saveIndex);
				
				lockStates[index] = saver.isStageCleared(saveIndex) == false;
				
				// Cells are the button width or height plus 5 pixels apart, starting at (35, 90).
				AnimatedButton addYtButton = new AnimatedButton(35 + i *((int)back.getWidth() + 5), 90 + y *((int)back.getHeight() + 5), back);
				addYtButton.tag = new ClickAction(this, index);
				
				// A stage without a thumbnail still gets a hidden button, so the first six
				// children are always the six slots, which render indexes by position.
				if( images[index] == null )
				{
					addYtButton.hidden = true;
				}
				else
				{
					// Bits 0 to 4 of the stage become stats 0 to 4, and render draws marks for
					// stats 1 to 4 only.
					saver.loadStageBits(saveIndex);
				
					for(int j = 0; j < 5; j++)
						addYtButton.stats[ j ] = saver.hasStageBit(j) ? 1 : 0;
				}
				
				addChild(addYtButton);

				// 라스트 스테이지가 열려있을 경우
				if(index ==5 && saver.isStageUnlocked(saveIndex))
				{
					lastStageCleared = true;
				}
			}
		}

		back = drawer.getImage(8,13);
		
		AnimatedButton addYtButton = new AnimatedButton(GameView.designWidth - (int)back.getWidth() - 10, GameView.designHeight - (int)back.getHeight() - 15, back);
		addYtButton.hud = true;
        addYtButton.tag = new ClickAction(this, 1001);
        addYtButton.mode = 1;
		addChild(addYtButton);
		
		back = drawer.getImage(8,2);
		
		addYtButton = new AnimatedButton(GameView.designWidth - (int)back.getWidth() - 20, 10, back);
		addYtButton.hud = true;
        addYtButton.tag = new ClickAction(this, 999);
        addYtButton.mode = 1;
		addChild(addYtButton);

		int index = lastStageCleared ? 0 : 30;
		
		back = drawer.getImage(26,index);

		addYtButton = new AnimatedButton(10, GameView.designHeight - (int)back.getHeight() - 15, back);
		addYtButton.hud = true;
        addYtButton.tag = new ClickAction(this, 400);
        addYtButton.mode = 1;
        addChild(addYtButton);
        
        // 도전할 과제가 있을 경우 진행
		hasPendingStage = false;
		
		// 전체 과제 데이터를 읽음
		BattleScreen.loadSave(1001);
		
		for(int i = 0; i < saver.items.length; i++)
		{
			// 과제 데이터를 얻음
			ProgressGauge item = saver.items[i];
			
			// 세이브 데이터를 읽음
			textReader.seekTag(item.getBase());
		
			// 열릴 가능성이 있는 경우
			boolean opened = false;
			
			// A quest counts as open when its offset 3 field is 0, when stage (that field minus
			// 11) is unlocked, or when its extra value is above 0. The first open quest whose
			// extra is not 100 sets hasPendingStage and ends the scan.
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
		for(int i =0; i < images.length; i++)
		{
			// Slots are nulled after release, so render skips their thumbnails and marks.
			if(images[i] != null)
				images[i].release();
			images[i] = null;
		}
	}

	@Override
	public final void onUpdate()
	{
		// 메뉴를 선택하지 않았을 경우 패스
		if(pendingIndex ==-1)
			return;
		
		sound.playSound(3, false);

        // Codes below 100 are grid slots, codes from 200 to 299 come from the popup, and the rest
        // are screen numbers passed through.
        if( pendingIndex < 100)
		{
        	if(lockStates[pendingIndex] == false)
			{
        		saver.stageIndex = pendingIndex;
        		phase = 1;
        		popupTime =System.currentTimeMillis();
			}
			else
			{
				saver.nextScreen = 300;
			}
		}
		else if(pendingIndex < 300)
		{
			BattleScreen.isChallenge = false;
			// The popup buttons are dropped for every code in this range, which returns touch
			// routing to the grid.
			menuLayer.clearChildren();
			
			// 200 starts a ranked battle and 201 an unranked one, both on screen 10; 202 and 210
			// only close the popup.
			switch(pendingIndex - 200)
			{
			// 카운트다운
			case 0:
				BattleScreen.isRanked = true;
				saver.nextScreen = 10;
				break;

			// 일반 시작
			case 1:
				BattleScreen.isRanked = false;
				saver.nextScreen = 10;
				break;
    						
    		// 취소버튼
			case 10:
			case 2:
				// 닫기
				phase = 0;
				break;
			}
		}
		else
		{
			if(pendingIndex == 400)
			{
				if(lastStageCleared)
				{
					// 다음 지역의 과제 그룹을 불러옴
					int key = (saver.currentLevel +1) * 10000;
					
					// For example, currentLevel 1 tries key 20000. If that fails the code becomes
					// 401, and without lastStageCleared it becomes 402.
					if( BattleScreen.loadSave( key ) == false )
					{
						// 과제 그룹을 불러오지 못하면 다음 화면 번호로 넘어감
						++pendingIndex;
					}
				}
				else
					pendingIndex += 2;
			}
			
			saver.nextScreen = pendingIndex;
		}
			
		pendingIndex = -1;
	}
	
	@Override
	public final void render(GameCanvas canvas)
	{
        drawer.drawImageAt(canvas,8,0,0,0);

		drawer.drawImageAt(canvas,8,16, 10, 15);
		painter.drawGoldBadge( canvas,this, Crypt.unscale(saver.coins), GameView.centerX + 85, GameView.designHeight - 20, 0x21);
		
		for(int i =0; i < children.size(); i++)
		{
			WidgetNode component = (WidgetNode)children.get(i);

			if( component.hidden == true)
				continue;
			
			component.render(canvas);

			// Indices below 6 are the grid slots, and the higher ones are the HUD buttons.
			if(i < 6 && images[i] !=null)
			{
				if( component.altImage )
					canvas.setAlpha(128);

        	    for (int idx = 0; idx < 5; idx++) {
        	        if (component.stats[idx] == 1)
        	        {
        	            if (idx == 4)
        	            {
        	                // Marks sit 45 pixels apart starting from x+52: stat 1 at 52, stat 2
        	                // at 97, stat 3 at 142, and stat 4, with a different image, at 187.
        	                drawer.drawImageAt(canvas,8,10, component.boundX + 52 + (idx - 1) * 45, component.boundY + 148);
        	            }
        	            else if(idx !=0)
        	            {
        	                drawer.drawImageAt(canvas,8,32, component.boundX + 52 + (idx - 1) * 45, component.boundY + 148);
        	            }
        	        }
        	    }
        	    
        	    canvas.drawImage(images[i], component.boundX + 17, component.boundY + 14);

	            // 라인 도전 가능 여부 표시
	            if(lockStates[i])
	            {
	                if( GameView.isKorean() == true)
	                    drawer.drawImageAt(canvas,8,18, component.boundX, component.boundY);
	                else
	                    drawer.drawImageAt(canvas,8,18, component.boundX+8, component.boundY + 10);
	            }
	            
				canvas.setAlpha(255);
			}
			else if(touchLock == null)
			{
				if(component.hud ==true)
				{
					if( this.hasPendingStage == true)
					{
    					// While a quest is pending, the quest button gets an extra image on top,
    					// and in the second half of every second its own base image is drawn over
    					// that again, which makes it blink.
    					if( component.tag.actionCode ==1001)
    					{
    						drawer.drawImageAt(canvas,8, 26, component.boundX, component.boundY);
    						
    						if(System.currentTimeMillis() % 1000 > 500)
    							drawer.drawImageAt(canvas,8, 13, component.boundX, component.boundY);
    					}
					}
				}
			}
		}
		
        switch (phase)
        {
            // 대기
            case 0:
                break;
                
                
            // 팝업이 펼쳐지는 애니메이션
            case 1:
            {
                GameBitmap image = drawer.getImage(8,33);
                
                int width = image.bitmap.getWidth();
                int temp = pulseValue(popupTime, width);
                
                if (temp < width / 2)
                    temp = width / 2;
                
                image.setWidthKeepAspect(temp);
                image.draw(canvas, GameView.centerX, GameView.centerY, 3);

                // After 500 ms the popup buttons are built once and phase moves to 2; menuY places
                // the two mode buttons 100 pixels apart, starting at centerY - 78.
                if (System.currentTimeMillis() - popupTime > 500)
                {
                    int menuY = GameView.centerY - 118 + 40;
                    AnimatedButton addYtButton;
                    GameBitmap back;

                    // 타임어택과 일반모드 버튼
                    for (int i = 0; i < 2; i++) {
                        back = drawer.getImage(8, 29 + i);
                        
                        addYtButton = new AnimatedButton(GameView.centerX - (int) back.getWidth() /2, menuY + i * 100, back);
                        addYtButton.tag = new ClickAction(this, i + 200);
                        addYtButton.mode = 1;
                        menuLayer.addChild(addYtButton);
                    }
                    
        			back = drawer.getImage(8,1);

        			addYtButton = new AnimatedButton(GameView.centerX + 179, GameView.centerY - 186, back);
                    addYtButton.tag = new ClickAction(this, 210);
                    addYtButton.mode = 1;
                    menuLayer.addChild(addYtButton);
                    
                    menuLayer.clipChildren = false;
                    phase = 2;
                }

                break;
            }
            // 대기
            case 2:
            {
                drawer.drawImageAnchor(canvas, 8, 33, GameView.centerX, GameView.centerY, 3);
                
                menuLayer.render(canvas);
                break;
            }
        }

        onUpdate();
    }

    @Override
    public final boolean onTouchDown(int x, int y)
    {
        // A non-empty menuLayer makes the popup modal, so the grid and the HUD get no touches.
        if(menuLayer.children.size() > 0)
        {
            return menuLayer.onTouchDown(x, y); 
        }
        else
        {
            super.onTouchDown(x, y);
        }
        
        return false;
    }
    
    @Override
    public final boolean onTouchMove(int x, int y)
    {
        // 스테이지 선택창이 열려있는 상황에서는 메뉴 진입 금지
        if(menuLayer.children.size() > 0)
            return menuLayer.onTouchMove(x, y);
        else
            super.onTouchMove(x, y);
     
        return false;
    }
}
