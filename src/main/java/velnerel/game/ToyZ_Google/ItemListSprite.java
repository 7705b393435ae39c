/*
 * Draws a strip of selectable items, stacked downward or laid out rightward from the bound corner
 * at stepX/stepY spacing, and tracks which item is chosen. onTouchDown finds the cell under the
 * finger and remembers its rectangle. A following onTouchMove that stays inside that rectangle
 * commits the choice to currentTab and starts a short pulse, which render then plays through
 * drawItem.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.GameBitmap;
import velnerel.lib.GameCanvas;
import velnerel.lib.MathUtil;

// 펼쳐진 아이템 선택 화면
public final class ItemListSprite extends WidgetNode
{
	public int count;
	
	// 간격 설정
	public int stepX; 
	public int stepY;
	
	/**
	 * Rectangle of the cell hit by the last onTouchDown; onTouchMove commits a choice only while
	 * the finger stays inside it.
	 */
	int hitX, hitY, hitWidth, hitHeight;
	
	GameBitmap[] images = null;
	GameBitmap[] scaledImages = null;
	String[] labels = null;
	
	boolean isVertical = true;
	
	long pressTime = 0;
	int pressedIndex = 0;

	// 그리기 수행
	private void drawItem(GameCanvas canvas, int x, int y, int i, double scale, boolean scaledImage)
	{
		// The cell still being pressed is drawn at half opacity, and alpha goes back to 255 at the
		// end.
		if(i == touchedIndex)
			canvas.setAlpha(128);
		
		if(scaledImage)
		{
			// 강화 이미지를 쓸 수 없을 경우
			if( this.scaledImages == null)
			{
				// 사각형으로 대신 그림
				canvas.fillRoundRect(x, y, this.stepX, this.stepY, 8, 0);
			}
			else
			{
				// 배율이 0이면 원본 크기로 그림
				if(scale ==0)
					canvas.drawImage(scaledImages[i], x, y);
				else
				{
					scaledImages[i].resize( (int)(scaledImages[i].bitmap.getWidth() * scale), (int)(scaledImages[i].bitmap.getHeight() * scale) );
					scaledImages[i].draw(canvas, x, y + scaledImages[i].bitmap.getHeight()/2, 6);
				}
			}
		}
		else
		{
			if(this.images == null)
				canvas.fillRoundRect(x, y, this.stepX, this.stepY, 8, 0xFFFFFF);
			else
			{
				if(scale ==0)
					canvas.drawImage(images[i], x, y);
				else
				{
					images[i].resize( (int)(images[i].bitmap.getWidth() * scale), (int)(images[i].bitmap.getHeight() * scale) );
					images[i].draw(canvas, x, y + images[i].bitmap.getHeight()/2, 6);
				}
			}
		}
		
		canvas.setAlpha(255);
	}
	
	// 그리기 수행
	@Override
	public final void render(GameCanvas canvas)
	{
		int x = this.boundX;
		int y = this.boundY;;

		// 확대 과정을 실행해야 할 경우
		long temp = System.currentTimeMillis() - pressTime;
		
		if(temp > 500)
			temp = 500;
		
		// The sine argument climbs from 0 to 180 over the first 500 ms and then holds; for
		// example, 250 ms gives 250*180/500 = 90. At 0 ms the scale is exactly 1.0, and because
		// sine is bounded it stays within 0.9 to 1.1.
		double scale = (MathUtil.sin( (temp) *180 /500) *10 +100) /100;
		
		for(int i = 0; i < this.count; i++)
		{
			// Only the current tab uses the scaled images, and it gets the pulse only when it is
			// also the last pressed item.
			if( pressedIndex ==i)
			{
				if( this.currentTab ==i )
					drawItem(canvas, x, y, i, scale, true);
				else
					drawItem(canvas, x, y, i, 0, false);
			}
			else
			{
				if( this.currentTab ==i )
					drawItem(canvas, x, y, i, 0, true);
				else
					drawItem(canvas, x, y, i, 0, false);
			}
			
			if(this.isVertical)
				y += this.stepY;
			else
				x += this.stepX;
		}
	}

	// 좌표를 비교함
	@Override
	public final boolean onTouchDown(int x, int y)
	{
		if(contains(x, y) == false)
			return false;
		
		int i;
		int startX = this.boundX;
		int startY = this.boundY;
		
		for( i = 0; i < this.count; i++)
		{
			// The bounds are strict, so a point exactly on a cell's left or top edge matches no
			// cell.
			if( x > startX && y > startY && startX + this.stepX > x && startY + this.stepY > y)
			{
					hitX = startX;
					hitY = startY;
					hitWidth = this.stepX;
					hitHeight = this.stepY;
					
					touchedIndex = i;
					return true;
			}

			if(this.isVertical)
				startY += this.stepY;
			else
				startX += this.stepX;
		}
		
		return false;
	}
	
	@Override
	public final boolean onTouchMove(int x, int y)
	{
		// 미선택 상태일 경우 자동으로 종료함
		if(touchedIndex < 0)
		{
			touchedIndex = -1;
			return false;
		}
		
		boolean hit = false;
		if( x >= hitX && x < hitX + hitWidth && y >= hitY && y < hitY + hitHeight)
			hit = true;
		
		// 눌렀던 영역을 벗어난 경우 취소
		if(hit == false)
		{
			touchedIndex = -1;
			return false;
		}

		// 좌표 초기화
		hitX = -10000;
		
		// 터치한 아이템 표시
		this.pressedIndex = this.touchedIndex;
		// Resetting the clock replays the pulse in render, starting from scale 1.0.
		this.pressTime = System.currentTimeMillis();
		
		// 선택 효과 발동
		this.currentTab = this.touchedIndex;
		touchedIndex = -1;
		
		return true;
	}
}
