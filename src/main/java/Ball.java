/*
 * Models one ball in fixed point, where positions, speeds and power are whole units shifted left
 * by 8. launch sets the start state and marks the ball active. update advances it by one frame of
 * vertical motion, bounces and horizontal drift. draw renders two sprites: one at the ground point
 * and one raised by the altitude. copyFrom lets a history of balls be built by copying each state
 * and stepping it forward.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Simulates Sphera movement.
 */
public final class Ball
   {
    private GameCanvas game;

    public int posX;
    public int posY;
    public int altitude;
    public int hitCount;

    public int verticalSpeed;
    public int fallSpeed;

    public int dirX;
    public int dirY;

    public int power;

    public boolean active; //is the ball launched and drawn?

    public int tick;
    public int bounceTimer;

	public Ball(GameCanvas app)
		 {
			game = app;
			hitCount = 0;
			posX = 0; posY = 0; altitude = 0;
			fallSpeed = 0; verticalSpeed = 0;
      dirX = 0; dirY = 0;
      power = 0;
      tick = 0;
      bounceTimer = 0;

      active = false;
		 }

	public final void copyFrom(Ball other)
		 {
			posX = other.posX; posY = other.posY; altitude = other.altitude;
			fallSpeed = other.fallSpeed; verticalSpeed = other.verticalSpeed;
      dirX = other.dirX; dirY = other.dirY;
      power = other.power;
      tick = other.tick;
      bounceTimer = other.bounceTimer;

      active = other.active;
		 }

	public final void update()
		 {
			// Each frame adds 66 time units and runs one substep per 64. From tick 0 the leftover
			// grows by 2 per frame, so the 32nd frame reaches 128 and runs two substeps.
			tick += 66;

			while(tick >= 64)
			 {
				verticalSpeed += -game.ballSprite.gravity;
        tick -=64;

        altitude += verticalSpeed;

       if((altitude >> 8) <= 0)
          {
			      // On ground contact the fall speed loses 3 whole units (768 = 3 << 8). What
			      // remains becomes the new upward speed with its fraction dropped. Setting tick
			      // to 63 ends the substep loop for this frame.
			      fallSpeed -= 768;

            if((fallSpeed >> 8) < 0)
             fallSpeed = 0;

				verticalSpeed = (fallSpeed >> 8) << 8;

            altitude = 0;
            tick = 63;

            if((power >> 8) > 5)
             power -= 7680;
          }
			 }


      // Horizontal drift happens only while power exceeds 5 whole units. Power also drops by a
      // quarter unit every 125 time units. Example: dirX 1 and power 10 << 8 give 10*170/100 = 17
      // fractional units per frame.
      if((power >> 8) > 5)
      {
       bounceTimer += 66;
		 	 if(bounceTimer >= 125)
			  {
				 power -= 64;
				 bounceTimer -= 125;
			  }

       posX += (dirX*(power>>8))*170/100;
       posY += (dirY*(power>>8))*170/100;
      }

		 }

	public final void draw(Graphics g)
		 {
			if(active)
			 {
				g.setClip(0, 0, game.getWidth(), game.getHeight());

			  int posDrawX = game.toScreenX(posX >> 8, posY >> 8);
			  int posDrawY = game.toScreenY(posY >> 8);

		// The raised sprite is lifted by five sixths of the whole-unit altitude.
		int posDrawY2 = game.toScreenY((posY >> 8) - ((altitude >> 8) * 5/6));
				GameCanvas.drawSpriteAt(g, game.playerBackAnim, posDrawX, posDrawY, 0);
		GameCanvas.drawSpriteAt(g, game.playerFrontAnim, posDrawX, posDrawY2, 0);
			 }
		 }

	public final void launch(int x, int y, int power, int dirX, int dirY, int velY, int fallY)
		 {
			posX = (x << 8); posY = (y << 8);
       this.power = (power<<8);

       this.dirX = dirX;
       this.dirY = dirY;

			fallSpeed = (fallY << 8);
      tick=0;
      bounceTimer = 0;
			verticalSpeed = (velY << 8);

			// Altitude is reset only when velY equals fallY; otherwise the previous altitude is
			// kept.
			if (velY == fallY)
				altitude = (verticalSpeed >> 8) << 8;
			active = true;
		 }

  }
