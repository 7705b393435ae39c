/*
 * Archer built on the battle screen, with animBase 6 and sprite 38.
 */
package velnerel.game.ToyZ_Google;

public final class TrapEffect extends Archer
{
    public TrapEffect(BattleScreen battlescreen)
    {
        super(battlescreen);
        animBase = 6;
        spriteId = 38;
    }   
}
