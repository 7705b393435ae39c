/*
 * The touch rectangle of one visible ranking row, kept with the page that set it.
 */
package velnerel.game.ToyZ_Google;

final class RankSlot
{
    int hitX;
    int hitY;
    int hitWidth;
    int hitHeight;
    final FriendRankPage owner;
    
    RankSlot(final FriendRankPage owner) {
        this.owner = owner;
    }
}
