/*
 * Drives two actors from each frame's key bits: a player flagged active copies the keys, and the
 * other is steered by computer logic. While inMatch is false, the computer may pick a random serve
 * aim. On each newShot it chooses a target from the ball prediction once. It then runs a state
 * machine on its mode field. Chasing and repositioning modes set target and move distances, and
 * computeInput turns their signs into the same key bits humans use.
 */
import java.util.Random;

/**
 *  Provides communication between player's input and human or computer controlled players.
 *  Performs ball catching game mechanics.
 */
public final class TeamController
   {
    public GameCanvas game;
    public Actor[] players;

    /**
     * true means the player copies key input, false means computer control.
     */
    public boolean[] playerActive;

	public TeamController(GameCanvas app)
		 {
			game = app;
      players = new Actor[2];

      players[0] = new Actor(game, 0);
      players[1] = new Actor(game, 1);

      playerActive = new boolean[2]; //for cpu or social (multiplayer)

      playerActive[0] = true;
      playerActive[1] = false;
		 }

	/**
	 * Converts the signs of moveX and moveY into key bits, with x and y bits added so diagonals
	 * combine. An axis flagged ignore contributes nothing, and zero distance gives no bit.
	 */
	private static void computeInput(Actor player)
		 {
			short input = 0;


     if(!player.ignoreX)
      {
      if(player.moveX > 0)
				input = 0x208;
			else if(player.moveX < 0)
				input = 0x84;
      }

     if(!player.ignoreY)
      {
      if(player.moveY > 0)
      input += 0x402;
			else if(player.moveY < 0)
      input += 0x2001;
      }


     player.setInput(input);
		 }

	public final void applyInput(short keys)
		 {
		 short movement;
     for(int p=0; p<players.length; p++)
      {
       if (players[p] == null)
        continue;

      movement = keys;

			if(!game.inMatch)
			{
        int opponent = 0;
        if(p == 0)
         opponent = 1;

       //preventing from every serviceplayer movement
       if(players[opponent].state == 3)
       {
       if( (keys & 0x2001) != 0 )
        movement = (short)(keys & ~0x2001);

       if( (keys & 0x402) != 0 )
        movement = (short)(keys & ~0x402);
       }
      }

      if(playerActive[p])
			  players[p].setInput(movement);//human control
			else
       {
			//computer control

				if(!game.inMatch)
         {
					Actor computer = players[p];
					// With no human player at all, a computer that has not hit the ball keeps
					// sending 0x110.
					if(!playerActive[0] && !playerActive[1])
					 if(!game.ballHitFlag)
					 computer.setInput((short)0x110);

					if(game.serverSide == computer.side)
					 if(!game.ballHitFlag)
					  if(!computer.ready)
           {
				    computer.setInput((short)0x110);

            int rangeX, rangeY;
            int selectedSide = game.getSelectedSide();
            if(selectedSide == 0) //proste
            {
             rangeX = 36; rangeY = 46;
            }
            else if(selectedSide == 1) //skos
            {
             rangeX = 34; rangeY = 44;
            }
            else //srodek
            {
            rangeX = 30; rangeY = 40;
            }

            Random r = new Random();
            // The remainder of a signed nextInt can be negative. For selectedSide 0, aimX falls in
            // -35..35 and aimY in -4500..0 in steps of 100.
            computer.aimX = r.nextInt() % rangeX;
            computer.aimY = -100 * Math.abs(r.nextInt() % rangeY);
           }

          int opponent = 0;
          if(computer.side == 0)
           opponent = 1;

          if(computer.canAct)
          {
            // A target is chosen once per shot, and only when every nested condition holds.
            if(game.newShot)
            if( (players[opponent].state != 3) || (GameCanvas.spriteTable[(players[opponent].charType-1)*18 + 4] == GameCanvas.animFrames[4][players[opponent].animIndex-1]) )
            if(computer.state != 3)
             if(computer.mode == 0 || computer.mode == 5)
              if(game.pointTimer == -1)
               if(!game.pointDone)
               {
                Ball bal = null;
                try
                {
                 // The computer first takes the earliest predicted slot at or above its own y. In
                 // mode 5, if that slot is at least 300 units high, Math.abs of a remainder gives
                 // 0..99, so a luckyChance of 30 switches to the catchable ball on 31 of 100
                 // draws.
                 if((players[opponent].state == 3) || (computer.mode == 5))
                  {
                   bal = game.ballSprite.findBallBelow(computer.getY());
                   if(computer.mode == 5)
                   if((bal.altitude >> 8) >= 300)
                   {

                    Random r = new Random();
                    if(Math.abs(r.nextInt() % 100) <= computer.luckyChance)
                     bal = game.ballSprite.findCatchableBall();
                   }
                  }
                 else bal = game.ballSprite.findCatchableBall();
                }
                catch(NullPointerException npe)
                {
                }


					      // Cleared even when no ball was found, so no new search happens until
					      // the next launch sets the flag again.
					      game.newShot = false;
                if(bal != null)
                {
                 if(computer.mode == 5)
                     computer.mode = 7;
                 else
                 computer.mode = 3;

                 computer.targetX = bal.posX >> 8;
                 computer.targetY = bal.posY >> 8;

                 // Only y is clamped, to the actor's minY..maxY; x is used as computed.
                 if(computer.targetY > computer.maxY)
					        computer.targetY = computer.maxY;
				         else if(computer.targetY < computer.minY)
					        computer.targetY = computer.minY;


                 computer.moveX = computer.targetX -computer.getX();
                 computer.moveY = computer.targetY -computer.getY();


 						computer.ignoreY = false;
						computer.ignoreX = false;
						computer.finished = false;
                }
               }
           }

           // Modes 0 and 5 stand still until a shot gives them a target.
           if(computer.mode == 0 || computer.mode == 5)
				   {
						computer.setInput((short)0);
				   }
					else if(computer.mode == 2)
						 {
							computer.ignoreY = false;
							computer.ignoreX = false;
							computer.targetX = computer.homeX;
							computer.targetY = computer.courtHeight / 2;

							computer.moveX = computer.homeX - computer.getX();
							computer.moveY = computer.courtHeight / 2 - computer.getY();

							computer.mode = 1;
						 }
					else if(computer.mode == 3 || computer.mode == 7)
						 {
							// Once finished is set, each later frame sends no input; continue
							// moves on to the next player.
							computer.updatePosition();

							if(computer.finished)
							 {
								computer.setInput((short)0);
								continue;
							 }

						 // When ignoreY becomes set, the chase ends: finished is set, both flags
						 // are cleared, and 0x110 is sent.
						 if(!computer.ignoreY)
							 {
								computeInput(computer);
							 }
							else
							 {
								computer.finished = true;
								computer.ignoreX = false;
								computer.ignoreY = false;
								computer.setInput((short)0x110);
							 }
						 }

					else if(computer.mode == 1 ||
						  computer.mode == 6 ||
						  computer.mode == 4)
               {

    // Mode 4 aims a quarter of the way from the ball toward one side. With bx 200 and homeX 100
    // the target x is 150; with bx 80 and courtRight 240 it is 120. moveX is still measured to
    // homeX.
    if(computer.mode == 4)
               {
             computer.ignoreY = false;
						 computer.ignoreX = false;
						 computer.targetX = computer.homeX;


             int bx = game.ballSprite.balls[game.ballSprite.current].posX >> 8;
             computer.targetX =  bx - (bx * 25 /100);
             if(bx < computer.homeX)
              {
               computer.targetX = bx + ((game.courtRight-bx) * 25/100);
              }

				     computer.targetY = computer.courtHeight + computer.courtHeight - 150;

				     computer.moveX = computer.homeX - computer.getX();
				     computer.moveY = computer.targetY - computer.getY();

					  computer.mode = 6;
               }

						 computer.updatePosition();

						 // Both axes done ends the move: mode 6 becomes 5, and modes 1 and 4
						 // become 0.
						 if(computer.ignoreX && computer.ignoreY)
              {
							computer.ignoreX = false;
							computer.ignoreY = false;

							if(computer.mode != 6)
							  computer.mode = 0;
              else computer.mode = 5;

            }
						else
            {
							computeInput(computer);

             // An unfinished mode 6 returns to 4, so the target is recomputed from the current
             // ball next frame.
             if(computer.mode == 6)
              computer.mode = 4;
            }
					 }
			}


      }
		 }
		 }
  }
