/*
 * ChargingUnit with a 34 by 44 box, sprite 47 and spareH 4.
 */
package velnerel.game.ToyZ_Google;

public final class LongChargingUnit extends ChargingUnit{

	
	public LongChargingUnit()
	{
		width          = 34;
		height         = 44;
		applyScale();
		spriteId       = 47;
		spareH         = 4;
	}	
}
