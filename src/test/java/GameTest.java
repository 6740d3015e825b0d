/*
 * Starts the headless phone once; each test then starts the MIDlet, usually halts its own loop so
 * frames are stepped here, drives keys or scores, and ends with commandAction, which clears
 * MainMidlet.game. The tests check serving, computer returns, bounce rules and how level results
 * kept in GameCanvas statics survive a restart.
 */
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.Test;
import static org.junit.Assert.*;

/**
 * The game on MicroEmulator's headless phone, started and ended as the phone does it.
 */
public class GameTest
   {
	@BeforeClass
	public static void phone()
		 {
			org.microemu.app.Headless.main(new String[0]);
		 }

	//starts the MIDlet, then stops its loop so that the test runs the frames
	private static GameCanvas start() throws InterruptedException
		 {
			new MainMidlet().startApp();
			GameCanvas game = MainMidlet.game;
			game.stopAnimations();
			Thread.sleep(200);
			return game;
		 }

	@Test
	public void startShowsTheGameItsLoopServesOnFireAndExitEndsIt() throws InterruptedException
		 {
			new MainMidlet().startApp();
			GameCanvas game = MainMidlet.game;
			game.keyPressed(Canvas.KEY_NUM5);
			Thread.sleep(1000);
			game.keyReleased(Canvas.KEY_NUM5);
			assertTrue(game.isShown());
			assertTrue(game.ballHitFlag);

			game.commandAction(null, game);
			assertNull(MainMidlet.game);
		 }

	@Test
	public void theComputerReturnsTheHumansShots() throws InterruptedException
		 {
			GameCanvas game = start();
			Actor human = game.playerPair.players[0];
			int returns = 0;
			for(int i=0; i<300 && !game.pointDone; i++)
			 {
				boolean computerToHit = !human.canAct;
				int ballX = game.ballSprite.balls[game.ballSprite.current].posX >> 8;
				// 0x110 is the fire mask Actor.setInput reads: on frame 0 it starts the serve,
				// later it swings only while the human may act.
				game.keys = (short)(human.canAct || i == 0 ? 0x110 : 0);
				// 0x84 moves left and 0x208 right, so the human steps toward the ball until within
				// 16 pixels of it.
				if(human.canAct && ballX < human.x - 16) game.keys |= 0x84;
				if(human.canAct && ballX > human.x + 16) game.keys |= 0x208;
				game.frame();
				// hit() hands canAct to the opponent, so this flip means the computer returned the
				// ball during this frame.
				if(computerToHit && human.canAct) returns++;
			 }
			assertTrue("computer returns: " + returns, returns >= 2);

			//the ball it runs to is the highest between the bounces, wherever they fall in the ring
			BallHistory history = game.ballSprite;
			// every start index is tried so that the bounces also wrap past the ring's end.
			for(int start=0; start<history.size; start++)
			 {
				history.current = start;
				history.launch(512, 992, 54, 0, -256, 40, 40);
				assertTrue("from " + start, history.findCatchableBall().altitude > 0);
			 }
			game.commandAction(null, game);
		 }

	//the human hits the ball from its baseline and the computer leaves it
	private static int winnerOf(GameCanvas game, int power, int dirX)
		 {
			int computerPoints = game.score[1];
			// with neither side allowed to act, only the bounces decide the point.
			game.playerPair.players[0].canAct = false;
			game.playerPair.players[1].canAct = false;
			game.ballHitFlag = true;
			game.ballSprite.launch(512, 992, power, dirX, -256, 40, 40);
			// the first loop waits for the point to end, the second for the next one to begin.
			for(int i=0; i<100 && !game.pointDone; i++)
				game.frame();
			for(int i=0; i<100 && game.pointDone; i++)
				game.frame();
			// 1 means the computer took the point, 0 that it did not.
			return game.score[1] - computerPoints;
		 }

	@Test
	public void aFirstBounceOutOrInTheOwnHalfLosesAndASecondBounceWins() throws InterruptedException
		 {
			GameCanvas game = start();
			assertEquals("out wide", 1, winnerOf(game, 54, 256));
			assertEquals("own half", 1, winnerOf(game, 15, 0));
			assertEquals("two bounces", 0, winnerOf(game, 54, 0));
			assertEquals(1, game.score[0]);

			assertEquals(1, game.serverSide);
			for(int i=0; i<20; i++)
				game.frame();
			assertTrue("the computer serves", game.ballHitFlag);
			game.commandAction(null, game);
		 }

	@Test
	public void aWonMatchMovesOnALostOneIsPlayedAgainAndBothOutliveAnExit() throws InterruptedException
		 {
			GameCanvas game = start();
			game.score[0] = GameCanvas.MATCH_POINTS;
			// the next frame closes the point with the score set here.
			game.pointTimer = 0;
			game.frame();
			assertEquals(1, GameCanvas.levelCount);
			assertEquals(GameCanvas.MATCH_POINTS, GameCanvas.levelScores[0][0]);

			game.score[0] = 2;
			game.score[1] = GameCanvas.MATCH_POINTS;
			game.pointTimer = 0;
			game.frame();
			// a lost match leaves the level count as it was and clears the score so the match is
			// played again.
			assertEquals(1, GameCanvas.levelCount);
			assertEquals(0, game.score[1]);
			game.commandAction(null, game);

			game = start();
			// the level count, stored scores and the next opponent's charType from levelTable
			// remain after the exit.
			assertEquals(1, GameCanvas.levelCount);
			assertEquals(2, GameCanvas.levelScores[0][1]);
			assertEquals(GameCanvas.levelTable[0][1], game.playerPair.players[1].charType);
			game.commandAction(null, game);
		 }
  }
