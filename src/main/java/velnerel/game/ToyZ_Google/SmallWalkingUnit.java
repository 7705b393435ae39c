/*
 * WalkingUnit variant with sprite set 9 and a 40 by 40 body.
 */
package velnerel.game.ToyZ_Google;

public final class SmallWalkingUnit extends WalkingUnit
{

    public SmallWalkingUnit()
    {
        width = 40;
        height = 40;
        spriteId = 9;
    }
}
