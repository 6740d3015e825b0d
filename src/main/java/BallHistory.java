/*
 * Keeps a ring of 75 ball states that predicts a trajectory. launch fills every slot after current
 * by copying the previous slot and stepping it. advance then re-steps the slot behind current into
 * the slot being left, so the ring stays full ahead of current. stepBall stores each slot's
 * ground-contact count and records the first two contact slots in bounceIndices. findCatchableBall
 * and findBallBelow search this prediction for the computer player. The class also sets flags on
 * game that TeamController reads.
 */
import javax.microedition.lcdui.Graphics;

public final class BallHistory
   {
    public GameCanvas game;

    public Ball[] balls;
    public int size;

    public int[] bounceIndices; //history indices where the ball touches the ground

    public int bounceCount; //index of the last stored entry in bounceIndices

    public int speedLimit, speedLimitPx;
    public int heightLimit, heightLimitPx;

    public int gravity;

	public BallHistory(GameCanvas app)
		 {
			game = app;
      bounceIndices = new int[2];
      bounceCount = -1; //no ball
      for(int i=0; i< bounceIndices.length;i++) bounceIndices[i] = -1;


      size = 75; //history length
		  balls = new Ball[size];
      reset();

      // Stored in fixed point, with the Px fields holding the whole-unit parts; Ball.update reads
      // gravity through game.ballSprite.
      speedLimit = 60 * 256;
      gravity = 9 * 256;
      heightLimit = 100 * 256;

       speedLimitPx = speedLimit >> 8;
       heightLimitPx = heightLimit >> 8;
		 }

	/**
	 * Replaces every slot with a fresh inactive ball and rewinds current to slot 0.
	 */
	public final void reset()
	{
		for(int i=0; i < size; i++)
      {
			 balls[i] = new Ball(game);
      }

		current = 0;
	}

	public int current;

	public final void advance()
	{
		// The slot just behind current holds the furthest prediction. Stepping it overwrites
		// current, which is about to be left, and that slot then becomes the newest prediction.
		stepBall((current + size - 1) % size, balls[current].hitCount);

		current = (current + 1) % size;


      // A ground contact means the whole-unit altitude is 0 with fall speed still positive;
      // touchState is not counted while it is -1.
      if((balls[current].altitude >> 8) == 0 && (balls[current].fallSpeed >> 8) > 0)
        if(game.touchState != -1)
          {
           game.touchState++;
           game.touchPending = true;
          }
	}

	public final void launch(int posX, int posY, int power, int dirX, int dirY, int velY, int fallY)
	{
    bounceCount = -1;
    for(int i=0; i< bounceIndices.length;i++) bounceIndices[i] = -1;


		balls[current].launch(posX, posY, power, dirX, dirY, velY, fallY);


		int index = current;
		int hitCount = 0;
    boolean groundHit;

		// Steps 74 times, so every slot except the launched one is overwritten. hitCount counts
		// contacts so far and is stamped into each slot.
		for(int i=0; i < size-1; i++)
		{
      groundHit = stepBall(index, hitCount);

			if(groundHit)
				hitCount++;

			index = (index + 1) % size;
		}

    game.newShot = true;

    game.touchState = 0;

    for(int i=0; i<game.playerPair.players.length; i++)
    {
    if(game.playerPair.players[i] == null) continue;
     if(!game.playerPair.playerActive[i])
      {

       game.playerPair.players[i].mode = 5;

       if(game.playerPair.players[i].mode <= 3)
           game.playerPair.players[i].mode = 0;
      }
    }


	}

   /**
    * Copies slot index into the next slot, updates it and reports a contact. The incremented
    * hitCount is only stored in that slot, so the caller keeps its own count: a caller passing 0
    * sees 1 stored and true returned. Only the first two contacts are recorded.
    */
   private boolean stepBall(int index, int hitCount)
   {
int i = (index + 1) % size;

			balls[i].copyFrom(balls[index]);
			balls[i].update();

      boolean groundHit = false;

			if((balls[i].altitude >> 8) == 0 && (balls[i].fallSpeed >> 8) > 0)
       {
				groundHit = true;
        hitCount++;
       }

			balls[i].hitCount = hitCount;

       if(bounceCount+1 < bounceIndices.length)
        if((balls[i].altitude >> 8) == 0 && (balls[i].fallSpeed >> 8) > 0)
         {
          bounceCount++;
          bounceIndices[bounceCount] = i;
         }
         return groundHit;
   }

	public final void draw(Graphics g)
		 {
			balls[current].draw(g);
		 }

	/**
	 * Starts at the first recorded bounce and returns null if it lies outside the court bounds
	 * padded by 10, where y may reach only half of courtBottom plus 10. It then returns the
	 * highest slot before the second bounce. If no second bounce is recorded, last is -1 and the
	 * first bounce itself is returned.
	 */
	public final Ball findCatchableBall()
		 {
			int ballId = bounceIndices[0];

      int posX = balls[ballId].posX >> 8;
      int posY = balls[ballId].posY >> 8;

      if(posX < (game.courtLeft-10)) return null;
      if(posX > (game.courtRight+10)) return null;

		  if(posY < (game.courtTop-10)) return null;
		  if(posY > (game.courtBottom / 2)+10) return null;

		  int last = bounceIndices[1];
		  if(last >= 0 && last < ballId) last += size; //the second bounce wrapped around the ring

		  for(int i=ballId+1; i<last; i++)
			 {
				if((balls[i % size].altitude >> 8) > (balls[ballId].altitude >> 8))
					 ballId = i % size;
			  }

			return balls[ballId];
		 }

	/**
	 * Walks forward from current and returns the last slot visited. It stops before a slot with
	 * two contacts, or at the first slot whose whole-unit y is at or above constraintY.
	 */
	public final Ball findBallBelow(int constraintY)
		 {

int ballId = current;

			Ball closest = balls[ballId];

			for(int i=0; i < size-1; i++)
			{
				if(ballId == size - 1)
					ballId = 0;
				++ballId;

        if(balls[ballId].hitCount == 2)
         break;

        closest = balls[ballId];
				if(closest.posY >> 8 <= constraintY)
         break;
			}

			return closest;
		 }

  }
