package velnerel.game.ToyZ_Google;

import velnerel.lib.GameCanvas;
import velnerel.lib.MathUtil;
import velnerel.lib.sprite.FrameAnimation;

/**
 * A unit owned by deathListener that walks from its home slot to an enemy, fights it and walks
 * back. States used here: 0 look for a target and move, 1 move, 4 attack, 6 wait at home, 9 dying,
 * 10 dead.
 */
public class Fighter extends Unit {
    long nextEventTime = 0;
    boolean skillUnlocked = false;
    int cooldownMs;
    boolean arrived=false;
    int frameStride = 4;
    int rank;

    public Fighter(BaseUnit cmd, BattleScreen gs)
    {
        level = gs;
        deathListener = cmd;
        width = 25;
        height = 30;
        this.applyScale();
        state = 0;
        rank = 1;
        arrived = false;
    }

    /**
     * The next heal is due cooldownMs after now. With cooldownMs 7000 and a clock of 30000, it is
     * due at 37000.
     */
    private void scheduleNextEvent() {
        nextEventTime = GameClock.elapsedTime() + cooldownMs;
    }

    /**
     * Deals damage once per pass through frame atkfrm. attackDone blocks repeats while that frame
     * shows and is cleared on any other frame. With finish false the roll is doubled, so a roll of
     * 15 hits for 30. The sound plays even with no target.
     */
    final void attackOnFrame(int atkfrm, boolean finish) {
        if (player.frameIndex == atkfrm) {
            if (!attackDone) {
                if (target != null) {
                    boolean crit = rollHit();		// 치명타 계산
                    int dmg = MainGameScene.randomRange(minDamage , maxDamage);
                    if (!finish) dmg *= 2;
                    // When takeDamage reports true, the target is dropped and the unit heads home.
                    if (target.takeDamage(1 , dmg , crit)) {
                        target = null;
                        returnHome();
                    }
                }
                attackDone = true;
                // 공격 사운드 재생
                WidgetNode.sound.playSound(MainGameScene.randomBelow(3) + 26, false);
            }
        }
        else attackDone = false;
    }

    // 공격 대상 설정
    final void assignTarget(Unit o , int i , int j) {
        // Aims from the current position at the given stand point. The enemy is then paired back
        // to this unit and its timer paused.
        setDestination(mapX , mapY , (int)MathUtil.angle(mapX , mapY , i , j) , (int)MathUtil.distance(mapX , mapY , i , j) , 1);
        target = o;
        target.target = this;
        o.pauseTimer();
    }

    @Override
    void render(GameCanvas canvas) {
        // Nothing runs or draws unless the owner's cycle is at most 3. The cycle picks a block of
        // frameStride frames, so cycle 2 with stride 4 moves on frame 5.
        if (this.deathListener.cycle <= 3) {
            switch (state) {
                case 0:
                    // There is no break, so state 0 also moves on the same frame. On arrival,
                    // state 1 turns into attack (4) and any other moving state into waiting (6).
                    acquireTarget();
                case 1:
                    facingLeft = (gridPosition[0] > mapX) ? true : false;
                    // 이동
                    if (advanceMove()) state = (state == 1) ? 4 : 6;
                    // 이동하면서 모션을 취한다.
                    player.setFrame((deathListener.cycle-1) * frameStride + 1, animDelay);
                    break;
                case 4: // 공격
                    // 이동 중 리턴
                    if (target == null) {
                        returnHome();
                        break;
                    }
                    facingLeft = (target.mapX < mapX) ? true : false;
                    // A target at state 4 or below is forced to fight back at this unit. One past
                    // that is dropped so acquireTarget can pick another.
                    if (target.state <= 4) {
                        // 유닛에게 공격
                        target.target = this;
                        target.state = 4;
                    } else {
                        // 아니면 공격해야할 유닛을 초기화한다.
                        target = null;
                    }
                    acquireTarget();
                    // 공격모션
                    player.setFrame((deathListener.cycle-1) * frameStride + 2, animDelay);
                    // 더블타입
                    attackOnFrame(1, true);
                    // 바로 리턴
                    break;
                case 6: // 본성 정지 대기 준비
                    // 본성에 도달한 이상 Move Command를 수행하지 않는다
                    // 왼쪽에 있는지 확인한다.
                    facingLeft = (gridPosition[0] > mapX) ? true : false;
                    // 대상을 찾는다.
                    acquireTarget();
                    player.setFrame((deathListener.cycle-1) * frameStride + 0, animDelay);
                    break;
                case 9: // 죽음
                    // 죽는 모션
                    player.setFrame((deathListener.cycle-1) * frameStride + 3, animDelay);
                    // Loop 이지만 1회 플레이
                    player.looping = false;
                    // 죽는 모션이 끝났을 때 state = 10( 죽음 끝)
                    if (player.wrapped) {
                        // The target's link is released only while it is still alive. The owner's
                        // cooldown is reset, and the return skips drawing for this frame.
                        if (target != null && target.state <= 4) target.target = null;
                        target = null;
                        deathListener.resetCooldown();
                        state = 10;
                        return;
                    }
                    break;
                default:
                    break;
            }
            // 그리기
            if (facingLeft) player.drawSpriteAligned(canvas , mapX , mapY);
            else player.drawSprite(canvas , mapX , mapY);
            // healIfDue is reached only from here, so the heal deadline is checked only on frames
            // that draw.
            drawHealthBar(canvas , 0x80 << 8);
            // 꼭 그려야 함!!!
            healIfDue();
            posY = mapY;
        }
    }

