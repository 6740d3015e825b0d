/*
 * Runs a two-player court game on a MIDP Canvas. A thread calls frame() about every 66 ms; frame()
 * passes the held key bits to the team controller, updates both actors and the ball, and settles a
 * point when a touch is pending. A settled point starts a 30-frame timer; when it runs out, either
 * the next point or, at MATCH_POINTS, the next match from the static level table begins.
 * buildTable() must run before the constructor, because startMatch reads levelTable and
 * spriteTable. paint draws the court in perspective, then the far actor, the ball and the near
 * actor.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's screen and loop: the court, the point rules and the match.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener
   {
    public static final int MATCH_POINTS = 5;

    public static byte[] settings;
    public static int levelCount; //matches won in the current row
    public static byte levelIndex; //row of levelTable
    public static int[][] levelTable; //opponent (charType) of each match
    public static int[][] levelScores; //points the player got in each match

    public static int[] spriteTable; //18 entries a character, [4] serve hit frame, [5] luckyChance
    public static int[][] animFrames; //animation rows of strip frames, row 4 is the serve

    public MainMidlet midlet;
    public BallHistory ballSprite;
    public TeamController playerPair;
    public Image playerBackAnim, playerFrontAnim; //frame 0 is the ball's shadow and the ball

    /**
     * Court units run from 0 to 1024 on both axes; ball positions carry 8 extra fraction bits,
     * which is why frame() shifts them right by 8.
     */
    public int courtLeft = 0, courtRight = 1024, courtTop = 0, courtBottom = 1024;

    public int touchState = -1; //bounces since the last hit, -1 when they don't count
    public boolean touchPending;
    public int pointTimer = -1;
    public boolean pointDone, newShot, ballHitFlag, inMatch;
    public int serverSide;
    public int[] score = new int[2];

    public short keys;
    private Thread loop;

	public GameCanvas(MainMidlet app)
		 {
			midlet = app;
			try
			 {
				playerBackAnim = Image.createImage("/back.png");
				playerFrontAnim = Image.createImage("/front.png");
			 }
			catch(Exception ex) {}

			ballSprite = new BallHistory(this);
			playerPair = new TeamController(this);

			addCommand(new Command("Exit", Command.EXIT, 1));
			setCommandListener(this);
			Display.getDisplay(app).setCurrent(this);

			// Placing the actors before the thread starts means the first frame never sees unset
			// positions.
			startMatch();
			loop = new Thread(this);
			loop.start();
		 }

	public static void buildTable()
		 {
			levelCount = 0;
			levelIndex = 0;
			levelTable = new int[8][4];
			levelScores = new int[8][4];
			for(int s=0; s<8; s++)
			 for(int t=0; t<4; t++)
				levelTable[s][t] = 1 + (s + t) % 4;

			spriteTable = new int[4 * 18];
			for(int c=0; c<4; c++)
			 {
				spriteTable[c*18 + 4] = 4;
				spriteTable[c*18 + 5] = 10 + c*20;
			 }

			animFrames = new int[5][6];
			for(int r=0; r<5; r++)
			 for(int i=0; i<6; i++)
				animFrames[r][i] = r == 4 ? i + 1 : 1;
		 }

	public final void stopAnimations()
		 {
			// run() loops only while loop is the running thread, so clearing it ends the loop
			// after the current frame.
			loop = null;
		 }

	public void run()
		 {
			while(loop == Thread.currentThread())
			 {
				long start = System.currentTimeMillis();
				frame();
				repaint();
				// The target period is 66 ms; a frame that overruns still sleeps 1 ms.
				long wait = 66 - (System.currentTimeMillis() - start);
				try { Thread.sleep(wait > 1 ? wait : 1); } catch(InterruptedException ex) {}
			 }
		 }

	public final void frame()
		 {
			playerPair.applyInput(keys);
			playerPair.players[0].update();
			playerPair.players[1].update();

			if(ballHitFlag)
				ballSprite.advance();

			if(touchPending)
			 {
				touchPending = false;
				Ball ball = ballSprite.balls[ballSprite.current];
				int bx = ball.posX >> 8, by = ball.posY >> 8;
				// When player 0 may act, the last shot came from player 1.
				int hitter = playerPair.players[0].canAct ? 1 : 0;
				int winner = -1;

				// After one bounce, the receiver wins if the ball lands outside the court or on
				// the hitter's own half. Player 0's half is by > courtBottom/2, so a shot by
				// player 0 landing at by 800 loses. A second bounce wins the point for the hitter.
				if(touchState == 1 && (bx < courtLeft || bx > courtRight || by < courtTop || by > courtBottom
				   || (by > courtBottom / 2) == (hitter == 0)))
					winner = 1 - hitter;
				else if(touchState == 2)
					winner = hitter;

				if(winner != -1)
				 {
					score[winner]++;
					touchState = -1;
					pointDone = true;
					pointTimer = 30;
				 }
			 }

			// The check uses the value before the decrement, so a timer of 30 fires on the 31st
			// frame and then rests at -1.
			if(pointTimer >= 0 && pointTimer-- == 0)
			 {
				if(score[0] == MATCH_POINTS || score[1] == MATCH_POINTS)
				 {
					levelScores[levelIndex][levelCount] = score[0];
					// Only a player win advances levelCount; a loss replays the same opponent.
					// After four wins the row advances, wrapping after eight rows.
					if(score[0] == MATCH_POINTS && ++levelCount == levelTable[levelIndex].length)
					 {
						levelCount = 0;
						levelIndex = (byte)((levelIndex + 1) % levelTable.length);
					 }
					startMatch();
				 }
				else newPoint();
			 }
		 }

	public final void startMatch()
		 {
			score[0] = 0; score[1] = 0;
			Actor computer = playerPair.players[1];
			computer.charType = levelTable[levelIndex][levelCount];
			// The table holds charType values 1 to 4, so charType 2 reads index 23, which is 30.
			computer.luckyChance = spriteTable[(computer.charType-1)*18 + 5];
			newPoint();
		 }

	public final void newPoint()
		 {
			// The serve alternates with the total score: an even total gives the serve to player
			// 0.
			serverSide = (score[0] + score[1]) % 2;
			for(int i=0; i<2; i++)
			 {
				Actor a = playerPair.players[i];
				// With the server at 352 and the receiver at 672, getSelectedSide sees offsets of
				// -160 and +160 and returns 1.
				a.x = (i == serverSide) ? 352 : 672;
				a.y = (i == 0) ? courtBottom - 32 : courtTop + 32;
				a.state = (i == serverSide) ? 3 : 0;
				a.canAct = (i != serverSide);
				a.ready = false;
				a.mode = 0;
				a.animIndex = 1;
			 }
			ballSprite.reset();
			ballHitFlag = false;
			pointDone = false;
			newShot = false;
			touchState = -1;
		 }

	//0 straight, 1 diagonal, 2 middle: where the server stands against the receiver
	public final int getSelectedSide()
		 {
			int server = playerPair.players[serverSide].x - courtRight / 2;
			int receiver = playerPair.players[1 - serverSide].x - courtRight / 2;
			if(Math.abs(server) < 64 || Math.abs(receiver) < 64)
				return 2;
			return (server > 0) == (receiver > 0) ? 0 : 1;
		 }

	public final int toScreenY(int y)
		 {
			// Maps court y 0..1024 onto screen rows 40 to height-16.
			return 40 + y * (getHeight() - 56) / courtBottom;
		 }

	//the court is 3/5 of the screen wide at the top and 9/10 at the bottom
	public final int toScreenX(int x, int y)
		 {
			// On a 240-pixel screen the court spans 144 pixels at y 0 and 216 at y 1024.
			int width = getWidth() * 3/5 + getWidth() * 3/10 * y / courtBottom;
			return getWidth() / 2 + (x - courtRight / 2) * width / courtRight;
		 }

	public static void drawSpriteAt(Graphics g, Image anim, int x, int y, int frame)
		 {
			// Frames are square cells in a horizontal strip. Shifting the image left by frame*size
			// and clipping to one cell shows that frame, anchored at its bottom centre.
			int size = anim.getHeight();
			g.setClip(x - size/2, y - size, size, size);
			g.drawImage(anim, x - size/2 - frame*size, y - size, Graphics.TOP | Graphics.LEFT);
		 }

	protected void paint(Graphics g)
		 {
			g.setClip(0, 0, getWidth(), getHeight());
			g.setColor(0x2f7f3f);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0xffffff);
			// Draws the baselines at the top and the bottom, with the middle line between them.
			for(int y = courtTop; y <= courtBottom; y += courtBottom / 2)
				g.drawLine(toScreenX(courtLeft, y), toScreenY(y), toScreenX(courtRight, y), toScreenY(y));
			g.drawLine(toScreenX(courtLeft, courtTop), toScreenY(courtTop), toScreenX(courtLeft, courtBottom), toScreenY(courtBottom));
			g.drawLine(toScreenX(courtRight, courtTop), toScreenY(courtTop), toScreenX(courtRight, courtBottom), toScreenY(courtBottom));

			// The far actor is drawn first and the near actor last, so the near actor overlaps the
			// ball.
			playerPair.players[1].draw(g);
			ballSprite.draw(g);
			playerPair.players[0].draw(g);

			g.setClip(0, 0, getWidth(), getHeight());
			g.setColor(0xffffff);
			g.drawString("Match " + (levelIndex + 1) + "-" + (levelCount + 1) + "   You " + score[0] + " : " + score[1],
			             getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
		 }

	private short keyBits(int keyCode)
		 {
			int action = getGameAction(keyCode);
			// Each key sets two distinct bits; releasing the key clears both.
			if(action == UP || keyCode == KEY_NUM2) return 0x2001;
			if(action == DOWN || keyCode == KEY_NUM8) return 0x402;
			if(action == LEFT || keyCode == KEY_NUM4) return 0x84;
			if(action == RIGHT || keyCode == KEY_NUM6) return 0x208;
			if(action == FIRE || keyCode == KEY_NUM5) return 0x110;
			return 0;
		 }

	protected void keyPressed(int keyCode)
		 {
			keys |= keyBits(keyCode);
		 }

	protected void keyReleased(int keyCode)
		 {
			keys &= ~keyBits(keyCode);
		 }

	public void commandAction(Command c, Displayable d)
		 {
			midlet.destroyApp(true);
		 }

  }
