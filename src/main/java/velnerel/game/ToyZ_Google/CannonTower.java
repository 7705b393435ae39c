/*
 * Wandering unit whose wander action drops a splash effect at its own position, then restores its
 * previous state and timer. loadStats schedules the first wander actionIntervalSeconds from now,
 * shifted by up to two seconds either way.
 */
package velnerel.game.ToyZ_Google;

public final class CannonTower extends WalkingUnit {
    BattleScreen game;

    public CannonTower(BattleScreen battle) {
        game = battle;
        width = 65;
        height = 80;
        applyScale();
        spriteId = 40;
        canWander = true;
    }

    final void loadStats(int i) {
        super.loadStats(i);
        nextWanderTime = GameClock.elapsedTime() + 1000 * (actionIntervalSeconds + WidgetNode.root.randomRange(-2, 2));
    }

    final void onWander() {
        SplashSprite splashsprite = new SplashSprite(game, this);
        splashsprite.start(mapX, mapY, 11, 0, 0);
        game.addActor(splashsprite);
        state = stateBeforeWander;
        resumeTimer();
    }
}
