import javax.microedition.lcdui.Graphics;

/**
 * One player: moves by its keys, serves and returns the ball.
 */
public final class Actor
   {
    public static final int SPEED = 16; //world pixels a frame
    public static final int REACH = 64; //world pixels from the ball that a swing returns it

    public GameCanvas game;
    public int side; //0 at the bottom, 1 at the top

    public int x, y;
    public int minY, maxY;
    public int homeX, courtHeight;

    public short keys;
    public int state; //0 moving, 1 swinging, 3 serving
    public boolean ready; //the serve has been started
    public boolean canAct; //the opponent hit last
    public int aimX, aimY;

    public int charType, animIndex, luckyChance;

    //computer movement
    public int mode;
    public int targetX, targetY, moveX, moveY;
    public boolean ignoreX, ignoreY, finished;

	public Actor(GameCanvas app, int side)
		 {
			game = app;
			this.side = side;
			homeX = 512;
			courtHeight = 256;
			// Each side keeps 32 pixels off the net at 512 and may run 96 past its baseline.
			minY = (side == 0) ? 544 : -96;
			maxY = (side == 0) ? 1120 : 480;
			charType = 1;
			animIndex = 1;
		 }

	public final int getX() { return x; }

	public final int getY() { return y; }

	public final void setInput(short keys)
		 {
			this.keys = keys;
			// Fire starts a serve, or else a swing, but a swing only when this side may return the
			// ball.
			if((keys & 0x110) != 0)
			 {
				if(state == 3)
					ready = true;
				else if(canAct)
					state = 1;
			 }
		 }

	public final void update()
		 {
			if(state == 3)
			 {
				if(ready)
				 {
					animIndex++;
					// animIndex counts from 1; past the last serve frame the serve is over.
					if(animIndex > GameCanvas.animFrames[4].length)
					 {
						state = 0;
						animIndex = 1;
					 }
					else if(GameCanvas.spriteTable[(charType-1)*18 + 4] == GameCanvas.animFrames[4][animIndex-1])
					 {
						hit();
						game.ballHitFlag = true;
					 }
				 }
				return;
			 }

			if((keys & 0x84) != 0) x -= SPEED;
			if((keys & 0x208) != 0) x += SPEED;
			if((keys & 0x2001) != 0) y -= SPEED;
			if((keys & 0x402) != 0) y += SPEED;
			x = Math.max(-128, Math.min(1152, x));
			y = Math.max(minY, Math.min(maxY, y));

			Ball ball = game.ballSprite.balls[game.ballSprite.current];
			// A swing stays pending until the ball is within REACH on both axes and low enough;
			// only a hit ends it. posX and posY carry 8 fraction bits.
			if(state == 1 && canAct && game.pointTimer == -1 && ball.active
			   && Math.abs((ball.posX >> 8) - x) < REACH && Math.abs((ball.posY >> 8) - y) < REACH
			   && (ball.altitude >> 8) < 150)
			 {
				state = 0;
				hit();
			 }
		 }

	//sends the ball deep into the other half, aimX sideways and aimY shorter
	private void hit()
		 {
			if(game.playerPair.playerActive[side])
				aimX = ((keys & 0x84) != 0) ? -35 : ((keys & 0x208) != 0) ? 35 : 0;

			int targetY = (side == 0) ? 192 : 832;
			// y never crosses the net, so the distance is at least 352. From y 992 the length is
			// 800 and the power 57.
			int length = Math.abs(targetY - y) + aimY / 100;
			game.ballSprite.launch(x, y, length / 14, (homeX + aimX * 8 - x) * 256 / length, (side == 0) ? -256 : 256, 40, 40);

			canAct = false;
			// Only the opponent may hit next.
			game.playerPair.players[1 - side].canAct = true;
			aimX = 0;
			aimY = 0;
			if(!game.playerPair.playerActive[side])
				mode = (y > courtHeight) ? 4 : 2;
		 }

	//the move left to the target; an axis is ignored once reached, or when it can't be
	public final void updatePosition()
		 {
			moveX = targetX - x;
			moveY = targetY - y;
			// Neither flag is cleared here; once set it holds.
			if(Math.abs(moveX) < SPEED)
			 {
				moveX = 0;
				ignoreX = true;
			 }
			if(Math.abs(moveY) < SPEED)
				moveY = 0;
			if(ignoreX && (moveY == 0 || (moveY < 0 && y <= minY) || (moveY > 0 && y >= maxY)))
				ignoreY = true;
		 }

	public final void draw(Graphics g)
		 {
			GameCanvas.drawSpriteAt(g, (side == 0) ? game.playerBackAnim : game.playerFrontAnim,
			                        game.toScreenX(x, y), game.toScreenY(y), GameCanvas.animFrames[(state == 3) ? 4 : state][animIndex-1]);
		 }

  }