    @Override
    void initSprite() {
        // 스프라이트 데이터 생성
        try {
            if (player != null) player = null;
            // 캐릭터의 이미지 생성
            player = new FrameAnimation();
            // 모션 셋트 설정
            player.setSet(WidgetNode.sprites.getSprite(3));
            // 스프라이트 프레임을 설정한다
            player.setFrame(0 , animDelay);
        } catch (Exception e) { }

        // Gauge 40 unlocks the periodic heal. Its interval is unit + 10000 - total ms, so 2000 +
        // 10000 - 5000 gives 7000.
        ProgressGauge gauge = WidgetNode.saver.findItemById(40);
        skillUnlocked = gauge.getProgress()>0;
        if (skillUnlocked) {
            cooldownMs = gauge.getUnit()+10000 - gauge.getTotal();
            scheduleNextEvent();
        }
        // onTick adds the upgrade totals with +=, so every call stacks them again.
        onTick();
    }

    // 타겟을 재조정한다
    final void retarget(Unit blacklist) {
        // 도달하지 않았거나
        // 죽었을 경우
        // 현재 공격하는 타겟이라면 타겟 변경을 하지 않는다
        if (!arrived || state >= 9 || target.target == this || hp <= 0) return;
        // 위치를 조사한다
        int x = deathListener.spawnX+ Summoner.slotOffsets[unitClass * 2];
        // target must be non-null here. Retarget is skipped before arrival, while dying, at hp 0
        // or below, or when the target already fights this unit. The search centres on the home
        // slot, and offsets holds an x,y pair per unitClass: unitClass 2 reads offsets[4] and
        // offsets[5].
        int y = deathListener.spawnY + Summoner.slotOffsets[unitClass * 2 + 1];
        for (int i = 0; i < level.actors.size(); i++) {
            BaseSprite sprite = (BaseSprite) level.actors.get(i);
            // targetX 3 marks the enemy side. The current target, passed as blacklist, is skipped.
            if (sprite.targetX == 3) {
                Unit actor = (Unit) sprite;
                if (actor == blacklist) continue;
                double dist = MathUtil.distance(actor.mapX , actor.mapY , x , y);
                // 범위 내인가
                if (dist <= seekRange) {
                    // 타겟중인 유닛이 있는가
                    if (actor.target == null) {
                        // 일단은 유닛만 잡는다
                        if (actor.typeId < 200 || actor.typeId==777 && actor.selectable) {
                            // 같은 좌표라면 표현 위치를 약간 바꾼다
                            int ax = actor.mapX;
                            // Only a free enemy (no target of its own) is taken. It must be a
                            // unit, meaning typeId below 200 or a selectable 777, and still at
                            // state 4 or below.
                            if (actor.state <= 4) {
                                // 대상을 찾았다면 공격한다
                                assignTarget(actor , (ax > mapX ? -actor.width : actor.width) + ax , actor.mapY);
                                // The stand point is one enemy width away, on the side facing this
                                // unit. An enemy at x 200 with width 25 and this unit at 150 give
                                // x 175. The first match in list order wins, not the nearest.
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Gauge 4020 is added to armor and gauge 4021 to both damage bounds, which shifts the range
     * without widening it.
     */
    @Override
    final void onTick() {
        // 방어 업그레이드 반영 위치
        armor += WidgetNode.saver.findItemById(4020).getTotal();
        // 공격 업그레이드 반영 위치
        minDamage += WidgetNode.saver.findItemById(4021).getTotal();
        maxDamage += WidgetNode.saver.findItemById(4021).getTotal();
    }

    @Override
    final void update() {}


    // 무장 능력 처리부
    final void healIfDue() {
        // 무장 능력이 없으면 즉시 리턴한다
        if (!skillUnlocked) return;
        // 남은 시간을 계산한다
        if (GameClock.elapsedTime() > nextEventTime) {
            // Heals 5 once the deadline has passed and counts the next interval from now, so a
            // late frame pushes later heals back too.
            heal(5);
            scheduleNextEvent();
        }
    }

    /**
     * Returns true only on the frame the walk completes, moveDistance from gridPosition along
     * moveAngle.
     */
    final boolean advanceMove() {
        boolean end = false;
        // While chasing (state 1), a lost or dying target sends the unit home instead of moving it
        // this frame.
        if (state == 1 && (target == null || target.state>4)) {
            returnHome();
        } else {
            // Distance covered is elapsed ms × baseSpeed / 1000, so 1500 ms at speed 40 gives 60.
            // Position is rebuilt from the start point every frame, so it does not drift.
            int d = (int)(GameClock.elapsedTime() - stateChangeTime) * baseSpeed / 1000;
            // The distance is clamped to the full length. arrived is set here and stays set.
            if (moveDistance <= d) {
                d = moveDistance;
                arrived = true;
                end = true;
            }
            mapX = gridPosition[0] + (int) (MathUtil.dirX(moveAngle) * d);
            mapY = gridPosition[1] + (int) (MathUtil.dirY(moveAngle) * d);
        }
        return end;
    }

    /**
     * Nothing happens before arrival, while dying, at hp 0 or below, or without an owner. With a
     * target it only tries retarget; otherwise it scans around the home slot.
     */
    void acquireTarget() {
        // 도달하지 않았으면 타겟을 잡을 수 없다
        if (!arrived || state>=9 || deathListener==null || hp<=0) return;
        // 타겟을 바꿀 지 본다
        else if (target != null) {
            // 타겟을 조정한다.
            retarget(target);
            return;
        } else {
            // 위치를 조사한다 본성
            int x = deathListener.spawnX+ Summoner.slotOffsets[unitClass * 2];
            int y = deathListener.spawnY + Summoner.slotOffsets[unitClass * 2 + 1];
            // 리스트의 모든 액터를 조사한다.
            for (int i = 0; i < level.actors.size(); i++) {
                BaseSprite sprite = (BaseSprite) level.actors.get(i);
                // 적인지 조사한다
                if (sprite.targetX == 3) {
                    // Non-units are skipped, so only typeId below 200 or a selectable 777 remain.
                    // Unlike retarget, an enemy that already has a target may be taken.
                    Unit actor = (Unit) sprite;
                    // 일단은 유닛만 잡는다
                    if (actor.typeId >= 200 && actor.typeId!=777 || actor.typeId==777 && !actor.selectable) continue;
                    // 상태 체크 먼저
                    if (actor.state <= 4) {
                        double dist = MathUtil.distance(actor.mapX , actor.mapY , x , y);
                        // 범위 내인가
                        if (dist <= seekRange) {
                            // 같은 좌표라면 표현 위치를 약간 바꾼다
                            int ax = actor.mapX;
                            if (actor.state <= 4) {
                                // 대상을 찾았다면 공격한다
                                assignTarget(actor , (ax > mapX ? -actor.width : actor.width) + ax , actor.mapY);
                                // The first enemy in range in list order is attacked, not the
                                // nearest.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    // 우리의 본성으로 복귀한다.
    final void returnHome() {
        // 위치를 조사한다
        int x = deathListener.spawnX+ Summoner.slotOffsets[unitClass * 2];
        // Walks back to this unit's home slot from wherever it is now.
        int y = deathListener.spawnY + Summoner.slotOffsets[unitClass * 2 + 1];
        // 본성 위치로 리턴한다.
        setDestination(mapX , mapY , (int)MathUtil.angle(mapX , mapY , x , y) , (int)MathUtil.distance(mapX , mapY , x , y) , 0);
    }
}
